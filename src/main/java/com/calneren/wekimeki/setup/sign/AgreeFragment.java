/*
 * newInstance puts the tag and the AgreeType into the arguments. onCreate reads the type and sets
 * the title, and onCreateView, which runs after it, loads the matching page. Any type other than
 * TOS, a null one included, gets the privacy title and page.
 */
package com.calneren.wekimeki.setup.sign;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calneren.wekimeki.R;
import com.calneren.wekimeki.common.CustomWebViewClient;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.manager.Urls;

/**
 * Shows the terms of service or the privacy policy page in a WebView.
 */
public class AgreeFragment extends SingleFragment {
    private static final String TAG = "AgreeFragment";

    public enum AgreeType {
        TOS,
        PRIVACY
    }

    private AgreeType mAgreeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must come before onCreateView, which reads mAgreeType to pick the URL.
        mAgreeType = (AgreeType) getArguments().getSerializable("type");
        ((AppCompatActivity)getActivity()).getSupportActionBar()
                .setTitle(mAgreeType == AgreeType.TOS ? "이용약관" : "개인정보 취급 방침");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, parent, false);

        WebView webView = v.findViewById(R.id.webView);
        webView.setWebViewClient(new CustomWebViewClient());
        // Example: TOS loads APP_BASE_URL + TOS, and PRIVACY loads APP_BASE_URL + PRIVACY.
        webView.loadUrl(Urls.APP_BASE_URL + (mAgreeType == AgreeType.TOS ? Urls.TOS : Urls.PRIVACY));

        return v;
    }

    public static AgreeFragment newInstance(AgreeType agreeType) {
        Bundle args = new Bundle();
        // Read by SingleFragmentActivity as the fragment's tag.
        args.putString("tag", TAG);
        args.putSerializable("type", agreeType);
        AgreeFragment fragment = new AgreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the whole activity, as this fragment is its only content.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
