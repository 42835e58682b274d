package com.calneren.wekimeki.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calneren.wekimeki.R;

/**
 * An activity that shows one fragment, from createFragment(), in R.id.fragmentContainer. The
 * fragment is added under the "tag" argument that its newInstance() sets, so it can be found by
 * that tag.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // A recreated activity already holds its fragment.
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            Fragment fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, fragment.getArguments().getString("tag"))
                    .commit();
        }
    }
}
