/*
 * Binds a mixed list of ETCItem, ETCSwitchItem and ETCHeaderItem objects to list rows.
 * getItemViewType maps each element's class to one of three view types. getView inflates the
 * matching layout only when no recycled row is passed in, then fills that row from the element at
 * the position. Switch rows report each click to the SwitchChangeListener with the row's position
 * and the switch's new state, and the adapter never writes that state back into the list itself.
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
import com.calneren.wekimeki.model.ETCHeaderItem;
import com.calneren.wekimeki.model.ETCItem;
import com.calneren.wekimeki.model.ETCSwitchItem;

import java.util.ArrayList;

public class ETCAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Holds the caller's list by reference, not a copy, so elements the caller changes are read on
     * the next getCount or getView call.
     */
    ArrayList<Object> mArrayList;

    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because the list view uses them
     * to pick which recycled rows to hand back.
     */
    private static final int ITEM = 0;
    private static final int SWITCH_ITEM = 1;
    private static final int HEADER = 2;

    /**
     * Must not be null by the time a switch row is clicked, since every click calls it.
     */
    private SwitchChangeListener mCallbacks;

    public ETCAdapter(Context context, ArrayList<Object> arrayList, SwitchChangeListener callbacks)
    {
        mArrayList = arrayList;
        mContext = context;
        mCallbacks = callbacks;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (mArrayList.get(position) instanceof ETCItem)
        {
            return ITEM;
        }
        else if (mArrayList.get(position) instanceof ETCSwitchItem)
        {
            return SWITCH_ITEM;
        }
        else
        {
            // Anything that is neither ETCItem nor ETCSwitchItem lands here, and getView then
            // casts it to ETCHeaderItem, so any other class in the list throws ClassCastException
            // when bound.
            return HEADER;
        }
    }

    //Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
    @Override
    public int getViewTypeCount()
    {
        // Must match the three values getItemViewType can return.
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
        return position;
    }

    //Get a View that displays the data at the specified position in the data set.
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        // Because the type count and getItemViewType agree, a non-null convertView was built for
        // the same view type, so the id lookups below find their views.
        if(row == null)
        {
            // Requires the context given to the constructor to be an AppCompatActivity, or this
            // cast throws on the first inflation.
            LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();

            switch (getItemViewType(position)) {
                case ITEM:
                    row = inflater.inflate(R.layout.item_etc, null);
                break;
                case SWITCH_ITEM:
                    row = inflater.inflate(R.layout.item_etc_switch, null);
                break;
                case HEADER:
                    row = inflater.inflate(R.layout.item_etc_header, null);
                break;
            }
        }

        // Runs for fresh and recycled rows alike, so every field a row shows is set here,
        // overwriting whatever the previous element left.
        switch (getItemViewType(position)) {
            case ITEM:
                final ETCItem etcItem = (ETCItem) getItem(position);

                TextView titleTextView = row.findViewById(R.id.item_etc_titleTextView);
                TextView subTitleTextView = row.findViewById(R.id.item_etc_subTitleTextView);
                ImageView moreImageView = row.findViewById(R.id.item_etc_moreImageView);

                if (etcItem.getMore())
                {
                    moreImageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    moreImageView.setVisibility(View.INVISIBLE);
                }

                titleTextView.setText(etcItem.getTitle());
                subTitleTextView.setText(etcItem.getSubTitle());
            break;
            case SWITCH_ITEM:
                final ETCSwitchItem etcSwitchItem = (ETCSwitchItem) getItem(position);

                TextView etcTitleTextView = row.findViewById(R.id.item_etc_titleTextView);
                TextView etcSubTitleTextView = row.findViewById(R.id.item_etc_subTitleTextView);
                final Switch etcSwitch = row.findViewById(R.id.item_etc_switch);

                etcTitleTextView.setText(etcSwitchItem.getTitle());
                etcSubTitleTextView.setText(etcSwitchItem.getSubTitle());

                // setChecked does not fire an OnClickListener, so setting the stored state while
                // binding never reports a change.
                etcSwitch.setChecked(etcSwitchItem.getCheck());
                // Setting the listener on every bind replaces the old one, so a recycled switch
                // reports its current position. The Switch toggles itself before click listeners
                // run, so isChecked() already gives the new state.
                etcSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbacks.onSwitchChange(position, etcSwitch.isChecked());
                    }
                });
            break;
            case HEADER:
                ETCHeaderItem headerItem = (ETCHeaderItem) getItem(position);
                TextView title = row.findViewById(R.id.item_etc_header_titleTextView);

                title.setText(headerItem.getTitle());
            break;
        }

        return row;
    }
}
