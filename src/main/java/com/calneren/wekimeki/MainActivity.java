package com.calneren.wekimeki;

import android.app.Fragment;
import android.content.Intent;

import com.calneren.wekimeki.common.SingleFragmentActivity;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.model.NotificationItem;

/**
 * The main screen, hosting MainFragment. A notification that arrives while it is open (CLEAR_TOP
 * and SINGLE_TOP) opens its post in the same WebView.
 */
public class MainActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return MainFragment.newInstance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        NotificationItem item = (NotificationItem) intent.getSerializableExtra(Codes.EXTRA_NOTIFICATION);
        if (item != null) {
            MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment");
            mainFragment.loadPost(item);
        }
    }
}
