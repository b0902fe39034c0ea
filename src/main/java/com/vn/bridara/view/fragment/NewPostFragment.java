/*
 * Builds the form that creates a product listing or edits a local draft or a published one.
 * onCreateView reads the fragment arguments to pick the mode. It then fetches catalogs, cities and
 * topics in that order into caches held by the activity, and only then fills the form from the
 * account, a draft from ProductDbAdapter, or a product from the activity's list. All list pickers
 * share one ListDialog, whose callback branches on curSpinner. Images pass from the camera or
 * gallery through the crop action into AddImageLayout. Saving writes the draft to the database and
 * its images to files, while publishing validates the form, Base64-encodes the images and posts or
 * updates the product through Retrofit.
 */
package com.vn.bridara.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.component.AddImageLayout;
import com.vn.bridara.component.SpinnerCustom;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.DialogUtility;
import com.vn.bridara.dialog.ImageActionDialog;
import com.vn.bridara.dialog.ListDialog;
import com.vn.bridara.dialog.LoadingDialogUtility;
import com.vn.bridara.listener.OnButtonClickListener;
import com.vn.bridara.listener.OnItemClickListener;
import com.vn.bridara.listener.OnPositonChoiceListener;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Image2Add;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.model.ext.ImageOb;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.service.GPSTracker;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.view.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** New Product
 * NewPostFragment.java
 */
