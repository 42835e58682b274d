/*
 * Hosts the login screen by giving the single-fragment base activity a new LoginFragment.
 */
package com.calneren.wekimeki.login;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class LoginActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return LoginFragment.newInstance();
    }
}
