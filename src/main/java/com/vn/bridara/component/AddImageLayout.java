/*
 * Shows up to MAX_IMAGE image tiles in two rows of three, each a quarter of the screen width tall,
 * for picking images to add. image2Adds holds one entry per tile and its last entry is always a
 * trailing tile rather than a chosen image: the add icon while fewer than five images are present,
 * a plain white tile once five are. addNewImage swaps that trailing tile for the new image and
 * appends a fresh one, remove and removeAllImages rebuild the rows, and each change re-attaches
 * click listeners so tile indices match list positions. getImage2Adds returns the chosen images
 * without the trailing tile.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.listener.OnItemClickListener;
import com.vn.bridara.model.Image2Add;
import com.vn.bridara.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class AddImageLayout extends LinearLayout {

    /**
     * Row 1 holds list indices 0 to 2 and row 2 indices 3 to 5.
     */
    private LinearLayout layout1, layout2;
    private List<Image2Add> image2Adds;
    private int screenWidth;
    private int margin;
    private final int MARGIN = 5;
    private WindowManager windowManager;
    private Context context;

    /**
     * Six tiles in all, but only five can hold images because the sixth is the white filler tile.
     */
    public static final int MAX_IMAGE = 6;

    private OnItemClickListener onItemClickListener;

    public AddImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.add_image_layout, this,
                true);
        this.context = context;
        init(context);
    }

    public AddImageLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.add_image_layout, this,
                true);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();

        // MARGIN is passed through Utils.convertDimention before use as the margin on every side
        // of a tile.
        margin = (int) Utils.convertDimention(context, MARGIN);

        layout1 = (LinearLayout) findViewById(R.id.myLayoutRow1);
        layout2 = (LinearLayout) findViewById(R.id.myLayoutRow2);

        image2Adds = new ArrayList<Image2Add>(); // ban đầu 1 list trắng

        addFirstIcon(false);

    }

    /**
     * isFinish chooses the white filler instead of the add icon; either way it becomes the last
     * list entry with the same size and margins as an image tile.
     */
    private void addFirstIcon(boolean isFinish) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width 0 with weight 1 shares the row width evenly among its tiles; height is screenWidth
        // / 4 pixels.
        LayoutParams layoutParams = new LayoutParams(0, screenWidth / 4, 1);
        layoutParams.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(layoutParams);
        if (isFinish) {
            imageView.setBackgroundResource(R.color.white);
        } else {
            imageView.setBackgroundResource(R.drawable.ic_add_image_press);
        }
        Image2Add image2Add = new Image2Add();
        image2Add.setImageView(imageView);
        image2Adds.add(image2Add);
        addImage(image2Adds.size() - 1);

        // Re-attaching to every tile makes each listener's captured index match its current list
        // position after a change.
        addClickListener();

    }

    private void addImage(int index) {
        // MAX_IMAGE / 2 - 1 is 2, so indices 0, 1 and 2 go to row 1 and the rest to row 2.
        if (index <= MAX_IMAGE / 2 - 1) {
            layout1.addView(image2Adds.get(index).getImageView());
        } else {
            layout2.addView(image2Adds.get(index).getImageView());
        }
    }

    private void addClickListener() {
        for (int i = 0; i < image2Adds.size(); i++) {
            final int index = i;
            image2Adds.get(i)
                    .getImageView()
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                // Indices 0 to 4 are reported; index 5 only ever holds the white
                                // filler tile when five images are present, so its clicks do
                                // nothing.
                                if (index < MAX_IMAGE - 1) {
                                    onItemClickListener.onClick(index);
                                }
                            }
                        }
                    });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Example: starting from just the add tile (size 1), the tile is removed, the image goes in at
     * index 0, and a new add tile lands at index 1.
     */
    public void addNewImage(Image2Add image2Add) {
        ImageView imageView = createImageView();
        // A local image shows its bitmap directly; otherwise its URL is loaded with spaces
        // percent-encoded.
        if (image2Add.isLocal()) {
            imageView.setImageBitmap(image2Add.getBitmap());
        } else {
            Picasso.with(context).load(image2Add.getUrl().replaceAll(" ", "%20")).error(R.drawable.ic_no_image)
            .placeholder(R.drawable.ic_no_image).into(imageView);
        }
        
        // Size 3 or less means the trailing tile sits at index 2 or below, in row 1, matching the
        // split in addImage.
        if (image2Adds.size() <= MAX_IMAGE / 2) {
            layout1.removeView(image2Adds.get(image2Adds.size() - 1)
                    .getImageView());
        } else {
            layout2.removeView(image2Adds.get(image2Adds.size() - 1)
                    .getImageView());
        }
        image2Add.setImageView(imageView);
        image2Adds.remove(image2Adds.size() - 1);
        image2Adds.add(image2Add);
        addImage(image2Adds.size() - 1);
        // After adding the fifth image the size is 5, so a white filler follows and no add icon
        // remains; below that a new add icon follows.
        if (image2Adds.size() < MAX_IMAGE - 1) {
            addFirstIcon(false);
        } else {
            addFirstIcon(true);
        }
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(0, screenWidth / 4, 1);
        layoutParams.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public List<Image2Add> getImage2Adds() {
        List<Image2Add> temp = new ArrayList<Image2Add>();
        if (!CollectionUtils.isEmpty(image2Adds)) {
            // Stops one short of the end to leave out the trailing tile.
            for (int i = 0; i < image2Adds.size() - 1; i++) {
                temp.add(image2Adds.get(i));
            }
            return temp;
        } else {
            return temp;
        }
    }

    public List<Image2Add> getFullImage2Adds() {
        // Returns the live list including the trailing tile.
        return image2Adds;
    }

    public void setImage2Adds(final List<Image2Add> image2Adds) {
        // Only the list is replaced; rows and listeners are not rebuilt here.
        this.image2Adds = image2Adds;
    }

    public void remove(int pos) {
        // Dropping the trailing tile first leaves pos at the same index, since pos points at an
        // image before it; e.g. with [a, b, c, tile], remove(1) leaves [a, c].
        image2Adds.remove(image2Adds.size() - 1);
        image2Adds.remove(pos);
        // Rows are rebuilt from the remaining views in order, so images after pos move up one
        // slot, and the new add icon re-numbers all listeners.
        layout1.removeAllViews();
        layout2.removeAllViews();
        if (!CollectionUtils.isEmpty(image2Adds)) {
            for (int i = 0; i < image2Adds.size(); i++) {
                addImage(i);
            }
            // An add icon is appended even if the list was full before, since at least one slot is
            // now free.
            addFirstIcon(false);
        } else {
            addFirstIcon(false);
        }
    }

    /**
     * Puts the new bitmap on the existing view and in the stored Image2Add, which is what gets
     * uploaded or saved.
     */
    public void update(int position, Image2Add image2add) {
        image2Adds.get(position).getImageView()
                .setImageBitmap(image2add.getBitmap());
        image2Adds.get(position).setBitmap(image2add.getBitmap());
    }

    public void removeAllImages() {
        // Starts over with a new list that will hold only the add tile.
        image2Adds = new ArrayList<Image2Add>();
        layout1.removeAllViews();
        layout2.removeAllViews();
        addFirstIcon(false);

    }
}
