/*
 * Turns a list of PushItem, PushSwitchItem and PushHeaderItem objects into list rows, with one
 * inflated layout per view type. getView reuses the recycled row when one is given, fills it from
 * the element at the position, and passes each switch click to the SwitchChangeListener as a
 * position and a new checked state. The switch rows also depend on shared state: each switch row
 * other than the one at index 1 is enabled or disabled according to the stored check value of the
 * item at index 1.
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
import com.calneren.wekimeki.model.PushHeaderItem;
import com.calneren.wekimeki.model.PushItem;
import com.calneren.wekimeki.model.PushSwitchItem;

import java.util.ArrayList;

public class PushAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * The caller's list itself, not a copy. Index 1 must hold a PushSwitchItem whenever any switch
     * row is shown.
     */
    ArrayList<Object> mArrayList;

    private static final int ITEM = 0;
    private static final int SWITCH_ITEM = 1;
    private static final int HEADER = 2;

    private SwitchChangeListener mCallbacks;

    public PushAdapter(Context context, ArrayList<Object> arrayList, SwitchChangeListener callbacks)
    {
        mArrayList = arrayList;
        mContext = context;
        mCallbacks = callbacks;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (mArrayList.get(position) instanceof PushItem)
        {
            return ITEM;
        }
        else if (mArrayList.get(position) instanceof PushSwitchItem)
        {
            return SWITCH_ITEM;
        }
        else
        {
            // Every class other than PushItem and PushSwitchItem is treated as a header and later
            // cast to PushHeaderItem, so the list may hold only these three classes.
            return HEADER;
        }
    }

    //Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
    @Override
    public int getViewTypeCount()
    {
        // Must match the three values getItemViewType returns, so each recycled row comes back
        // only for its own type.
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
        // The position is the id, so ids move when elements are added or removed.
        return position;
    }

    //Get a View that displays the data at the specified position in the data set.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if(row == null)
        {
            // The constructor's context must be an AppCompatActivity, or this cast throws.
            LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();

            switch (getItemViewType(position)) {
                case ITEM:
                    row = inflater.inflate(R.layout.item_push, null);
                break;
                case SWITCH_ITEM:
                    row = inflater.inflate(R.layout.item_push_switch, null);
                break;
                case HEADER:
                    row = inflater.inflate(R.layout.item_push_header, null);
                break;
            }
        }

        // Runs on every bind, new or recycled, so each value a row shows, including its enabled
        // state, has to be set here.
        switch (getItemViewType(position)) {
            case ITEM:
                PushItem push = (PushItem) getItem(position);

                TextView titleTextView = row.findViewById(R.id.item_push_titleTextView);
                TextView subTitleTextView = row.findViewById(R.id.item_push_subTitleTextView);
                ImageView moreImageView = row.findViewById(R.id.item_push_moreImageView);

                if (push.getMore())
                {
                    moreImageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    moreImageView.setVisibility(View.INVISIBLE);
                }

                titleTextView.setText(push.getTitle());
                subTitleTextView.setText(push.getSubTitle());
            break;
            case SWITCH_ITEM:
                final PushSwitchItem pushSwitchItem = (PushSwitchItem) getItem(position);

                final TextView pushTitleTextView = row.findViewById(R.id.item_push_titleTextView);
                final TextView pushSubTitleTextView = row.findViewById(R.id.item_push_subTitleTextView);
                final Switch pushSwitch = row.findViewById(R.id.item_push_switch);

                pushTitleTextView.setText(pushSwitchItem.getTitle());
                pushSubTitleTextView.setText(pushSwitchItem.getSubTitle());

                // Applied before the click listener, and setChecked never triggers that listener,
                // so binding reports no change.
                pushSwitch.setChecked(pushSwitchItem.getCheck());
                // Replaced on each bind so a recycled switch reports its current position. The
                // Switch has already toggled when onClick runs, so isChecked() gives the new
                // value.
                pushSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onSwitchChange(position, pushSwitch.isChecked());
                    }
                });

                // The switch at position 1 toggles all pushes; the other switches follow its state
                final PushSwitchItem allPushSwitchItem = (PushSwitchItem) getItem(1);

                // The state is read from the index-1 item's stored check value, not from its
                // widget, so the other rows change only when getView runs again after that item is
                // updated.
                if(allPushSwitchItem.getTitle() != pushSwitchItem.getTitle())
                {
                    // While the index-1 item is unchecked, the title, subtitle and switch are
                    // disabled, and a disabled Switch takes no clicks, so no callback fires for
                    // those rows.
                    if(!allPushSwitchItem.getCheck())
                    {
                        pushTitleTextView.setEnabled(false);
                        pushSubTitleTextView.setEnabled(false);
                        pushSwitch.setEnabled(false);
                    }
                    else
                    {
                        // Re-enabling is needed because rows are recycled: a row disabled at
                        // position 3 while the index-1 item was unchecked can be reused after it
                        // is checked.
                        pushTitleTextView.setEnabled(true);
                        pushSubTitleTextView.setEnabled(true);
                        pushSwitch.setEnabled(true);
                    }
                }
                else
                {
                    // The index-1 switch itself is always enabled, also in a row recycled from a
                    // disabled one.
                    pushTitleTextView.setEnabled(true);
                    pushSubTitleTextView.setEnabled(true);
                    pushSwitch.setEnabled(true);
                }
            break;
            case HEADER:
                PushHeaderItem headerItem = (PushHeaderItem) getItem(position);
                TextView title = row.findViewById(R.id.item_push_header_titleTextView);

                title.setText(headerItem.getTitle());
            break;
        }

        // Returning the recycled or new row lets the list view keep reusing it for this view type.
        return row;
    }
}
