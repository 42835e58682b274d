package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

/**
 * Hosts the email-change screen as this activity's single fragment.
 */
public class EmailChangeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return EmailChangeFragment.newInstance();
    }
}
