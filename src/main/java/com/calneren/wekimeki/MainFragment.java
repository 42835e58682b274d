/*
 * Sets up one WebView with JavaScript, a YJBridge object that page scripts reach as "YJBridge",
 * and a CustomWebViewClient. It then loads either the notification post named in the hosting
 * activity's intent or the home page. loadPost builds every post URL, both here and when
 * MainActivity passes on a later notification, so mWebView must exist before that call. The
 * settings round trip ends in onActivityResult, which reloads only for REQUEST_SETUP with
 * RESULT_OK.
 */
package com.calneren.wekimeki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calneren.wekimeki.common.CustomWebViewClient;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.model.NotificationItem;
import com.calneren.wekimeki.setup.SetupActivity;

/**
 * Shows the board in a WebView: the home page, or the post of the notification that started the
 * screen. The action bar opens the settings, and the page loads again when they return RESULT_OK
 * (a login or logout changed the access_token cookie).
 */
public class MainFragment extends SingleFragment {

    /**
     * This is also the fragment's tag, set through newInstance; MainActivity finds the fragment by
     * the literal "MainFragment", so the two must stay equal.
     */
    private static final String TAG = "MainFragment";

    // SingleFragment opens a notification's post in this WebView.
    public WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the settings item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, parent, false);

        mWebView = v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new YJBridge(), "YJBridge");
        mWebView.setWebViewClient(new CustomWebViewClient());

        // MainActivity.onNewIntent calls setIntent, so a view built again later reads the newest
        // notification, not the one that first started the screen.
        NotificationItem item = (NotificationItem) getActivity().getIntent().getSerializableExtra(Codes.EXTRA_NOTIFICATION);
        if (item != null) {
            loadPost(item);
        } else {
            mWebView.loadUrl(Urls.APP_BASE_URL + Urls.Home);
        }

        return v;
    }

    public void loadPost(NotificationItem item) {
        // Example: a getPost() of 42 loads APP_BASE_URL + POST + "/42".
        mWebView.loadUrl(Urls.APP_BASE_URL + Urls.POST + "/" + item.getPost());
    }

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("tag", TAG);

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setup) {
            Intent i = new Intent(getActivity(), SetupActivity.class);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(i, Codes.REQUEST_SETUP);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Codes.REQUEST_SETUP && resultCode == Activity.RESULT_OK) {
            // Reload keeps whichever page is open, home or post, and fetches it again with the new
            // cookie.
            mWebView.reload();
        }
    }
}
