/*
 * Shows one product's details, taken from the product MainActivity holds, and lets the user browse
 * its images, open related products, save it as a favourite, call, text, chat with the seller or
 * share it. onCreateView reads the held product and, on the first pass, starts a detail request
 * through RetrofitHelper. That request's callback stores the returned product back in MainActivity
 * and repaints through updateView; later passes repaint from the held product. updateView fills
 * every widget and installs a fresh IconViewPage, which reads the image URLs from that same held
 * product. The callback's cancel flag is cleared when the callback is built and set in
 * onDestroyView, so a response arriving after the views are gone returns without touching them.
 */
package com.vn.bridara.view.fragment.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.vn.bridara.R;
import com.vn.bridara.component.ItemProduct;
import com.vn.bridara.component.LoadingLayout;
import com.vn.bridara.component.NavigationTextCustom;
import com.vn.bridara.component.ProductInforLayout;
import com.vn.bridara.component.RatingLayoutCustom;
import com.vn.bridara.component.viewpage.JazzyViewPager;
import com.vn.bridara.component.viewpage.OutlineContainer;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.DialogUtility;
import com.vn.bridara.dialog.SubmitCommentDlg;
import com.vn.bridara.listener.OnButtonClickListener;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.ormlite.adapter.TopicDbAdapter;
import com.vn.bridara.service.retrofit.RetrofitCallback;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.TelephoneUltils;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.view.ChatActivity;
import com.vn.bridara.view.GalleryActivity;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.BaseFragment;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener for the share, call, SMS and chat buttons; the cart, location,
 * rating, seller link and retry views get their own anonymous listeners.
 */
public class ProductDetailFragment extends BaseFragment implements OnClickListener{
	
