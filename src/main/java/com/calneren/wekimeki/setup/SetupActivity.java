/*
 * Hosts the settings screen by giving the single-fragment base activity a new SetupFragment.
 */
package com.calneren.wekimeki.setup;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class SetupActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SetupFragment.newInstance();
    }

}
