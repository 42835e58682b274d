/*
 * Extends the platform WebViewClient without overriding any method, so it keeps the default
 * behavior.
 */
package com.calneren.wekimeki.common;

import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient{}
