/*
 * Launches RootActivity through AppDriver and prints each screen it reaches: the activity's class
 * name, its action bar title when shown, the last URL loaded by its first WebView, and the latest
 * alert dialog when showing. It moves on while a screen is finishing or is the intro pager. On the
 * intro it presses the start button first.
 */
package com.calneren.wekimeki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calneren.wekimeki.intro.IntroPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app, not a test: RootActivity under Robolectric against the server that
 * -Dwekimeki.server names, following the screens it opens (and the intro's start button, as a new
 * user would press it), printing each screen it reaches.
 * mvn test -Dtest=StartApp -Dwekimeki.server=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch(RootActivity.class);
        print(activity);
        // The loop ends at the first screen that is neither finishing nor the intro pager. A
        // finishing activity has already passed control on, so it is stepped past without a click.
        // The intro is only left by pressing its start button.
        while (activity.isFinishing() || activity instanceof IntroPagerActivity) {
            if (!activity.isFinishing()) {
                activity.findViewById(R.id.start_button).performClick();
            }
            activity = AppDriver.next();
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        // The cast assumes every screen reached is an AppCompatActivity; any other activity throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            System.out.println("  action bar: " + actionBar.getTitle());
        }
        // Only the first WebView found by the depth-first walk in find is reported; any others on
        // the screen are ignored.
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        if (webView != null) {
            System.out.println("  web view: " + shadowOf(webView).getLastLoadedUrl());
        }
        // The latest dialog may be one left over from an earlier screen, so the isShowing check
        // keeps a dismissed dialog from being printed again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * Depth-first, pre-order search: returns the view itself when it matches, else the first match
     * among its children in index order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
