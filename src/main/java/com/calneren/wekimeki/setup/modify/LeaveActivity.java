/*
 * Supplies the single fragment for this activity: a new LeaveFragment from its newInstance
 * factory.
 */
package com.calneren.wekimeki.setup.modify;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

public class LeaveActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return LeaveFragment.newInstance();
    }
}
