/*
 * Hosts the push notification settings screen by handing a new PushFragment to the single-fragment
 * activity base.
 */
package com.calneren.wekimeki.setup.push;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class PushActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {

        return PushFragment.newInstance();
    }
}
