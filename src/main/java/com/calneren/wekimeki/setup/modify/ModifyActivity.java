/*
 * Supplies the single fragment for this activity, built by ModifyFragment.newInstance.
 */
package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class ModifyActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return ModifyFragment.newInstance();
    }
}
