/*
 * Exercises RootActivity's launch path against a local BoardServer, with the intro already marked
 * as shown unless a test clears it. Each test sets the versions the server reports, launches
 * RootActivity, and then reads the dialog it leaves or follows the activity it starts through
 * AppDriver.next. The version pair decides whether the app goes straight to MainActivity, offers
 * an optional update or forces one, and a stopped server produces the retry dialog. Assertions
 * hold only because AppDriver.launch and press settle first, so the version call has answered and
 * its callback has run.
 */
package com.calneren.wekimeki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calneren.wekimeki.intro.IntroPagerActivity;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import backend.BoardServer;

/**
 * Launch: the version check and its dialogs, and the first-launch intro.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Held so each test can change the versions the server reports before it launches.
     */
    private BoardServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // AppDriver.server resets both versions to 1.0.0 on every call, so a version change in one
        // test does not carry into the next. It also builds a new server if a previous test
        // stopped it.
        mServer = AppDriver.server();
        mApp = RuntimeEnvironment.getApplication();
        // Set so that most tests skip the intro; firstLaunchShowsIntroOnce clears it itself.
        ManagerShared.setShownIntro(mApp, true);
    }

    @Test
    public void upToDateLaunchOpensBoardHome() throws Exception {
        // launch runs setup and then settles, so by the next line RootActivity has already acted
        // on the version answer.
        RootActivity root = AppDriver.launch(RootActivity.class);

        MainActivity main = AppDriver.next();
        // RootActivity finishes itself after starting MainActivity, so it does not stay behind the
        // board screen.
        assertTrue(root.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainFragment mainFragment = AppDriver.fragment(main);
        // MainFragment is found through the fragment container id, and its web view must have
        // loaded the home address.
        assertEquals(Urls.APP_BASE_URL + Urls.Home, shadowOf(mainFragment.mWebView).getLastLoadedUrl());
    }

    @Test
    public void belowRequiredVersionMustUpdateOrQuit() {
        // Below both: only the required-update dialog shows.
        mServer.setVersion("1.2.0", "1.0.10");
        // The titles asserted in these tests show the second value, so the second argument is the
        // required version and the first the latest.
        RootActivity root = AppDriver.launch(RootActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.0.10 필수 업데이트", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so back cannot dismiss it and only its two buttons lead on.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("종료", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the store page for the app's package and finishes
        // RootActivity.
        AppDriver.press(AlertDialog.BUTTON_POSITIVE);

        Intent market = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.calneren.wekimeki", market.getDataString());
        assertTrue(root.isFinishing());

        // A second launch with the same versions shows the dialog again. Pressing negative kills
        // the process, which Robolectric records instead of ending the test run.
        AppDriver.launch(RootActivity.class);
        AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void belowLatestVersionMayUpdateOrGoOn() throws Exception {
        // The required version here is the same 1.0.0 that lets the up-to-date test through, so
        // only the optional dialog shows.
        mServer.setVersion("1.1", "1.0.0");
        AppDriver.launch(RootActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1 업데이트", shadowOf(dialog).getTitle().toString());
        // Negative here means carry on to MainActivity, unlike the required dialog, where it
        // quits.
        AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppDriver.next() instanceof MainActivity);

        AppDriver.launch(RootActivity.class);
        AppDriver.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.calneren.wekimeki", shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // stopServer clears the static server, so the next AppDriver.server call builds a new one
        // on the port already held by Urls.
        AppDriver.stopServer();
        RootActivity root = AppDriver.launch(RootActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("인터넷 연결 상태가 불안정합니다.", shadowOf(dialog).getMessage().toString());
        // RootActivity stays open behind the dialog so that the retry can run from it.
        assertFalse(root.isFinishing());

        // Restarting before the retry press lets the repeated version call succeed.
        AppDriver.server();
        AppDriver.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppDriver.next() instanceof MainActivity);
    }

    @Test
    public void firstLaunchShowsIntroOnce() throws Exception {
        // Cleared so that RootActivity sends the first launch to the intro.
        ManagerShared.setShownIntro(mApp, false);
        AppDriver.launch(RootActivity.class);

        IntroPagerActivity intro = AppDriver.next();
        ViewPager pager = intro.findViewById(R.id.pager);
        // Two pages, and the first page's title is read from the pager's first child.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("트와이스 동영상이 설렘으로 찾아온다",
                ((TextView) pager.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        intro.findViewById(R.id.start_button).performClick();
        // The start button records the intro as shown and then opens MainActivity.
        assertTrue(ManagerShared.getIsShownIntro(mApp));
        assertTrue(AppDriver.next() instanceof MainActivity);

        // With the flag now stored, a fresh launch skips the intro.
        AppDriver.launch(RootActivity.class);
        assertTrue(AppDriver.next() instanceof MainActivity);
    }
}
