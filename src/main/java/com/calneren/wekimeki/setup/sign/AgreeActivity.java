package com.calneren.wekimeki.setup.sign;

import android.app.Fragment;

import com.calneren.wekimeki.common.SingleFragmentActivity;

/**
 * Shows the page of the AgreeFragment.AgreeType given in the "com.calneren.wekimeki.type" extra.
 */
public class AgreeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return AgreeFragment.newInstance(
                (AgreeFragment.AgreeType) getIntent().getSerializableExtra("com.calneren.wekimeki.type"));
    }
}
