/*
 * Displays one intro page. newInstance stores an IntroItem under "intro" in the arguments, and
 * onCreateView reads it back to set the image, title and subtitle of the inflated layout. The
 * progress container in the layout is hidden on every page.
 */
package com.calneren.wekimeki.intro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneren.wekimeki.R;
import com.calneren.wekimeki.model.IntroItem;

public class IntroViewFragment extends Fragment {
    private static final String TAG = "IntroViewFragment";

    private ImageView mImageView;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The parent supplies layout parameters, and attachToRoot is false because the pager adds
        // the view itself.
        View v = inflater.inflate(R.layout.fragment_intro_view, parent, false);
        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        mProgressContainer.setVisibility(View.INVISIBLE);

        mImageView = v.findViewById(R.id.imageView);
        mTitleTextView = v.findViewById(R.id.titleTextView);
        mSubTitleTextView = v.findViewById(R.id.subTitleTextView);
        // Needs arguments from newInstance; without the "intro" entry introItem is null and the
        // next line throws NullPointerException.
        IntroItem introItem = (IntroItem) getArguments().getSerializable("intro");
        mImageView.setImageResource(introItem.getImage());
        mTitleTextView.setText(introItem.getTitle());
        mSubTitleTextView.setText(introItem.getSubTitle());

        return v;
    }

    public static IntroViewFragment newInstance(IntroItem item) {
        Bundle args = new Bundle();
        args.putString("tag", TAG);
        args.putSerializable("intro", item);

        IntroViewFragment fragment = new IntroViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
