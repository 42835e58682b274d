package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

/**
 * Hosts the nickname form; ModifyFragment starts it with request code
 * Codes.REQUEST_NICKNAME_CHANGE.
 */
public class NickNameChangeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return NickNameChangeFragment.newInstance();
    }
}
