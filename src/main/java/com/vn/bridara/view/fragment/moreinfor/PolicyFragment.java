/*
 * Shows the policy, help or contact page in a WebView, picked by the integer "PARAM" argument, and
 * records the page shown in the host MainActivity's curFragment. onCreateView fixes the type
 * before initControl, which loads the matching URL.
 */
package com.vn.bridara.view.fragment.moreinfor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.BaseFragment;

public class PolicyFragment extends BaseFragment {
    public static final int POLICY = 0;
    public static final int HELP = 1;
    public static final int CONTACT = 2;

    private WebView webView;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_webview, container, false);
        // Must be set before initControl and onResume, since both dereference mainActivity.
        mainActivity = (MainActivity) getActivity();

        Bundle b = getArguments();
        if(b!=null){
            // Bundle.getInt returns 0 for a missing key, which equals POLICY, so a bundle without
            // "PARAM" still shows the policy page.
            type = b.getInt("PARAM");
        }else{
            type = POLICY;
        }

        initControl(view);

        return view;
    }

    private void initControl(View view) {
        webView = (WebView) view.findViewById(R.id.web_id);
        // Load the page for the requested type and record the current fragment id
        if(type == POLICY){
            webView.loadUrl(getString(R.string.policy_url));
            mainActivity.curFragment = Constants.POLICY_FRAGMENT;
        }else if(type == HELP){
            webView.loadUrl(getString(R.string.help_url));
            mainActivity.curFragment = Constants.HELP_FRAGMENT;
        }else if(type == CONTACT){
            webView.loadUrl(getString(R.string.contact_url));
            mainActivity.curFragment = Constants.CONTACT_FRAGMENT;
        }

        initData();
    }

    private void initData() {
    }

    @Override
    public void onResume(){
        super.onResume();
        // Repeated on every resume, not only on creation.
        mainActivity.setVisibleFloat(false);
    }


}
