/*
 * Hosts SignUpFragment in SingleFragmentActivity's container, which creates it only when the
 * activity holds no fragment yet.
 */
package com.calneren.wekimeki.setup.sign;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class SignUpActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return SignUpFragment.newInstance();
    }
}
