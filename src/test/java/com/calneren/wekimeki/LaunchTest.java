package com.calneren.wekimeki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
    }

    @Test
    public void upToDateLaunchOpensBoardHome() throws Exception {
        ManagerShared.setShownIntro(RuntimeEnvironment.getApplication(), true);
        RootActivity root = AppDriver.launch(RootActivity.class);

        MainActivity main = AppDriver.next();
        assertTrue(root.isFinishing());
        MainFragment mainFragment = AppDriver.fragment(main);
        assertEquals(Urls.APP_BASE_URL + Urls.Home, shadowOf(mainFragment.mWebView).getLastLoadedUrl());
    }
}
