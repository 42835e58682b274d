/*
 * Hosts the password form by handing SingleFragmentActivity a new PWChangeFragment.
 */
package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class PWChangeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PWChangeFragment.newInstance();
    }
}
