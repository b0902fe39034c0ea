/*
 * Shows a product's images twice: as full pages in a ViewPager and as a strip of thumbnails in a
 * Gallery. Both adapters read the same static URL list from ProductDetailFragment, so their
 * positions match one to one. Swiping a page selects the same thumbnail, and selecting a thumbnail
 * moves the pager. Picasso loads every image, with a placeholder while loading and on error.
 */
package com.vn.bridara.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.view.fragment.detail.ProductDetailFragment;

@SuppressLint("NewApi")
public class GalleryActivity extends BaseSherlockActivity {

	private ViewPager viewPager;
	private Gallery gallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_gellary);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("");
		getActionBar().setIcon(R.drawable.ic_logo_menu);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_actionbar));
		initData();
		initControl();

	}

	private void initData() {
	}

	private void initControl() {
		/** Init components */
		gallery = (Gallery) findViewById(R.id.gl_id);
		viewPager = (ViewPager) findViewById(R.id.vp_icons);

		/** Init view pager page adapter and gallery adapter */
		viewPager.setAdapter(new IconViewPage());
		gallery.setAdapter(new ImageAdapter(this));

		/** Events */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the thumbnail strip on the page that was swiped to.
				gallery.setSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting a thumbnail moves the pager. Together with onPageSelected, this keeps
				// the two widgets in step.
				viewPager.setCurrentItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/** Custom Gallery adapter */
	public class ImageAdapter extends BaseAdapter {
		private int itemBackground;
		private LayoutInflater inflater = null;

		public ImageAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reads the gallery item background from the MyGallery styleable. It is 0 when the
			// theme gives none.
			TypedArray a = obtainStyledAttributes(R.styleable.MyGallery);
			itemBackground = a.getResourceId(R.styleable.MyGallery_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			// A null or empty URL list gives 0 items, so getView never indexes into it.
			return ProductDetailFragment.urls != null && ProductDetailFragment.urls != null
					&& ProductDetailFragment.urls.size() > 0 ? ProductDetailFragment.urls.size() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row reuses the ImageView stored in its tag; a new row stores it there
			// once.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gallery_viewpage,
						null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.im_good_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Spaces are encoded before loading, e.g. "a b.jpg" becomes "a%20b.jpg". No other
			// characters are changed.
			Picasso.with(GalleryActivity.this).load(ProductDetailFragment.urls.get(position).replaceAll(" ", "%20"))
					.error(R.drawable.ic_no_image)
					.placeholder(R.drawable.ic_no_image).into(holder.imageView);

			convertView.setBackgroundResource(itemBackground);
			return convertView;
		}
	}

	/** Custom ViewPage adapter */
	public class IconViewPage extends PagerAdapter {
		private ImageView imageView;
		private LayoutInflater inflater = null;

		public int getCount() {
			return ProductDetailFragment.urls != null && ProductDetailFragment.urls != null
					&& ProductDetailFragment.urls.size() > 0 ? ProductDetailFragment.urls.size() : 0;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_imageview, container,
					false);

			// Pages fill the pager in both directions.
			container.addView(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			initPage(view, position);

			return view;

		}

		private void initPage(View view, int position) {
			imageView = (ImageView) view.findViewById(R.id.im_good_icon);
			Picasso.with(GalleryActivity.this).load(ProductDetailFragment.urls.get(position).replaceAll(" ", "%20"))
					.error(R.drawable.ic_no_image)
					.placeholder(R.drawable.ic_no_image).into(imageView);
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so matching is a plain
			// equality test.
			return view.equals(object);
		}

		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the page that instantiateItem added once the pager drops it.
			container.removeView((View) obj);
		}

	}
}
