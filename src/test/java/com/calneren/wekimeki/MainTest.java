/*
 * Checks MainActivity's web board, the settings list and MyFirebaseMessagingService against a
 * running BoardServer. The helpers build intents that carry a NotificationItem with a post number,
 * and they deliver push data after setting the process importance that the tests use to put the
 * app in front or in the background. Loaded URLs, reload counts, dialogs, notifications and
 * broadcasts are read back from Robolectric shadows. Each read follows an AppDriver.settle or a
 * lifecycle step, so the app has already acted on the intent, message or result.
 */
package com.calneren.wekimeki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calneren.wekimeki.common.CustomWebViewClient;
import com.calneren.wekimeki.fcm.MyFirebaseMessagingService;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.model.NotificationItem;
import com.calneren.wekimeki.setup.SetupActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * The main board screen, the settings list and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private MainApplication mApp;

    @Before
    public void setUp() throws Exception {
        // Called for its side effect of starting the server and resetting both versions, so the
        // RootActivity paths below show no update dialog.
        AppDriver.server();
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        ManagerShared.setShownIntro(mApp, true);
    }

    /**
     * Finds the fragment by the tag "MainFragment" rather than by container id, so MainActivity
     * must add it under that tag.
     */
    private static WebView webView(MainActivity main) {
        return ((MainFragment) main.getFragmentManager().findFragmentByTag("MainFragment")).mWebView;
    }

    /**
     * Puts the post number under Codes.EXTRA_NOTIFICATION, the same extra that MainActivity reads
     * from a notification's intent, so MainActivity can be tested without a real notification.
     */
    private static Intent withPost(Intent intent, String post) {
        NotificationItem item = new NotificationItem();
        item.setPost(post);
        return intent.putExtra(Codes.EXTRA_NOTIFICATION, item);
    }

    /**
     * The badge defaults to "3", which pushInBackgroundNotifiesAndOpensAppAtPost reads back as the
     * integer 3.
     */
    private void receivePush(boolean appInFront, String post) {
        receivePush(appInFront, post, "3");
    }

    private void receivePush(boolean appInFront, String post, String badge) {
        // A single process entry with the app's package name, whose importance tells the service
        // whether the app is in front.
        RunningAppProcessInfo process = new RunningAppProcessInfo("com.calneren.wekimeki", 1, null);
        process.importance = appInFront ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process list is replaced on every call, so an earlier push's setting does not
        // remain.
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        Bundle data = new Bundle();
        data.putString("title", "새 글");
        data.putString("message", "새 영상이 올라왔습니다.");
        data.putString("post", post);
        data.putString("badge", badge);
        // A fresh service receives each message, and onMessageReceived is called directly with the
        // data bundle instead of through the messaging library.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Settles so that any dialog or notification posted on the main thread exists before the
        // caller asserts.
        AppDriver.settle();
    }

    @Test
    public void boardOpensHomeOrPostAndReloadsAfterSettings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebView webView = webView(main);
        // JavaScript must be on, and the page script reaches the app through the interface name
        // YJBridge.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("YJBridge") instanceof YJBridge);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof CustomWebViewClient);
        assertEquals(Urls.APP_BASE_URL + Urls.Home, shadowOf(webView).getLastLoadedUrl());

        // newIntent models a running MainActivity receiving a post intent, which loads Urls.POST
        // followed by "/7".
        controller.newIntent(withPost(new Intent(main, MainActivity.class), "7"));
        assertEquals(Urls.APP_BASE_URL + Urls.POST + "/7", shadowOf(webView).getLastLoadedUrl());
        // A fresh start with the same extra must open its post as well, here "/8".
        MainActivity started = Robolectric.buildActivity(MainActivity.class, withPost(new Intent(), "8")).setup().get();
        assertEquals(Urls.APP_BASE_URL + Urls.POST + "/8", shadowOf(webView(started)).getLastLoadedUrl());

        // Settings closed without a change: no reload; after a logout: reload.
        shadowOf(main).clickMenuItem(R.id.action_setup);
        // Clicking the menu item only starts an intent, and AppDriver.next builds SetupActivity
        // from it.
        SetupActivity setup = AppDriver.next();
        setup.finish();
        AppDriver.returnResult(setup, main);
        // SetupActivity finished without setting a result, so Android returns RESULT_CANCELED and
        // MainActivity must not reload.
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        // Signing in first makes the list show the logout row that is clicked below.
        AppDriver.signedIn();
        shadowOf(main).clickMenuItem(R.id.action_setup);
        setup = AppDriver.next();
        AppDriver.clickRow((ListView) setup.findViewById(R.id.list_view_setup), "로그아웃");
        AppDriver.returnResult(setup, main);
        // Logout sets RESULT_OK, as SignTest checks, and on that result MainActivity reloads
        // exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void settingsRowsFollowLoginAndContactSendsMail() throws Exception {
        ListView list = AppDriver.launch(SetupActivity.class).findViewById(R.id.list_view_setup);
        // Each text in a row ends with "|", so a row with an empty second text ends "||". While
        // signed out, the list holds only headers, the login and sign-up rows, and contact.
        assertEquals("로그인 정보|\n로그인|로그인하세요|\n회원가입|아이디가 없나요?|\n프로그램 정보|\n문의 및 제안||\n",
                AppDriver.rows(list));

        AppDriver.signedIn();
        list = AppDriver.launch(SetupActivity.class).findViewById(R.id.list_view_setup);
        // When signed in, the login rows give way to account settings, logout and the
        // push-notification section. The Switch's own text is left out by AppDriver.rows.
        assertEquals("로그인 정보|\n계정 설정||\n로그아웃||\n알림 설정|\n푸시 알림||\n프로그램 정보|\n문의 및 제안||\n",
                AppDriver.rows(list));

        // The contact row starts a mail intent rather than one of the app's screens, and
        // getNextStartedActivity reads it back.
        AppDriver.clickRow(list, "문의 및 제안");
        Intent mail = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@support.example", mail.getDataString());
        assertEquals("[트둥이 동영상] ㅇㅇㅇ님이 문의 혹은 제안을 드립니다", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pushInFrontShowsAlertThatOpensPost() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // true marks the app as in front, so the service shows an in-app dialog rather than a
        // notification.
        receivePush(true, "42");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새 영상이 올라왔습니다.", shadowOf(dialog).getMessage().toString());
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button loads the post into the web view of the MainActivity that is already
        // running.
        AppDriver.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Urls.APP_BASE_URL + Urls.POST + "/42", shadowOf(webView(controller.get())).getLastLoadedUrl());

        // On another screen, 보기 brings the main screen forward at the post.
        controller.pause().stop();
        // MainActivity is now stopped and SetupActivity is on top, so pressing the button must
        // start MainActivity rather than load into its web view.
        AppDriver.launch(SetupActivity.class);
        receivePush(true, "43");
        AppDriver.press(AlertDialog.BUTTON_POSITIVE);
        Intent back = shadowOf(mApp).getNextStartedActivity();
        // Only these two flags are masked and compared, so other flags do not matter. Together
        // they bring the existing MainActivity to the front and deliver the intent to it instead
        // of creating another instance.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Delivered by hand, because the started intent only stays recorded on the application.
        controller.newIntent(back);
        assertEquals(Urls.APP_BASE_URL + Urls.POST + "/43", shadowOf(webView(controller.get())).getLastLoadedUrl());

        // Without a post there is nothing to open.
        receivePush(true, "");
        // The positive button still exists, since getButton must return it, but it is not visible
        // when the post is empty.
        assertNotEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void pushInBackgroundNotifiesAndOpensAppAtPost() throws Exception {
        // false marks the process as cached, so the service posts a system notification instead of
        // a dialog.
        receivePush(false, "42");
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // No other notification exists yet in this test, so the first one is this push's.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("새 글", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("새 영상이 올라왔습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge broadcast carries the count from the message and RootActivity's class name.
        Intent badge = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(RootActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // No activity open yet: the app starts at RootActivity, which opens the post.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), open.getComponent().getClassName());
        // Built from the notification's saved intent. RootActivity runs its version check and then
        // passes the post on to MainActivity.
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, open).setup();
        // buildActivity does not settle on its own, so the version call is waited for here.
        AppDriver.settle();
        MainActivity main = AppDriver.next();
        assertEquals(Urls.APP_BASE_URL + Urls.POST + "/42", shadowOf(webView(main)).getLastLoadedUrl());

        // With an activity open, the notification goes to the main screen itself.
        root.pause().stop().destroy();
        // Clears the first notification so that get(0) below reads the new one.
        manager.cancelAll();
        // A message without a badge count still notifies.
        receivePush(false, "44", null);
        open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The post travels in the same NotificationItem extra that withPost builds.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("44", ((NotificationItem) open.getSerializableExtra(Codes.EXTRA_NOTIFICATION)).getPost());
    }
}
