package com.calneren.wekimeki.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneren.wekimeki.R;
import com.calneren.wekimeki.model.ModifyHeaderItem;
import com.calneren.wekimeki.model.ModifyItem;

import java.util.ArrayList;

/**
 * Adapter for a list of ModifyItem rows and ModifyHeaderItem headers, kept by reference.
 */
public class ModifyAdapter extends BaseAdapter
{
    private Context mContext;
    ArrayList<Object> mArrayList;

    private static final int ITEM = 0;
    private static final int HEADER = 1;

    private static final String TAG = "ModifyAdapter";

    public ModifyAdapter(Context context, ArrayList<Object> arrayList)
    {
        mArrayList = arrayList;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Anything that is not a ModifyItem is treated as a header and later cast to
        // ModifyHeaderItem, so other types throw ClassCastException.
        if (mArrayList.get(position) instanceof ModifyItem)
        {
            return ITEM;
        }
        else
        {
            return HEADER;
        }
    }

    //Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
    @Override
    public int getViewTypeCount()
    {
        // Must match the two type constants, so ListView only hands back a convertView inflated
        // for the same type.
        return 2;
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

        if(row == null)
        {
            // The context must be an AppCompatActivity, or this cast throws.
            LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();

            switch (getItemViewType(position)) {
                case ITEM:
                    row = inflater.inflate(R.layout.item_modify, null);
                break;
                case HEADER:
                    row = inflater.inflate(R.layout.item_modify_header, null);
                break;
            }
        }

        // Runs for fresh and recycled rows alike, so every field is set each time.
        switch (getItemViewType(position)) {
            case ITEM:
                ModifyItem modifyItem = (ModifyItem) getItem(position);

                TextView titleTextView = row.findViewById(R.id.item_modify_titleTextView);
                TextView subTitleTextView = row.findViewById(R.id.item_modify_subTitleTextView);
                ImageView moreImageView = row.findViewById(R.id.item_modify_moreImageView);

                if (modifyItem.getMore()) {
                    moreImageView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the arrow's space, so text lines up across
                    // rows.
                    moreImageView.setVisibility(View.INVISIBLE);
                }
                titleTextView.setText(modifyItem.getTitle());
                subTitleTextView.setText(modifyItem.getSubTitle());
            break;
            case HEADER:
                ModifyHeaderItem headerItem = (ModifyHeaderItem) getItem(position);
                TextView title = row.findViewById(R.id.item_modify_header_titleTextView);

                title.setText(headerItem.getTitle());
            break;
        }
        return row;
    }

    // Headers and the read-only ID, e-mail and nickname rows are not selectable
    @Override
    public boolean isEnabled(int position) {
        if (!(mArrayList.get(position) instanceof ModifyHeaderItem)) {
            // Every non-header is cast to ModifyItem, so any other element type throws here.
            final ModifyItem modifyItem = (ModifyItem) getItem(position);

            // Rows are recognised only by their exact title text, so renaming one of these titles
            // makes that row selectable. A null title throws here.
            if (modifyItem.getTitle().equals("아이디") || modifyItem.getTitle().equals("이메일") || modifyItem.getTitle().equals("닉네임")) {
                return false;
            }
            return true;
        }
        return false;
    }
}