	private LinearLayout sameProductsLL;
	private JazzyViewPager viewPage;
	private CirclePageIndicator previewIndecator;
	private final String TAG =  "ProductDetailFragment";
	private ProductInforLayout productInforLayout;
	private NavigationTextCustom navigationTextCustom;
	private RatingLayoutCustom ratingLayoutCustom;
	private SubmitCommentDlg submitCommentDlg;
	private RetrofitCallback<Product> callBack;
	private ScrollView scrollView;
	private ImageButton addToCardBt, callBt, smsBt, chatBt;
	private ProductDbAdapter productDbAdapter;
	private TextView dateTv, userTv, discountTv;
	/**
	 * True only when stored country info exists and its code equals "vn" ignoring case; updateView
	 * uses it to choose between the VN and US date formats.
	 */
	private boolean isVn;
	private CountryInfor countryInfor;
	private LinearLayout discountLL;
	private TopicDbAdapter topicDbAdapter;
	private Topic topic;
	/**
	 * Action codes for showConfirmDialog, choosing whether the confirmed action places a call or
	 * sends an SMS.
	 */
	private final int CALL_ACTION = 0;
	private final int SMS_ACTION = 1;
	/**
	 * Set only in the callback's success branch, from the product just loaded; being static, it is
	 * shared by all instances and kept after this fragment is destroyed.
	 */
	public static List<String> urls;
	/**
	 * Sent with every detail request; initData sets it to an empty string when no account is
	 * signed in.
	 */
	private String userName = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_good_detail, container, false);
		// The cast throws if the hosting activity is not a MainActivity.
		mainActivity = (MainActivity) getActivity();
		topicDbAdapter = TopicDbAdapter.getInstance(getActivity());
		// May be null when no topic matches the held product's topic id, and initControl then
		// leaves the title unset.
		topic = topicDbAdapter.findTopicById(mainActivity.getDetailProduct().getTopicId());
		initCountryCode(mainActivity);
		initData();
		initControl(view);
		// Once isAlive has been set, a later view creation repaints from the held product instead
		// of requesting it again, and allows the retry view for an empty same-type list.
		if(isAlive == false){
			loadDetailData(mainActivity.getDetailProduct().getId(), mainActivity.getDetailProduct().getLongitude(), mainActivity.getDetailProduct().getLatitude());
			updateView(false);
			isAlive = true;
		}else{
			hideLoading();
			updateView(true);
		}
		// updateView returns at once unless curFragment is PRODUCT_DETAIL_FRAGMENT, so calls made
		// before this line do nothing. onResume repaints after it has been set.
		mainActivity.curFragment = Constants.PRODUCT_DETAIL_FRAGMENT;
		return view;
	}
	
	/**
	 * Gives false both when no country info is stored and when its code is anything but "vn".
	 */
	private void initCountryCode(Context context){
		countryInfor = SjBuyPreference.getCountryInfor(context);
		if(countryInfor != null){
			if(countryInfor.getCountry_code().equalsIgnoreCase("vn")){
				isVn = true;
			}else{
				isVn = false;
			}
		}else{
			isVn = false;
		}
	}
	
	
	private void initData(){
		if(mainActivity.getAccount() != null){
			userName = mainActivity.getAccount().getUsername();
		}else{
			userName = "";
		}
		// A success with a product replaces the held product and repaints with retry allowed. A
		// null result or a failure clears the same-type strip and shows the retry view, and
		// clicking that view reloads the details. Both paths first return if the fragment's view
		// has been destroyed.
		callBack = new RetrofitCallback<Product>(getActivity()){

			@Override
			public void success(Product result, Response arg1) {
				if(isCancel()){
					return;
				}
				hideLoading();
				if(result != null){
					mainActivity.setDetailProduct(result);
					urls = result.getUrls();
					updateView(true);
				}else{
					sameProductsLL.removeAllViews();
					showRetry(getString(R.string.msg_no_result));
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				if(isCancel()){
					return;
				}
				LogUtility.W(TAG, "error");
				sameProductsLL.removeAllViews();
				showRetry();
			}
			
		};
		// A new callback is built on each onCreateView, and its flag is cleared here explicitly so
		// onDestroyView can later mark it cancelled.
		callBack.setCancel(false);
	}
	
	/**
	 * Finds the views and wires their listeners; productDbAdapter is fetched here, before the user
	 * can reach the cart button.
	 */
	protected void initControl(View view) {
		loadingLl = (LoadingLayout) view.findViewById(R.id.ll_loading);
		viewPage = (JazzyViewPager) view.findViewById(R.id.vp_icons);
		previewIndecator = (CirclePageIndicator) view.findViewById(R.id.indicator_preview);
		sameProductsLL = (LinearLayout) view.findViewById(R.id.ll_same_type);
		productInforLayout = (ProductInforLayout) view.findViewById(R.id.pil_id);
		initTitleLayout(view);
		if(topic != null){
			setTitle(topic.getTitle());
		}
		ratingLayoutCustom = (RatingLayoutCustom) view.findViewById(R.id.rtl_id);
		navigationTextCustom = (NavigationTextCustom) view.findViewById(R.id.nvt_id);
		ratingLayoutCustom.setOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.setContent(Constants.COMMENT_PRODUCT_FRAGMENT,true);
			}
		});
		navigationTextCustom.setOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Browsing the seller's products needs a seller username; without one, only a
				// toast naming the author is shown.
				if(mainActivity.getDetailProduct().getUserName() == null || mainActivity.getDetailProduct().getUserName().equals("")){
					ToastUtils.showToast(mainActivity, getString(R.string.msg_no_more_product_of) + " " +mainActivity.getDetailProduct().getAuthor() , Toast.LENGTH_SHORT);
					return;
				}
				mainActivity.gotoListProductsBySeller(mainActivity.getDetailProduct().getAccountId(), mainActivity.getDetailProduct().getAuthor());
			}
		});
		view.findViewById(R.id.bt_location).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoMapActivity();
			}
		});
		
		scrollView = (ScrollView) view.findViewById(R.id.sv_vertical);
		// The loading layout doubles as the retry control and requests the held product's details
		// again.
		loadingLl.setOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadDetailData(mainActivity.getDetailProduct().getId(), mainActivity.getDetailProduct().getLongitude(), mainActivity.getDetailProduct().getLatitude());
			}
		});
		addToCardBt = (ImageButton) view.findViewById(R.id.bt_add_to_card);
		addToCardBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The toast only informs the user; the product is marked favourite and saved again
				// in either case, and the shop status and cart icon are refreshed.
				if(mainActivity.getDetailProduct().isFavourite()){
					ToastUtils.showToast(mainActivity, getString(R.string.added_to_shop), Toast.LENGTH_SHORT);
				}
				mainActivity.getDetailProduct().setFavourite(true);
				productDbAdapter.saveOrUpdateFavouriteProduct(mainActivity.getDetailProduct());
				mainActivity.updateShopStatus();
				addToCardBt.setBackgroundResource(R.drawable.ic_added_to_cart);
			}
		});
		
		view.findViewById(R.id.bt_sharefb).setOnClickListener(this);
		
		// Keeps the pager and the surrounding scroll view from fighting over drags. For example, a
		// press at (100,200) that moves to (104,215) gives dy=15, which is more than dx=4 and past
		// the 10-pixel threshold, so the pager's parent is told not to intercept. ACTION_UP clears
		// the request on both parents.
		viewPage.setOnTouchListener(new View.OnTouchListener() {
			int downX = 0;
			int downY = 0;
			int dragthreshold = 10;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int distanceX = Math.abs((int) event.getRawX() - downX);
					int distanceY = Math.abs((int) event.getRawY() - downY);
					if(distanceY > distanceX && distanceY > dragthreshold){
						viewPage.getParent().requestDisallowInterceptTouchEvent(true);
						scrollView.getParent().requestDisallowInterceptTouchEvent(false);
					}else if(distanceX > distanceY && distanceX > dragthreshold){
						viewPage.getParent().requestDisallowInterceptTouchEvent(true);
						scrollView.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					scrollView.getParent().requestDisallowInterceptTouchEvent(false);
					viewPage.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				// Returning false leaves the event to the pager's own paging.
				return false;
			}
		});
		discountTv = (TextView) view.findViewById(R.id.tv_discount);
		discountLL = (LinearLayout) view.findViewById(R.id.ll_discount);
		initCallandSms(view);
		productDbAdapter = ProductDbAdapter.getInstance(getActivity());
		callBt = (ImageButton) view.findViewById(R.id.bt_phone_call);
		smsBt = (ImageButton) view.findViewById(R.id.bt_sms);
		chatBt = (ImageButton) view.findViewById(R.id.bt_chat);
		dateTv = (TextView) view.findViewById(R.id.tv_date);
		userTv = (TextView) view.findViewById(R.id.tv_username);
	}
	
	private void gotoMapActivity(){
		mainActivity.setDetailProduct(mainActivity.getDetailProduct());
		mainActivity.gotoMapDetail();
	}
	
	private void initCallandSms(View view){
		view.findViewById(R.id.bt_phone_call).setOnClickListener(this);
		view.findViewById(R.id.bt_sms).setOnClickListener(this);
		view.findViewById(R.id.bt_chat).setOnClickListener(this);
	}
	
	//load detail product from server
	private void loadDetailData(int producId, double longitute, double latitude) {
		showLoading();
		sameProductsLL.removeAllViews();
		RetrofitHelper.getRemoteServices().detailProduct(producId,userName, latitude, longitute, 0, 5, callBack);
	}
	
	/**
	 * Opens the chat screen with the seller's username, the product id as a string, the product
	 * name, the author, and a profile URL that is set only for social accounts and is empty
	 * otherwise.
	 */
	private void gotoChat(){
		Intent intent = new Intent(mainActivity, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("U", mainActivity.getDetailProduct().getUserName());
		bundle.putString("PID", ""+mainActivity.getDetailProduct().getId());
		bundle.putString("PUN", mainActivity.getDetailProduct().getName());
		if(mainActivity.getAccount().isSocial()){
			bundle.putString("UP", StringUtility.getProfileUrl(mainActivity.getAccount().getUsername()));
		}else{
			bundle.putString("UP", "");
		}
		// The first image URL, or none for a product without images. The account must be non-null;
		// the chat button checks login status before calling this.
		bundle.putString("PIMG", CollectionUtils.isEmpty(mainActivity.getDetailProduct().getUrls()) ? null : mainActivity.getDetailProduct().getUrls().get(0));
		bundle.putString("FN", mainActivity.getDetailProduct().getAuthor());
		intent.putExtras(bundle);
		mainActivity.startActivity(intent);
	}
	
	/**
	 * When isShowRetry is true, an empty same-type list shows the retry view with the no-result
	 * message. When the held product is null, every action button is disabled, but the pager is
	 * still reset.
	 */
	private void updateView(boolean isShowRetry){
		if(mainActivity.curFragment != Constants.PRODUCT_DETAIL_FRAGMENT){
			return;
		}
		if(mainActivity == null || mainActivity.getDetailProduct() == null){
			addToCardBt.setEnabled(false);
			smsBt.setEnabled(false);
			callBt.setEnabled(false);
			chatBt.setEnabled(false);
		}else{
			productInforLayout.setData(mainActivity.getDetailProduct());
			// The creation date is treated as epoch milliseconds; zero or a negative value shows
			// the unknown text.
			if(mainActivity.getDetailProduct().getCreatedDate() > 0){
				Date date = new Date(mainActivity.getDetailProduct().getCreatedDate());
				if(isVn){
					dateTv.setText(DateUltils.dateToStringWithFormat(date, DateUltils.DATE_FORMAT_VN));
				}else{
					dateTv.setText(DateUltils.dateToStringWithFormat(date, DateUltils.DATE_FORMAT_US));
				}
			}else{
				dateTv.setText(getString(R.string.unknown));
			}
			userTv.setText(mainActivity.getDetailProduct().getAuthor());
			// The discount is truncated to an int, so 12.7 shows "-12%" and 0.4 hides the badge.
			// INVISIBLE keeps the badge's space in the layout.
			int discount = (int) mainActivity.getDetailProduct().getDiscount();
			if(discount == 0){
				discountLL.setVisibility(View.INVISIBLE);
			}else{
				discountLL.setVisibility(View.VISIBLE);
				discountTv.setText("-"+discount+"%");
			}
			// Each same-type product becomes an ItemProduct of fixed width. Tapping one loads that
			// product in place, and on success it becomes the held product.
			if(!CollectionUtils.isEmpty(mainActivity.getDetailProduct().getProductSameType())){
				sameProductsLL.removeAllViews();
				for(int i=0; i< mainActivity.getDetailProduct().getProductSameType().size();i++){
					// The loop index is copied into a final local for the listener, which reads
					// the list again from the held product at click time.
					final int index = i;
					ItemProduct itemProduct = new ItemProduct(getActivity());
					itemProduct.setData(mainActivity.getDetailProduct().getProductSameType().get(i));
					itemProduct.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.detail_good_width), LayoutParams.MATCH_PARENT));
					itemProduct.setOnclick(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							loadDetailData(mainActivity.getDetailProduct().getProductSameType().get(index).getId(), mainActivity.getDetailProduct().getProductSameType().get(index).getLongitude(), mainActivity.getDetailProduct().getProductSameType().get(index).getLatitude());
						}
					});
					sameProductsLL.addView(itemProduct);
				}
			}else if(isShowRetry){
				showRetry(getString(R.string.msg_no_result));
			}
			ratingLayoutCustom.updateData(""+mainActivity.getDetailProduct().getCountCmd(), mainActivity.getDetailProduct().getRate());
			navigationTextCustom.updateData(" " + StringUtility.checkNull(mainActivity, mainActivity.getDetailProduct().getAuthor()));
			smsBt.setEnabled(true);
			callBt.setEnabled(true);
			scrollView.scrollTo(0, 0);
			// The cart icon reflects the favourite record in the database, not the held product's
			// own flag.
			if(productDbAdapter.findProductByProductIdandFavourite(mainActivity.getDetailProduct().getId(), true) != null){
				addToCardBt.setBackgroundResource(R.drawable.ic_added_to_cart);
			}else{
				addToCardBt.setBackgroundResource(R.drawable.btn_cart);
			}
			addToCardBt.setEnabled(true);
			// Chat follows the same rule as the seller link: it is enabled only when the seller
			// has a username.
			if(mainActivity.getDetailProduct().getUserName() == null || mainActivity.getDetailProduct().getUserName().equals("")){
				chatBt.setEnabled(false);
			}else{
				chatBt.setEnabled(true);
			}
		}
		// A new adapter on every repaint makes the pager and the indicator pick up the current
		// product's URLs and restart at the first page.
		IconViewPage page = new IconViewPage();
		viewPage.setAdapter(page);

		// set tranfrom effect
		viewPage.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

		// set margin page
		viewPage.setPageMargin(5);
		previewIndecator.setViewPager(viewPage);
		previewIndecator.setCurrentItem(0);
		
	}
	
	/**
	 * Builds one page per image URL of the held product; tapping any page opens GalleryActivity
	 * with no extras.
	 */
	public class IconViewPage extends PagerAdapter  implements OnClickListener {
		private LayoutInflater inflater = null;
		private ImageView imageView;
		
		@Override
		public int getCount() {
			// Returns zero for a null product, null URLs or an empty URL list, which leaves the
			// pager empty.
			if(mainActivity.getDetailProduct() != null && mainActivity.getDetailProduct().getUrls() != null && mainActivity.getDetailProduct().getUrls().size() > 0){
				return mainActivity.getDetailProduct().getUrls().size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View rootView = inflater.inflate(R.layout.item_imageview, container, false);	
			// Every page fills the pager.
			container.addView(rootView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Registers the page with the JazzyViewPager so its transition effect, and destroyItem
			// through findViewFromObject, can find the page by position.
			viewPage.setObjectForPosition(rootView, position);
			rootView.setOnClickListener(this);
			initPage(rootView, position);
			return rootView;
		}
		
		private void initPage(View view, int position){
			imageView = (ImageView) view.findViewById(R.id.im_good_icon);
			// Spaces are encoded before loading, so "a b.jpg" becomes "a%20b.jpg". The no-image
			// drawable shows while the image loads and if it fails.
			Picasso.with(mainActivity).load(mainActivity.getDetailProduct().getUrls().get(position).replaceAll(" ", "%20")).error(R.drawable.ic_no_image).placeholder(R.drawable.ic_no_image).into(imageView);
		}
		

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// The pager may wrap a page in an OutlineContainer; in that case the wrapped child is
			// what instantiateItem returned.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(viewPage.findViewFromObject(position));
		}

		@Override
		public void onClick(View arg0) {
			gotoGallery();
		}
		
		private void gotoGallery(){
			Intent intent = new Intent(mainActivity, GalleryActivity.class);
			mainActivity.startActivity(intent);
		}

	}
	
	/**
	 * Asks for confirmation and, on OK, places a call or sends an SMS to the product's phone,
	 * depending on the action; cancel does nothing.
	 */
	private void showConfirmDialog(String title, String message,final int action){
		DialogUtility.alert(getActivity(), -1, message, title, getString(R.string.ok), getString(R.string.cancel), new OnButtonClickListener() {
			
			@Override
			public void onClick() {
				switch(action){
				case CALL_ACTION:
					TelephoneUltils.call(mainActivity, mainActivity.getDetailProduct().getPhone());
					break;
				case SMS_ACTION:
					TelephoneUltils.sendSms(getActivity(), mainActivity.getDetailProduct().getPhone(),  getString(R.string.app_name));
					break;
				}
			}
		}, new OnButtonClickListener() {
			
			@Override
			public void onClick() {
				
			}
		});
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks the callback cancelled so a response that arrives later skips its view updates.
		callBack.setCancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the detail request is pending the loading layout shows, and an empty same-type
		// list shows no retry yet.
		updateView(loadingLl.getVisibility() != View.VISIBLE);
		mainActivity.setVisibleFloat(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Chat requires a logged-in user, and messaging your own product only shows a toast.
		case R.id.bt_chat:
			if(mainActivity.checkLoginStatus()){
				if(mainActivity.getAccount().getUsername().equals(mainActivity.getDetailProduct().getUserName())){
					ToastUtils.showToast(mainActivity, getString(R.string.msg_your_product), Toast.LENGTH_SHORT);
				}else{
					gotoChat(); 
				}
			}
			break;
		case R.id.bt_sms:
			// Only a null phone is refused here; any non-null string is passed on to
			// TelephoneUltils.
			if(mainActivity.getDetailProduct().getPhone() != null){
				TelephoneUltils.sendSms(mainActivity, mainActivity.getDetailProduct().getPhone(), mainActivity.getString(R.string.app_name));
			}else{
				ToastUtils.showToast(getActivity(), getString(R.string.msg_no_contact), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.bt_phone_call:
			if(mainActivity.getDetailProduct().getPhone() != null){
				TelephoneUltils.call(mainActivity, mainActivity.getDetailProduct().getPhone());
			}else{
				ToastUtils.showToast(getActivity(), getString(R.string.msg_no_contact), Toast.LENGTH_SHORT);		
										
			}
			break;
		case R.id.bt_sharefb:
			// A social account posts the product name, a link built from the application URL plus
			// the package name, the price text, and the description followed by the contact lines.
			// Other users get a plain share of the app name and the same link.
			if(mainActivity.getAccount() != null && mainActivity.getAccount().isSocial()){
				// Sharing through the social account also sends the first image URL, or no picture
				// for a product without images.
				mainActivity.postStatusUpdate(mainActivity.getDetailProduct().getName(), getString(R.string.application_url) + mainActivity.getPackageName(), sharePrice(mainActivity.getDetailProduct()),  mainActivity.getDetailProduct().getDescription() + shareInfor(mainActivity.getDetailProduct()), CollectionUtils.isEmpty(mainActivity.getDetailProduct().getUrls()) ? null : mainActivity.getDetailProduct().getUrls().get(0));
			}else{
				mainActivity.normalShare(getString(R.string.app_name), getString(R.string.application_url) + mainActivity.getPackageName());
			}
			break;
		}
	}
	
	/**
	 * With no discount, the formula reduces to the plain price. Otherwise both prices are shown: a
	 * price of 200 with a discount of 25 gives the original price 200 and, after a newline, the
	 * new price 200*75/100 = 150, each followed by the unit in parentheses.
	 */
	private String sharePrice(Product product){
		String price = "";
		if(product.getDiscount() == 0){
			price = getString(R.string.price) + StringUtility.changePriceToString(product.getPrice()*(100-product.getDiscount())/100) +"(" + product.getUnit() + ")";
		}else{
			price = getString(R.string.original_price) + StringUtility.changePriceToString(product.getPrice()) + "(" + product.getUnit() + ")"+"\n"+ getString(R.string.new_price) + StringUtility.changePriceToString(product.getPrice()*(100-product.getDiscount())/100) + "(" + product.getUnit() + ")";
		}
		return price;
	}
	
	/**
	 * Starts with a newline, then appends the address, email and contact fields one after another
	 * with no separator between them; checkNull supplies the text for null values.
	 */
	private String shareInfor(Product product){
		String infor = "\n";
		infor += getString(R.string.address_title) + ":" + StringUtility.checkNull(mainActivity, product.getAddress());
		infor += getString(R.string.email_title) + ":" + StringUtility.checkNull(mainActivity, product.getEmail());
		infor += getString(R.string.contact_title) + ":" + StringUtility.checkNull(mainActivity, product.getPhone());
		return infor;
		
	}

}
