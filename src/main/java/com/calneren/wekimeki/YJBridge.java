/*
 * Exposes sendMessage to WebView JavaScript through @JavascriptInterface; it only writes the
 * received options string to the debug log.
 */
package com.calneren.wekimeki;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;

public class YJBridge {

    private static final String TAG = "YJBridge";

    @JavascriptInterface
    public void sendMessage(String options) throws JSONException {

        Log.d(TAG, options);
    }
}
