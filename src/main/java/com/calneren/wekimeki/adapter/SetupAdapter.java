/*
 * Shows a list of SetupItem, SetupSwitchItem and SetupHeaderItem objects as rows of three layouts.
 * getItemViewType decides each row's layout from the element's class. getView inflates a layout
 * only when no recycled row is given, then binds the element at that position. Switch clicks go to
 * the SwitchChangeListener as the position plus the switch's new checked state, and the adapter
 * leaves updating the list to the caller.
 */
package com.calneren.wekimeki.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.calneren.wekimeki.R;
import com.calneren.wekimeki.listener.SwitchChangeListener;
import com.calneren.wekimeki.model.SetupHeaderItem;
import com.calneren.wekimeki.model.SetupItem;
import com.calneren.wekimeki.model.SetupSwitchItem;

import java.util.ArrayList;

public class SetupAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Used by reference, not copied, and may hold only the three classes above, because getView
     * casts by view type.
     */
    ArrayList<Object> mArrayList;

    private static final int SETUP_ITEM = 0;
    private static final int SETUP_SWITCH_ITEM = 1;
    private static final int HEADER = 2;

    private SwitchChangeListener mCallbacks;

    public SetupAdapter(Context context, ArrayList<Object> arrayList, SwitchChangeListener callbacks)
    {
        mArrayList = arrayList;
        mContext = context;
        mCallbacks = callbacks;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (mArrayList.get(position) instanceof SetupItem)
        {
            return SETUP_ITEM;
        }
        else if (mArrayList.get(position) instanceof SetupSwitchItem)
        {
            return SETUP_SWITCH_ITEM;
        }
        else
        {
            // Every other class is treated as a header and cast to SetupHeaderItem in getView, so
            // an unexpected class throws ClassCastException there.
            return HEADER;
        }
    }

    //Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of distinct values getItemViewType yields (0, 1, 2).
        return 3;
    }

    //How many items are in the data set represented by this Adapter.
    @Override
    public int getCount()
    {
        return mArrayList.size();
    }

    //Get the data item associated with the specified position in the data set.
    @Nullable
    @Override
    public Object getItem(int position)
    {
        return mArrayList.get(position);
    }

    //Get the row id associated with the specified position in the list.
    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    //Get a View that displays the data at the specified position in the data set.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if(row == null)
        {
            // Works only if the constructor's context is an AppCompatActivity.
            LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();

            switch (getItemViewType(position)) {
                case SETUP_ITEM:
                    row = inflater.inflate(R.layout.item_setup, null);
                break;
                case SETUP_SWITCH_ITEM:
                    row = inflater.inflate(R.layout.item_setup_switch, null);
                break;
                case HEADER:
                    row = inflater.inflate(R.layout.item_setup_header, null);
                break;
            }
        }

        // Runs for both fresh and recycled rows, so each shown value is reassigned here and
        // nothing from the previous element stays.
        switch (getItemViewType(position)) {
            case SETUP_ITEM:
                SetupItem setupItem = (SetupItem) getItem(position);

                TextView titleTextView = row.findViewById(R.id.item_setup_titleTextView);
                TextView subTitleTextView = row.findViewById(R.id.item_setup_subTitleTextView);
                ImageView moreImageView = row.findViewById(R.id.item_setup_moreImageView);

                if (setupItem.getMore())
                {
                    moreImageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
                    moreImageView.setVisibility(View.INVISIBLE);
                }

                titleTextView.setText(setupItem.getTitle());
                subTitleTextView.setText(setupItem.getSubTitle());
            break;
            case SETUP_SWITCH_ITEM:
                final SetupSwitchItem setupSwitchItem = (SetupSwitchItem) getItem(position);

                TextView setupTitleTextView = row.findViewById(R.id.item_setup_titleTextView);
                // Unlike the other two switch adapters, this row has only a title, so no subtitle
                // is looked up or set.
                final Switch setupSwitch = row.findViewById(R.id.item_setup_switch);

                setupTitleTextView.setText(setupSwitchItem.getTitle());
                // setChecked does not call an OnClickListener, so restoring the stored state sends
                // no callback.
                setupSwitch.setChecked(setupSwitchItem.getCheck());
                // The listener is replaced on each bind so a recycled switch reports its own
                // position. The Switch toggles before onClick runs, so isChecked() is the state
                // after the click.
                setupSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onSwitchChange(position, setupSwitch.isChecked());
                    }
                });
            break;
            case HEADER:
                SetupHeaderItem headerItem = (SetupHeaderItem) getItem(position);
                TextView title = row.findViewById(R.id.item_setup_header_titleTextView);

                title.setText(headerItem.getTitle());
            break;
        }

        // Returned whether inflated or recycled, so the list view can hand it back for the same
        // type later.
        return row;
    }
}
