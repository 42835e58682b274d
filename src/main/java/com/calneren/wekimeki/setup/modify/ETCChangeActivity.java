/*
 * Supplies the single fragment for this activity: a new ETCChangeFragment from its newInstance
 * factory.
 */
package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class ETCChangeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return ETCChangeFragment.newInstance();
    }
}