public class NewPostFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * Read only by the log call in updateLocation's success callback.
     */
    private final String TAG = "NewPostActivity";
    
    // Constants of Spinner
    private final int SPINNER_CATEGORY = 0;
    /**
     * These codes are stored in curSpinner, and both showPopupDialog and the popup listener in
     * initData branch on them to decide which list the shared dialog shows and what a chosen row
     * means.
     */
    private final int SPINNER_STATE = 1;
    private final int SPINNER_CITY = 2;
    private final int SPINNER_CURENCY = 3;
    /**
     * Not a spinner of its own: the second step after a category is picked, shown in the same
     * dialog, with its result written to categotySp.
     */
    private final int TOPIC = 4;
    
    // Attribute field Good
    private Button saveToDraftBt;
    /**
     * When a published product is edited, checkInputValue relabels this button to "update" and
     * hides saveToDraftBt, so this button then leads to updateProduct instead of pushToServer.
     */
    private Button publicBt;
    private EditText productNameEt;
    private EditText priceEt;
    private EditText descriptionEt;
    private EditText emailEt;
    private EditText phoneEt;
    private EditText discountEt;
    private EditText addressEt;
    
    /**
     * These widgets only show the chosen text and an error state; tapping one opens popupDlg, and
     * the choice is written back from its listener.
     */
    private SpinnerCustom stateSp;
    private SpinnerCustom categotySp;
    private SpinnerCustom citySp;
    private SpinnerCustom curencySp;

    // Adapter for all dbs
    private ProductDbAdapter productDbAdapter;
    /**
     * The camera and the gallery picker both use this request code, so both results go through
     * performCrop; PIC_CROP marks the cropped bitmap coming back.
     */
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    
    /**
     * One dialog serves every list; showPopupDialog swaps its title and items through updateView
     * before each show.
     */
    private ListDialog popupDlg;
    /**
     * Kept index-aligned with mainActivity.getCatalogs(): the category case of the popup listener
     * uses the chosen row to read the catalog id from that list. Stays null until catalogs are
     * cached.
     */
    private List<String> cataloNames;
    /**
     * Row 0 is the "all country" entry, and row i above 0 maps to getLocations().get(i - 1). Set
     * to null by initLocation when no cities are cached.
     */
    private List<String> locationNames;
    /**
     * Index-aligned with curTopicList, so a row picked in the topic step gives that topic's id.
     */
    private List<String> topicNames;
    /**
     * Chosen by country code in initData; entry 0 is the default currency set by initSpinner and
     * initAccountInfor.
     */
    private String[] CURENCIES;
    /**
     * Stays -1 until a picker is tapped; no popup case matches -1.
     */
    private int curSpinner = -1;
    /**
     * Image slot being replaced or removed; -1 means a new image is appended. Set by the
     * AddImageLayout click listener and read by updateImagePanel and the remove action.
     */
    private int curItem = -1;
    private AddImageLayout addImageLayout;
    private ImageActionDialog imageActionDialog;
    
    /**
     * Holds the temp file Uri set in capture, unless the returned Intent carries its own Uri, and
     * is then handed to the crop action.
     */
    private Uri picUri;
    private Product product;
    private InputMethodManager imm;
    
    /**
     * Takes a value from Constants.GOOD_STATE; 0 means none was chosen, and the picker then shows
     * its placeholder label.
     */
    private int state = 0;
    /**
     * Set by getBunble from the "NEW" argument, and true when no arguments were given.
     */
    private boolean isNew;
    /**
     * Read only when isNew is false; it picks between the draft path (productId) and the published
     * path (curPositon).
     */
    private boolean isPublic;
    /**
     * Index into mainActivity.getProducts() for the published product being edited; not the same
     * field as curPosition below.
     */
    private int curPositon;
    /**
     * Updated by the discount watcher; if its validator throws NumberFormatException, the previous
     * value stays.
     */
    private int discount = 0;
    /**
     * A price of 0 counts as missing in publicProduct, and only that value gets the price error
     * marker.
     */
    private double price;
    private String email;
    private String phone;
    private String address;
    private String description;
    /**
     * Local database id of the draft being edited, from the "ID" argument.
     */
    private int productId;
    private String productName;
    /**
     * -1 means no city, or the "all country" row; otherwise the id of a cached Location.
     */
    private int locationId = -1;
    /**
     * Row in locationNames: -1 before any choice, 0 for "all country", and n for
     * getLocations().get(n - 1). For example, picking row 2 sets curLocation to 2, and
     * publicProduct then reads the coordinates of getLocations().get(1).
     */
    private int curLocation = -1;
    private String curency;
    /**
     * -1 means no topic; resetting it whenever a category is picked keeps a stale topic from
     * carrying over.
     */
    private int topicId = -1;
    /**
     * Row last picked in the category list, used by showPopupDialog to title the topic list.
     */
    private int curPosition = -1;
    /**
     * -1 means none; publicProduct refuses to post while it is -1.
     */
    private int categoryId = -1;
    private List<Topic> curTopicList;
    private String city = null;
    private Account account;
    private List<ImageOb> imageObs;
    /**
     * A new tracker is created in each onResume, stopped in onPause, and asked for a fix again in
     * publicProduct.
     */
    private GPSTracker gps;
    private CountryInfor countryInfor;
    
    /**
     * Drafts of the current account; only the first one is ever offered or deleted.
     */
    private List<Product> draftProducts;

    /**
     * The order matters: getBunble sets the mode flags read by checkInputValue, initData sets
     * CURENCIES before initSpinner reads it inside initControl, and getCatalog runs last because
     * its callbacks write into the views bound by initControl.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_new_post, container, false);
        // Read from preferences; initAccountInfor skips everything when this is null, but the save
        // and publish paths read its fields directly.
        account = SjBuyPreference.getAccountApp(getActivity());
        mainActivity = (MainActivity) getActivity();
        // The screen code marks this screen as current. getCatalog and its callback check this
        // value so a late response does nothing after the user has left.
        mainActivity.curFragment = Constants.NEW_GOOD_FRAGMENT;
        imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        getBunble();
        // Must run before initControl: initSpinner indexes CURENCIES[0].
        initData();
        initControl(view);
        isAlive = true;
        // Starts the chain of catalogs, then cities, then topics, which ends in checkInputValue
        // filling the form.
        getCatalog();
        return view;
    }

    /**
     * The request uses the stored country code, or an empty string when no country info is stored.
     * A non-empty result is always cached. The rest of the chain runs only while this screen is
     * still current, and an empty list or a failure shows the retry layout.
     */
    private void updateLocation() {
        String countryCode = "";
        if (countryInfor != null) {
            countryCode = countryInfor.getCountry_code();
        }
        RetrofitHelper.getRemoteServices().findLocations(countryCode, new Callback<List<Location>>() {

            @Override
            public void success(List<Location> result, Response response) {
                LogUtility.W(TAG, "getLocation:---success");
                if (!CollectionUtils.isEmpty(result)) {
                    // Cached on the activity before the screen check, so a late reply still fills
                    // the shared cache even when the form is no longer shown.
                    mainActivity.setLocations(result);
                    // only continue while this screen is still shown
                    if (mainActivity.curFragment != Constants.NEW_GOOD_FRAGMENT) {
                        return;
                    }
                    // Refreshes the city label from the new cache, then rebuilds locationNames so
                    // the city picker has rows.
                    initCurLocation();
                    initLocation();
                    // Topics are fetched only when none are cached; otherwise the form can be
                    // filled at once.
                    if(CollectionUtils.isEmpty(mainActivity.getTopics())) {
                        updateTopics(true);
                    } else {
                        // The loading layout is hidden here only on this branch; on the other
                        // branch the topics callback hides it.
                        hideLoading();
                        checkInputValue();
                    }
                } else {
                    showRetry();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showRetry();
            }
        });
    }
    
    /**
     * fillForm is false when only the cached topics are refreshed: the form then keeps what it
     * holds, and a failure shows nothing.
     */
    private void updateTopics(final boolean fillForm) {
        String countryCode = "";
        if (countryInfor != null) {
            countryCode = countryInfor.getCountry_code();
        }
        // A non-empty reply always replaces the topic cache; whether the form is then filled
        // depends on fillForm and on the screen still being current.
        RetrofitHelper.getRemoteServices().findAllTopics(countryCode, new Callback<List<Topic>>() {

            @Override
            public void success(List<Topic> result, Response response) {
                // Both the modal loading dialog and the inline loading layout are closed, because
                // the initial load and the category pick reach this callback with different
                // indicators shown.
                LoadingDialogUtility.cancel();
                hideLoading();
                if (!CollectionUtils.isEmpty(result)) {
                    mainActivity.setTopics(result);
                    // The form is filled only while this screen is still shown.
                    if (fillForm && mainActivity.curFragment == Constants.NEW_GOOD_FRAGMENT) {
                        checkInputValue();
                    }
                } else if (fillForm) {
                    showRetry();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingDialogUtility.cancel();
                if (fillForm) {
                    showRetry();
                }
            }
        });
    }
    
    /**
     * Re-reads the stored country info, then resumes at the first empty cache. For example, with
     * catalogs and cities cached but no topics, only updateTopics(true) runs; with everything
     * cached, the form is filled directly.
     */
    private void updateAllInformation() {
        countryInfor = SjBuyPreference.getCountryInfor(mainActivity);
        if (CollectionUtils.isEmpty(mainActivity.getLocations())) {
            showLoading();
            updateLocation();
        } else if(CollectionUtils.isEmpty(mainActivity.getTopics())) {
            showLoading();
            updateTopics(true);
        } else {
            checkInputValue();
        }
        
    }
    
    /**
     * If the tracker reports that no location can be obtained, it shows the settings alert;
     * publicProduct asks canGetLocation again when it posts.
     */
    private void findMyLocation() {
        gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        
    }
    
    @Override
    public void onPause() {
        // gps is assigned in onResume, which the fragment lifecycle runs before onPause.
        gps.stopUsingGPS();
        super.onPause();
    }

    /**
     * Runs once the caches are ready and fills the form for the current mode. In the new mode, an
     * existing draft of the account is offered for continuing; otherwise defaults come from the
     * account. In the draft mode, the product is read from the database by productId. In the
     * published mode, it is taken from the activity's product list and the buttons are switched to
     * the update form.
     */
    private void checkInputValue() {
        if (isNew) {
            draftProducts = productDbAdapter.findDraftProductByAccount(account);
            if (draftProducts != null && draftProducts.size() > 0) {
                DialogUtility.alert(getActivity(), 0, getString(R.string.msg_continue_post), getString(R.string.app_name), getString(R.string.continue_create), getString(R.string.create), new OnButtonClickListener() {
                    
                    /**
                     * continue create product
                     */
                    @Override
                    public void onClick() {
                        // The first stored draft is used even when the account has several.
                        product = draftProducts.get(0);
                        initProduct();
                    }
                }, new OnButtonClickListener() {
                    
                    /**
                     * Delete a draft Product 
                     */
                    @Override
                    public void onClick() {
                        // Declining removes that first draft, then resets the form to the
                        // account's defaults.
                        productDbAdapter.deleteProductById(draftProducts.get(0).getId_());
                        initAccountInfor();
                    }
                });
            } else {
                initAccountInfor();
            }
        } else {
            if (!isPublic) {
                // Init data with draft
                product = productDbAdapter.findProductById(productId);
                initProduct();
            } else {
                // Load product with server
                product = mainActivity.getProducts().get(curPositon);
                initProduct();
                saveToDraftBt.setVisibility(View.INVISIBLE);
                publicBt.setText(getString(R.string.update));
            }
        }
    }
    
    /**
     * Reads every field again at submit time; save and publish treat a null result from the
     * StringUtility validators as a failed field.
     */
    private void getEditTextValue() {
        productName = StringUtility.Is_Valid_Null(getActivity(), productNameEt);
        price = StringUtility.Is_Valid_Double(getActivity(), priceEt);
        description = StringUtility.Is_Valid_Null(getActivity(), descriptionEt);
        email = StringUtility.Is_Valid_Email(getActivity(), emailEt);
        // Read raw without a validator, so this is never null; publicProduct checks separately for
        // an empty string.
        phone = phoneEt.getText().toString();
        address = StringUtility.Is_Valid_Address(getActivity(), addressEt);
    }
    
    
    /**
     * Clears old error markers, then installs the field listeners. Each TextWatcher keeps its
     * backing field current as text changes, including changes made by setText. Each focus
     * listener clears the field's own marker when focus leaves it and clears all other markers
     * when focus enters it.
     */
    private void invalidateEditText() {
        StringUtility.clearEdittextError(productNameEt);
        StringUtility.clearEdittextError(emailEt);
        StringUtility.clearEdittextError(phoneEt);
        StringUtility.clearEdittextError(descriptionEt);
        StringUtility.clearEdittextError(priceEt);
        StringUtility.clearEdittextError(addressEt);
        categotySp.setError(false);
        citySp.setError(false);
        
        productNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // If the helper throws NumberFormatException, the assignment does not happen
                    // and productName keeps its last value.
                    productName = StringUtility.Is_Valid_Null(getActivity(), productNameEt);
                } catch (NumberFormatException e) {
                    
                }
                
            }
        });
        
        productNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    StringUtility.clearEdittextError(productNameEt);
                } else {
                    StringUtility.clearEdittextError(emailEt);
                    StringUtility.clearEdittextError(phoneEt);
                    StringUtility.clearEdittextError(descriptionEt);
                    StringUtility.clearEdittextError(priceEt);
                    StringUtility.clearEdittextError(addressEt);
                    categotySp.setError(false);
                    citySp.setError(false);
                }
            }
        });
        
        addressEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // setText on this field, as in initProduct and initAccountInfor, also runs
                    // this watcher, which keeps address in step with the shown text.
                    address = StringUtility.Is_Valid_Address(getActivity(), addressEt);
                } catch (NumberFormatException e) {
                    
                }
                
            }
        });
        
        addressEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    StringUtility.clearEdittextError(addressEt);
                } else {
                    StringUtility.clearEdittextError(productNameEt);
                    StringUtility.clearEdittextError(emailEt);
                    StringUtility.clearEdittextError(phoneEt);
                    StringUtility.clearEdittextError(descriptionEt);
                    StringUtility.clearEdittextError(priceEt);
                    categotySp.setError(false);
                    citySp.setError(false);
                }
            }
        });
        
        priceEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // A value that fails to parse leaves price unchanged, so an earlier valid
                    // price can survive an edit that does not parse.
                    price = StringUtility.Is_Valid_Double(getActivity(), priceEt);
                } catch (NumberFormatException e) {
                    
                }
                
            }
        });
        
        priceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    StringUtility.clearEdittextError(priceEt);
                } else {
                    StringUtility.clearEdittextError(productNameEt);
                    StringUtility.clearEdittextError(emailEt);
                    StringUtility.clearEdittextError(phoneEt);
                    StringUtility.clearEdittextError(descriptionEt);
                    StringUtility.clearEdittextError(addressEt);
                    categotySp.setError(false);
                    citySp.setError(false);
                }
            }
        });
        
        discountEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Discount uses the status validator, and on NumberFormatException keeps its
                    // previous value.
                    discount = StringUtility.Is_Valid_Status(getActivity(), discountEt);
                } catch (NumberFormatException e) {
                    
                }
            }
        });
        
        descriptionEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    description = StringUtility.Is_Valid_Null(getActivity(), descriptionEt);
                } catch (NumberFormatException e) {
                    
                }
            }
        });
        
        descriptionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    StringUtility.clearEdittextError(descriptionEt);
                } else {
                    StringUtility.clearEdittextError(productNameEt);
                    StringUtility.clearEdittextError(emailEt);
                    StringUtility.clearEdittextError(phoneEt);
                    StringUtility.clearEdittextError(priceEt);
                    StringUtility.clearEdittextError(addressEt);
                    categotySp.setError(false);
                    citySp.setError(false);
                }
            }
        });
        
        emailEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    email = StringUtility.Is_Valid_Email(getActivity(), emailEt);
                } catch (NumberFormatException e) {
                    
                }
            }
        });
        
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    StringUtility.clearEdittextError(emailEt);
                } else {
                    StringUtility.clearEdittextError(productNameEt);
                    StringUtility.clearEdittextError(phoneEt);
                    StringUtility.clearEdittextError(descriptionEt);
                    StringUtility.clearEdittextError(priceEt);
                    StringUtility.clearEdittextError(addressEt);
                    categotySp.setError(false);
                    citySp.setError(false);
                }
            }
        });
        
        // Only formats the number as it is typed; the phone value is read from the field at submit
        // time in getEditTextValue.
        phoneEt.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        
    }
    
    /**
     * Copies a product into the backing fields and widgets. Email and phone come from the account,
     * not the product. Images are loaded from local files for drafts and from URLs for published
     * products.
     */
    private void initProduct() {
        productName = product.getName();
        if (product.getName() != null && !product.getName().equals("")) {
            productNameEt.setText(product.getName());
        }
        categoryId = product.getCatalogId();
        topicId = product.getTopicId();
        if (product.getCatalogId() >= 0) {
            if (topicId >= 0) {
                if (!CollectionUtils.isEmpty(mainActivity.getTopics())) {
                    // Any topic that does not match sets the label to the category title, and the
                    // matching topic then overwrites it and stops the loop. So the label ends as
                    // the topic title when one matches, and as the category title otherwise.
                    for (Topic topic: mainActivity.getTopics()) {
                        if (topic.getId() == topicId) {
                            categotySp.setText(topic.getTitle());
                            break;
                        } else {
                            if (mainActivity.getCategoryById(product.getCatalogId()) != null) {
                                categotySp.setText(mainActivity.getCategoryById(product.getCatalogId()).getTitle());
                            }
        
                        }
                    }
                }
            } else {
                // Without a topic, the category title is shown directly from the activity's
                // catalog lookup.
                categotySp.setText(mainActivity.getCategoryById(product.getCatalogId()).getTitle());
            }
        } else {
            categotySp.setText(getString(R.string.list_categories));
        }
        
        locationId = product.getLocationId();
        initCurLocation();
        
        state = product.getState();
        // 0 shows the placeholder; any other value is shown as a percentage, for example 80
        // becomes "80%".
        if (state == 0) {
            stateSp.setText(getString(R.string.status));
        } else {
            stateSp.setText(state + "%");
        }
        
        discount = (int) product.getDiscount();
        discountEt.setText(discount + "");
        
        price = product.getPrice();
        // Grouping commas are stripped from the formatted price before replaceDot runs, so the
        // field holds only digits and the separator replaceDot leaves.
        String priceStr =  StringUtility.replaceDot(StringUtility.changePriceToString(price).replaceAll(",", ""));
        priceEt.setText(priceStr);
        
        curency = product.getUnit();
        curencySp.setText(curency);
        
        description = product.getDescription();
        descriptionEt.setText(description);
        // Contact fields are filled from the account, so a draft shows the account's current email
        // and phone rather than the ones stored with it.
        email = account.getEmail();
        emailEt.setText(email);
        
        phone = account.getPhone();
        phoneEt.setText(phone);
        
        // Only the field is set; the address watcher copies the text into address.
        addressEt.setText(product.getAddress());
        
        // Drafts read their images back from the files written by saveImages; a published product
        // shows its remote URLs.
        if (!isPublic) {
            initBitmaps();
        } else {
            if (!CollectionUtils.isEmpty(product.getUrls())) {
                for (int i = 0; i < product.getUrls().size(); i++) {
                    updateImagePanel(product.getUrls().get(i));
                }
            }
        }
        
    }
    
    /**
     * Shows the name for locationId and sets curLocation to its list index plus 1, matching the
     * row layout of locationNames. For example, a city at index 3 gives curLocation 4. Without a
     * locationId, only the first city's name is shown, and locationId and curLocation stay as they
     * were.
     */
    private void initCurLocation() {
        if (locationId >= 0) {
            Location curLocation = mainActivity.getLocationById(locationId);
            if (curLocation != null) {
                citySp.setText(curLocation.getName());
                // Its position in the shown city list, after "all country", gives the coordinates.
                this.curLocation = mainActivity.getLocations().indexOf(curLocation) + 1;
            }
        } else {
            if (!CollectionUtils.isEmpty(mainActivity.getLocations())) {
                citySp.setText(mainActivity.getLocations().get(0).getName());
            }
        }
    }
    
    /**
     * Resets the backing values for a new product and fills contact, address and city from the
     * account. Nothing happens when no account is stored.
     */
    private void initAccountInfor() {
        
        if (account != null) {
            product = null;
            productName = null;
            categoryId = -1;
            state = 0;
            stateSp.setText(getString(R.string.status));
            discount = 0;
            discountEt.setText("");
            price = 0;
            priceEt.setText("");
            // CURENCIES is already set by initData, which runs before any path reaches here.
            curency = CURENCIES[0];
            curencySp.setText(curency);
            description = null;
            phoneEt.setText(account.getPhone());
            emailEt.setText(account.getEmail());
            addressEt.setText(account.getAddress());
            // The account's location is written on each save and publish, so the city used last is
            // chosen again for the next product.
            locationId = account.getLocationId();
            initCurLocation();
        }
    }
    
    /**
     * Tries the five file names that saveImage writes for indices 0 to 4, under the folder named
     * after the product. decodeFile returns null for a missing or unreadable file, and
     * updateImagePanel ignores null bitmaps, so only existing images are added.
     */
    private void initBitmaps() {
        for (int i = 0; i < 5; i++) {
            File file = (new File(Constants.PATH_ROOT + "/" + product.getName() + "/" + product.getName() + "_image_"+ i + "." + Constants.JPG_EXTENSION));
            if (file != null) {
                Bitmap bitmap=BitmapFactory.decodeFile(file.getPath());
                updateImagePanel(bitmap);
            }
        }
    }
    
    /**
     * Binds the views, then installs listeners on them, so every call below needs the findViewById
     * lookups to have run first.
     */
    protected void initControl(View view) {
        saveToDraftBt = (Button) view.findViewById(R.id.bt_save);
        publicBt = (Button) view.findViewById(R.id.bt_post);
        
        saveToDraftBt.setOnClickListener(this);
        publicBt.setOnClickListener(this);
        
        productNameEt = (EditText) view.findViewById(R.id.et_good_name);
        priceEt = (EditText) view.findViewById(R.id.et_good_price);
        descriptionEt = (EditText) view.findViewById(R.id.et_good_detail_description);
        emailEt = (EditText) view.findViewById(R.id.et_email);
        phoneEt = (EditText) view.findViewById(R.id.et_contact);
        discountEt = (EditText) view.findViewById(R.id.et_discount);
        addressEt = (EditText) view.findViewById(R.id.et_detail_adress);
        
        stateSp = (SpinnerCustom) view.findViewById(R.id.sp_state);
        categotySp = (SpinnerCustom) view.findViewById(R.id.sp_category);
        citySp = (SpinnerCustom) view.findViewById(R.id.sp_city);
        curencySp = (SpinnerCustom) view.findViewById(R.id.sp_curentcy);
        
        // Needs the text fields and the category and city pickers bound above.
        invalidateEditText();
        // Sets the default currency from CURENCIES, so initData must have run.
        initSpinner();
        
        addImageLayout = (AddImageLayout) view.findViewById(R.id.myAddImageLl);
        // While the panel holds fewer than MAX_IMAGE entries, its last entry is treated as the add
        // slot. Tapping it disables delete and leaves curItem at -1, so the next image is
        // appended. Any other tap targets that image. For example, with three entries below the
        // limit, index 2 appends, while index 0 replaces or deletes the first image. When the
        // panel is full, every tap targets an existing image.
        addImageLayout.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onClick(int index) {
                curItem = -1;
                if (addImageLayout.getFullImage2Adds().size() < AddImageLayout.MAX_IMAGE) {
                    if (index == addImageLayout.getFullImage2Adds().size() - 1) {
                        imageActionDialog.setDelete(false);
                    } else {
                        imageActionDialog.setDelete(true);
                        curItem = index;
                    }
                } else {
                    imageActionDialog.setDelete(true);
                    curItem = index;
                }
                imageActionDialog.show();
            }
        });
        // Dialog rows: 0 takes a photo, 1 picks from the gallery, and 2 removes the image at
        // curItem.
        imageActionDialog = new ImageActionDialog(mainActivity, new OnItemClickListener() {
            
            @Override
            public void onClick(int index) {
                switch (index) {
                case 0:
                    capture();
                    break;
                case 1:
                    browserImage();
                    break;
                case 2:
                    // Delete is only offered after curItem was set to a real index by the panel
                    // click.
                    addImageLayout.remove(curItem);
                    break;

                default:
                    break;
                }
            }
        });
        initLoadingLayout(view);
        hideLoading();
        // If catalogs are still missing, the whole chain restarts; otherwise it resumes from the
        // first empty cache.
        loadingLl.setOnclick(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(mainActivity.getCatalogs())) {
                    getCatalog();
                } else {
                    // The cities or the topics failed after the catalogs came.
                    updateAllInformation();
                }
            }
        });
        
    }

    
