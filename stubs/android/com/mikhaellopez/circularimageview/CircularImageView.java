/* Stand-in for CircularImageView (com.mikhaellopez.circularimageview): here a plain ImageView, the
 * image is not cut to a circle. */
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
