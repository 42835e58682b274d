/*
 * Shows the fragment_leave layout under an action bar with an empty title, with its progress view
 * hidden. ETCChangeFragment reaches it through LeaveActivity once account withdrawal is confirmed
 * in its dialog. The home arrow finishes the activity and any other menu item is passed to the
 * superclass.
 */
package com.calneren.wekimeki.setup.modify;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calneren.wekimeki.R;
import com.calneren.wekimeki.common.SingleFragment;

public class LeaveFragment extends SingleFragment {

    private static final String TAG = "LeaveFragment";

    private View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables menu callbacks so the home press reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_leave, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Hidden from the start; no code here makes it visible again.
        mProgressContainer.setVisibility(View.INVISIBLE);

        return v;
    }

    /**
     * Puts TAG under the "tag" argument key like the sibling fragments.
     */
    public static LeaveFragment newInstance(){

        Bundle args = new Bundle();
        args.putString("tag", TAG);

        LeaveFragment fragment = new LeaveFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch(item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