/////////////////////////////////////////init dialog///////////////////////////////////////////////////////////
    
    private void initSpinner() {
        stateSp.setOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                curSpinner = SPINNER_STATE;
                showPopupDialog(curSpinner);
            }
        });
        
        categotySp.setOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                curSpinner = SPINNER_CATEGORY;
                showPopupDialog(curSpinner);
            }
        });
        
        citySp.setOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The city rows are rebuilt from the cache on each tap, and no dialog opens while
                // no cities are cached.
                initLocation();
                if (!CollectionUtils.isEmpty(locationNames)) {
                    curSpinner = SPINNER_CITY;
                    showPopupDialog(curSpinner);
                }
            }
        });
        
        curencySp.setOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                curSpinner = SPINNER_CURENCY;
                showPopupDialog(curSpinner);
            }
        });
        
        curency = CURENCIES[0];
        curencySp.setText(CURENCIES[0]);
    }
    
    /**
     * Reads the mode arguments "NEW", "PUBLIC", "ID" and "POSITION". "ID" is read only for drafts
     * and "POSITION" only for published products; with no arguments the form starts as new.
     */
    private void getBunble() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isNew = bundle.getBoolean("NEW");
            if (!isNew) {
                isPublic = bundle.getBoolean("PUBLIC");
                if (!isPublic) {
                    productId = bundle.getInt("ID");
                } else {
                    curPositon = bundle.getInt("POSITION");
                }
            }
        } else {
            isNew = true;
        }
    }
    
    /**
     * Picks the currency array by the stored country code: "vn", "sg", or any other code. With no
     * country info stored, the "vn" array is used.
     */
    private void initData() {
        productDbAdapter = ProductDbAdapter.getInstance(getActivity());
        countryInfor = SjBuyPreference.getCountryInfor(getActivity());
        if (countryInfor != null) {
            if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
                CURENCIES = getResources().getStringArray(R.array.Curency_vn);
            } else if (countryInfor.getCountry_code().equalsIgnoreCase("sg")) {
                CURENCIES = getResources().getStringArray(R.array.Curency_sg);
            } else {
                CURENCIES = getResources().getStringArray(R.array.Curency_other);
            }
        } else {
            CURENCIES = getResources().getStringArray(R.array.Curency_vn);
        }
        // Leaves cataloNames null when no catalogs are cached yet; the getCatalog callback calls
        // initCatalog again after the fetch.
        initCatalog();
        popupDlg = new ListDialog(getActivity(), new OnPositonChoiceListener() {
            
            @Override
            public void onPosition(int position) {
                    // curSpinner decides which list the chosen position indexes into, so it must
                    // be set before showPopupDialog. SPINNER_CATEGORY chains into the topic list in
                    // the same dialog: curSpinner switches to TOPIC before the dialog is shown
                    // again, so the next pick lands in that case. The dialog is not dismissed in
                    // that branch.
                    switch (curSpinner) {
                    case SPINNER_CATEGORY:
                        categotySp.setText(cataloNames.get(position));
                        // Relies on cataloNames having the same order as the cached catalogs.
                        categoryId = mainActivity.getCatalogs().get(position).getId();
                        // A topic of the category picked before does not belong to this one.
                        topicId = -1;
                        categotySp.setError(false);
                        curPosition = position;
                        // Topics are looked up from the activity's cache by category id.
                        curTopicList = mainActivity.getListTopicByCategoryId(categoryId);
                        if (!CollectionUtils.isEmpty(curTopicList)) {
                            topicNames = new ArrayList<String>();
                            for (int i = 0; i < curTopicList.size(); i++) {
                                topicNames.add(curTopicList.get(i).getTitle());
                            }
                            curSpinner = TOPIC;
                            showPopupDialog(TOPIC);
                        } else {
                            // When the category has no cached topics, the topic list is fetched
                            // again and the dialog closes, with no topic chosen.
                            updateTopics(false);
                            popupDlg.dismiss();
                        }
                        break;

                    case SPINNER_STATE:
                        // GOOD_STATE and GOOD_STATE_STR are parallel arrays indexed by the same
                        // row.
                        state = Constants.GOOD_STATE[position];
                        stateSp.setText(Constants.GOOD_STATE_STR[position]);
                        stateSp.setError(false);
                        popupDlg.dismiss();
                        break;

                    case SPINNER_CITY:
                        // Rebuilt so the chosen row maps to the current city cache.
                        initLocation();
                        city = locationNames.get(position);
                        citySp.setText(city);
                        // Row 0 is "all country" and clears the city; row 3, for example, takes
                        // the id of getLocations().get(2).
                        if (position == 0) {
                            locationId = -1;
                        } else {
                            locationId = mainActivity.getLocations().get(position - 1).getId();
                        }
                        curLocation = position;
                        citySp.setError(false);
                        popupDlg.dismiss();
                        break;
                        
                    case SPINNER_CURENCY:
                        // The row indexes the same CURENCIES array that showPopupDialog listed.
                        curency = CURENCIES[position];
                        curencySp.setText(CURENCIES[position]);
                        curencySp.setError(false);
                        popupDlg.dismiss();
                        break;
                    case TOPIC:
                        categotySp.setText(topicNames.get(position));
                        // The label shows the topic, while categoryId still holds the category
                        // picked in the step before.
                        topicId = curTopicList.get(position).getId();
                        popupDlg.dismiss();
                        break;
                    default:
                        break;
                    }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the two buttons registered in initControl use this
        // listener.
        switch (v.getId()) {
        case R.id.bt_save:
            saveToDraft();
            break;
        
        case R.id.bt_post:
            publicProduct();
            break;
            
        default:
            break;
        }
    }

    /**
     * Asks the camera to write to temp.png in the external storage root and records that Uri
     * first, so it is still available for cropping when the camera returns no data. Without a
     * camera app, a toast is shown.
     */
    private void capture() {
        try {
            //use standard intent to capture an image
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "temp.png");
            picUri = Uri.fromFile(imagesFolder);
            i.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Only apps that read this extra honour it.
            i.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //we will handle the returned data in onActivityResult 
            startActivityForResult(i, CAMERA_CAPTURE);
        } catch (ActivityNotFoundException e) {
            //display an error message 
            String errorMessage = "Your device doesn't support capturing images!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Uses the camera request code on purpose, so the picked image's Uri from data.getData() takes
     * the same crop path as a photo.
     */
    private void browserImage() {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImageIntent, CAMERA_CAPTURE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and crops are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
                //get the Uri for the captured image 
                if (data != null) {
                    // A result with no Intent keeps the Uri set in capture.
                    picUri = data.getData();
                }
                
                if (picUri != null) {
                    performCrop();  
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_check_memory), Toast.LENGTH_SHORT);
                }
            } else if (requestCode == PIC_CROP) {
                // isAlive is set in onCreateView. The bitmap is read from the "data" extra because
                // performCrop asked for return-data.
                if (isAlive) {
                    Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    updateImagePanel(bitmap);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_check_memory), Toast.LENGTH_SHORT);
                }
            }
        }
    }
    
    /**
     * Wraps a local bitmap and either replaces the slot at curItem or appends it; a null bitmap is
     * ignored, which initBitmaps relies on for missing files.
     */
    private void updateImagePanel(Bitmap bitmap) {

        if (bitmap != null) {
            Image2Add image2Add = new Image2Add();
            image2Add.setLocal(true);
            image2Add.setBitmap(bitmap);
            if (curItem > -1) {
                addImageLayout.update(curItem, image2Add);
            } else {
                addImageLayout.addNewImage(image2Add);
            }
        }
    }
    
    /**
     * Remote images from a published product are always appended and carry only a URL.
     */
    private void updateImagePanel(String url) {
        Image2Add image2Add = new Image2Add();
        image2Add.setLocal(false);
        image2Add.setUrl(url);
        addImageLayout.addNewImage(image2Add);
    }

    /**
     * Sends the Uri to the system crop action with aspect ratio and output size both set from
     * IMAGE_SIZE_WIDTH and IMAGE_SIZE_HEIGHT. It asks for the bitmap to come back in the result,
     * and shows a toast when no app handles the action.
     */
    private void performCrop() {
        try {
            // call the standard crop action intent (the user device may not
            // support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", Constants.IMAGE_SIZE_WIDTH);
            cropIntent.putExtra("aspectY", Constants.IMAGE_SIZE_HEIGHT);
            // indicate output X and Y
            cropIntent.putExtra("outputX", Constants.IMAGE_SIZE_WIDTH);
            cropIntent.putExtra("outputY", Constants.IMAGE_SIZE_HEIGHT);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);

            cropIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    @Override
    public void onResume() {
        // A new GPS tracker is made on each resume to match the stop in onPause.
        findMyLocation();
        super.onResume();
        mainActivity.setVisibleFloat(false);
    }
    
    /**
     * Rebuilds the category names in the same order as the cached catalogs; with an empty cache,
     * the earlier list, or null, stays.
     */
    private void initCatalog() {
        if (!CollectionUtils.isEmpty(mainActivity.getCatalogs())) {
            cataloNames = new ArrayList<String>();
            for (int i = 0; i < mainActivity.getCatalogs().size(); i++) {
                cataloNames.add(mainActivity.getCatalogs().get(i).getTitle());
            }
        }
    }
    
    /**
     * Prepends the "all country" row, so row indexes run one ahead of the city list.
     */
    private void initLocation() {
        if (!CollectionUtils.isEmpty(mainActivity.getLocations())) {
            locationNames = new ArrayList<String>();
            locationNames.add(getString(R.string.all_country));
            for (int i = 0; i < mainActivity.getLocations().size(); i++) {
                locationNames.add(mainActivity.getLocations().get(i).getName());
            }
        } else {
            locationNames = null;
        }
    }
    
    
    /**
     * Only a valid name is required. The draft is written to the database, the location, address
     * and contact details are copied back into the stored account, and the images are written to
     * files. Then the keyboard is hidden and the screen is popped. An invalid name only sets the
     * error marker.
     */
    private void saveToDraft() {
        getEditTextValue();
        if (productName != null) {
            if (product == null) {
                product = new Product();
            }
            product.setUserName(account.getUsername());
            // The name also names the image folder and files, and initBitmaps looks them up by
            // this name when the draft is reopened.
            product.setName(productName);
            product.setState(state);
            product.setPrice(price);
            product.setCatalogId(categoryId);
            product.setTopicId(topicId);
            product.setUnit(curency);
            product.setDiscount(discount);
            product.setAddress(address);
            product.setLocationId(locationId);
            // Drafts are always stored as not public.
            product.setPublic(false);
            product.setDescription(description);
            account.setLocationId(locationId);
            account.setAddress(address);
            // Email and phone overwrite the product and account values only when present.
            if (email != null) {
                product.setEmail(email);
                account.setEmail(email);
            }
            if (phone != null) {
                product.setPhone(phone);
                account.setPhone(phone);
            }
            
            // A product loaded from a draft is updated under its id; one created above is
            // inserted.
            productDbAdapter.saveOrUpdate(product);
            SjBuyPreference.putAccountApp(account, mainActivity);
            saveImages();
            imm.hideSoftInputFromWindow(productNameEt.getWindowToken(), 0);
            mainActivity.popStack();
            
        } else {
            StringUtility.setEdittextError(productNameEt, getString(R.string.invalidate));
        }
    }
    
    /**
     * Rebuilds imageObs from the images that have a bitmap, each compressed to JPEG at quality 90
     * and Base64-encoded. Names use the index in the full panel list, so gaps can appear. For
     * example, if entries 0 and 2 have bitmaps and entry 1 does not, the names end in _image_0 and
     * _image_2.
     */
    private void createImageObj() {
        imageObs = new ArrayList<ImageOb>();
        if (addImageLayout.getImage2Adds() != null && addImageLayout.getImage2Adds().size() > 0) {
            for (int i = 0; i < addImageLayout.getImage2Adds().size(); i++) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap image = addImageLayout.getImage2Adds().get(i).getBitmap();
                if (image != null) {
                    image.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                    byte[] stringByte = stream.toByteArray();

                    // DEFAULT flags wrap the Base64 output into lines.
                    String string64 = Base64.encodeToString(stringByte, Base64.DEFAULT);

                    ImageOb imageOb = new ImageOb(productName + "_image_" + i, string64, Constants.JPG_EXTENSION);
                    imageObs.add(imageOb);
                }

                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    
    /**
     * Encodes the images before validation. Posting requires a name, a price above 0, a
     * description, a non-empty phone, a category and an address. Creating or posting a draft also
     * needs at least one image; editing a published product does not. The location comes from GPS
     * or the chosen city, then the product and account are filled and sent.
     */
    private void publicProduct() {
        createImageObj();
        getEditTextValue();
        // Email is sent but is not among the required fields.
        if (productName != null && price > 0 && description != null && phone != null
                && !phone.equals("") && categoryId != -1 && address != null) {
            if (CollectionUtils.isEmpty(imageObs) && !isPublic) {
                ToastUtils.showToast(getActivity(), getString(R.string.msg_at_least_one_image), Toast.LENGTH_SHORT);
            } else {
                if (product == null) {
                    product = new Product();
                }
                
                // A live GPS fix is preferred. Otherwise the coordinates of the city picked in the
                // popup are used, and 0,0 when no city was picked (curLocation -1) or "all country" (0).
                if (gps.canGetLocation()) {
                    product.setLongitude(gps.getLongitude());
                    product.setLatitude(gps.getLatitude());
                } else {
                    if (curLocation > 0) {
                        product.setLongitude(mainActivity.getLocations().get(curLocation - 1).getLongitude());
                        product.setLatitude(mainActivity.getLocations().get(curLocation - 1).getLatitude());
                    } else {
                        product.setLongitude(0);
                        product.setLatitude(0);
                    }
                }
                
                product.setName(productName);
                product.setState(state);
                product.setDiscount(discount);
                product.setPrice(price);
                product.setDescription(description);
                product.setEmail(email);
                product.setPhone(phone);
                product.setUnit(curency);
                // Author is built from the account's first and last names.
                product.setAuthor(account.getFirstname() + " " + account.getLastname());
                product.setCatalogId(categoryId);
                product.setCount(1);
                product.setAddress(address);
                product.setImages(imageObs);
                product.setLocationId(locationId);
                product.setTopicId(topicId);
                account.setEmail(email);
                account.setAddress(address);
                account.setPhone(phone);               
                account.setLocationId(locationId);
                SjBuyPreference.putAccountApp(account, mainActivity);
                if (!isPublic) {
                    pushToServer();
                } else {
                    updateProduct();
                }
            }
        } else {
            // Markers set here are cleared again by the focus listeners installed in
            // invalidateEditText.
            if (productName == null) {
                StringUtility.setEdittextError(productNameEt, getString(R.string.invalidate));
            }
            if (categoryId == -1) {
                categotySp.setError(true);
            }
            if (price == 0) {
                StringUtility.setEdittextError(priceEt, getString(R.string.invalidate));
            }
            if (description == null) {
                StringUtility.setEdittextError(descriptionEt, getString(R.string.invalidate_null));
            }
            if (phone == null || phone.equals("")) {
                StringUtility.setEdittextError(phoneEt, getString(R.string.invalidate));
            }
        }

    }
    
    /**
     * Shows a modal dialog during the request. On success, the local draft with the product's
     * local id is deleted and the activity switches to the post list screen; on failure, only a
     * toast is shown and the form stays.
     */
    private void pushToServer() {
        LoadingDialogUtility.show(getActivity());
        RetrofitHelper.getRemoteServices().postProduct(product, account.getUsername(), new Callback<Product>() {

            @Override
            public void success(Product result, Response response) {
                LoadingDialogUtility.cancel();
                ToastUtils.showToast(getActivity(), getString(R.string.msg_successful), Toast.LENGTH_SHORT);
                productDbAdapter.deleteProductById(product.getId_());
                mainActivity.setContent(Constants.LIST_POST_FRAGMENT, false);
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingDialogUtility.cancel();
                ToastUtils.showToast(getActivity(), getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
            }
        });
    }
    
    private void removeData() {
        product = new Product();
        productNameEt.setText("");
        addImageLayout.removeAllImages();
        categotySp.setText(getString(R.string.list_categories));
        categoryId = -1;
        stateSp.setText(getString(R.string.status));
        state = 0;
        discountEt.setText("");
        priceEt.setText("");
        descriptionEt.setText("");
    }
    
    /**
     * Sends the edited product; the server replies with a status code, and only Constants.RES_OK
     * counts as success. The form stays open either way.
     */
    private void updateProduct() {
        LoadingDialogUtility.show(getActivity());
        RetrofitHelper.getRemoteServices().updateProduct(product,  account.getUsername(), new Callback<Integer>() {

            @Override
            public void success(Integer result, Response response) {
                LoadingDialogUtility.cancel();
                ToastUtils.showToast(getActivity(), getString(result == Constants.RES_OK ? R.string.msg_successful : R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingDialogUtility.cancel();
                ToastUtils.showToast(getActivity(), getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Writes each entry that has a bitmap to a file under the same index-based name as in
     * createImageObj.
     */
    private void saveImages() {
        if (addImageLayout.getImage2Adds() != null && addImageLayout.getImage2Adds().size() > 0) {
            for (int i = 0; i < addImageLayout.getImage2Adds().size(); i++) {
                if (addImageLayout.getImage2Adds().get(i).getBitmap() != null) {
                    saveImage(i, addImageLayout.getImage2Adds().get(i).getBitmap());
                }
            }
        }
    }
    
    /**
     * Creates the folder named after productName if needed, replaces any file of the same name,
     * and writes JPEG at quality 90. If the folder cannot be created, a toast is shown; an error
     * while writing is only printed; any other exception shows the same toast.
     */
    private void saveImage(int index, Bitmap bitmap) {

            try {
                File myDir = new File(Constants.PATH_ROOT + "/" + productName);

                boolean success = true;
                if (!myDir.exists()) {
                    success = myDir.mkdirs();
                }
                
                if (success) {
                    String fname = productName + "_image_" + index + "." + Constants.JPG_EXTENSION;
                    File file = new File (myDir, fname);
                    if (file.exists ()) file.delete (); 
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_check_memory), Toast.LENGTH_SHORT);
                }
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), getString(R.string.msg_check_memory), Toast.LENGTH_SHORT);
        }
    }
/////////////////////////////////////////////popup dialog////////////////////////////////////////////////////////////
    private void showPopupDialog(int id) {
        switch (id) {
        case SPINNER_CATEGORY:
            popupDlg.updateView(getString(R.string.list_categories), cataloNames);
            popupDlg.show();
            break;

        case SPINNER_STATE:
            popupDlg.updateView(getString(R.string.status), Constants.GOOD_STATE_STR);
            popupDlg.show();
            break;

        case SPINNER_CITY:
            popupDlg.updateView(getString(R.string.city), locationNames);
            popupDlg.show();
            break;
            
        case SPINNER_CURENCY:
            popupDlg.updateView(getString(R.string.curency), CURENCIES);
            popupDlg.show();
            break;
            
        case TOPIC:
            // curPosition is the row picked in the category list (set in the SPINNER_CATEGORY case
            // of the popup listener), so the topic list is titled with that category's name. This
            // case is only reached after a category has been picked.
            popupDlg.updateView(cataloNames.get(curPosition), topicNames);
            popupDlg.show();
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Does nothing unless this screen is current. Cached catalogs skip the request and continue
     * with updateAllInformation. A fetched non-empty list is cached, then the names and the rest
     * of the chain follow; an empty list shows retry.
     */
    private void getCatalog() {
        if (mainActivity.curFragment == Constants.NEW_GOOD_FRAGMENT) {
            if (CollectionUtils.isEmpty(mainActivity.getCatalogs())) {
                showLoading();
                String countryCode = "";
                if (countryInfor != null) {
                    countryCode = countryInfor.getCountry_code();
                }
                RetrofitHelper.getRemoteServices().findCatalogs(countryCode, new Callback<List<Catalog>>() {

                    @Override
                    public void success(List<Catalog> catalogs, Response resp) {
                        // only continue while this screen is still shown
                        if (mainActivity.curFragment == Constants.NEW_GOOD_FRAGMENT) {
                            if (!CollectionUtils.isEmpty(catalogs)) {
                                mainActivity.setCatalogs(catalogs);
                                initCatalog();
                                updateAllInformation();
                            } else {
                                showRetry();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure shows the retry layout without checking whether this screen is
                        // still current.
                        showRetry();
                    }
                });
            } else {
                updateAllInformation();
            }
        }
    }

}
