package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

/**
 * Hosts the nickname form; ModifyFragment starts it with request code 4.
 */
public class NickNameChangeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return NickNameChangeFragment.newInstance();
    }
}
