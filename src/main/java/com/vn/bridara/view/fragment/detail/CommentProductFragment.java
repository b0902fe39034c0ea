/*
 * Shows the product currently held by MainActivity (name, price, rating and creation date) above a
 * list of its comments fetched from the remote service. initControl binds the views and calls
 * initData, which builds an empty adapter, before loadComment fills it. A pull-to-refresh gesture
 * and the closing of the write-comment dialog both call loadComment again. The stored country code
 * picks the date format through isVn.
 */
package com.vn.bridara.view.fragment.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListCommentAdapter;
import com.vn.bridara.component.PriceLayout;
import com.vn.bridara.component.RatingLayoutCustom;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.LoadingDialogUtility;
import com.vn.bridara.dialog.SubmitCommentDlg;
import com.vn.bridara.model.Comment;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CommentProductFragment extends BaseFragment implements OnRefreshListener {
    // UI
    private ListView lisView;
    protected PullToRefreshLayout mPullToRefreshLayout;
    private RatingLayoutCustom ratingLayoutCustom;
    private TextView productNameTv;
    private PriceLayout priceLayout;
    private TextView dateTv;
    private ListCommentAdapter listCommentAdapter;
    private List<Comment> comments;
    private SubmitCommentDlg submitCommentDlg;
    private CountryInfor countryInfor;
    /**
     * True only when the stored country code equals "vn" ignoring case; missing country info
     * counts as false. It is read by initData when formatting the creation date.
     */
    private boolean isVn;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_good_detail_comment, container, false);
        mainActivity = (MainActivity) getActivity();
        mainActivity.curFragment = Constants.COMMENT_PRODUCT_FRAGMENT;
        // Must run before initControl, because initData formats the creation date with isVn.
        initCountryCode(mainActivity);
        initControl(view);
        return view;
    }

    private void initCountryCode(Context mContext) {
        countryInfor = SjBuyPreference.getCountryInfor(mContext);
        if (countryInfor != null) {
            if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
                isVn = true;
            } else {
                isVn = false;
            }
        } else {
            isVn = false;
        }
    }

    private void initControl(View view) {
        // pull to refresh layout
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        lisView = (ListView) view.findViewById(R.id.lv_id);
        ratingLayoutCustom = (RatingLayoutCustom) view.findViewById(R.id.rtl_id);
        ratingLayoutCustom.setNavigationImageViewVisibility(View.GONE);
        productNameTv = (TextView) view.findViewById(R.id.tv_good_name);
        priceLayout = (PriceLayout) view.findViewById(R.id.pr_id);
        dateTv = (TextView) view.findViewById(R.id.tv_date);
        // initData must come before loadComment so the adapter exists when the comment callback
        // calls updateData on it.
        initTitleLayout(view);
        setTitle(getString(R.string.comments));
        initData();
        loadComment();
        // pull to refresh
        ActionBarPullToRefresh.from(mainActivity).allChildrenArePullable().listener(CommentProductFragment.this)
                .setup(mPullToRefreshLayout);
        view.findViewById(R.id.bt_write_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only for a logged-in user and is built with that user's name
                // and the current product id.
                if (mainActivity.checkLoginStatus()) {
                    submitCommentDlg = new SubmitCommentDlg(getActivity(), mainActivity.getAccount().getUsername(), mainActivity.getDetailProduct().getId());
                    submitCommentDlg.show();
                    // The listener is attached after show(). Any dismissal, whether or not a
                    // comment was sent, reloads the list.
                    submitCommentDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            loadComment();

                        }
                    });
                }
            }
        });
    }

    private void initData() {
        productNameTv.setText(mainActivity.getDetailProduct().getName());
        priceLayout.setData(mainActivity.getDetailProduct());
        // The comment count is turned into a string by concatenating it with an empty string.
        ratingLayoutCustom.updateData(mainActivity.getDetailProduct().getCountCmd() + "", mainActivity.getDetailProduct().getRate());
        // A creation time of 0 or below counts as unknown. For example, 0 shows R.string.unknown,
        // while a positive millisecond value becomes a Date formatted in the user's locale style.
        if (mainActivity.getDetailProduct().getCreatedDate() > 0) {
            Date date = new Date(mainActivity.getDetailProduct().getCreatedDate());
            dateTv.setText(DateUltils.fullDateToString(date, isVn));
        } else {
            dateTv.setText(getString(R.string.unknown));
        }
        // The adapter starts over an empty list, and loadComment fills it later.
        comments = new ArrayList<Comment>();
        listCommentAdapter = new ListCommentAdapter(mainActivity, comments);
        lisView.setAdapter(listCommentAdapter);
    }

    private void loadComment() {
        // The loading dialog stays up until one of the two callbacks cancels it. It is cancelled
        // before the isAdded check, so it also closes when the screen is already gone.
        LoadingDialogUtility.show(mainActivity);
        RetrofitHelper.getRemoteServices().findCommentsByProduct("", mainActivity.getDetailProduct().getId(), new Callback<List<Comment>>() {

            @Override
            public void success(final List<Comment> result, final Response response) {
                LoadingDialogUtility.cancel();
                // A reply that arrives after the user left the screen shows nothing.
                if (!isAdded()) {
                    return;
                }
                // Only a non-empty reply replaces the list. A null or empty reply keeps the
                // comments already shown and shows a "no data" toast instead.
                if (!CollectionUtils.isEmpty(result)) {
                    comments = result;
                    listCommentAdapter.updateData(comments);
                } else {
                    ToastUtils.showToast(mainActivity, getString(R.string.msg_no_data), Toast.LENGTH_SHORT);
                }
                // This stops the refresh indicator on every finished load, including loads not
                // started by a pull gesture.
                mPullToRefreshLayout.setRefreshComplete();
            }

            @Override
            public void failure(final RetrofitError error) {
                LoadingDialogUtility.cancel();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(mainActivity, getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);
                mPullToRefreshLayout.setRefreshComplete();
            }
        });

    }

    @Override
    public void onRefreshStarted(final View view) {
        // A pull gesture repeats the same request as the first load, and the whole list is
        // replaced on success.
        loadComment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to this screen applies it again.
        mainActivity.setVisibleFloat(false);
    }
}
