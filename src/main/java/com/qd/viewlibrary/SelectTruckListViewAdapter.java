package com.qd.viewlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qd.data.DiscountInfo;
import com.qd.jhcustomer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list of DiscountInfo rows; tapping a row checks it.
 */
public class SelectTruckListViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<DiscountInfo> items = new ArrayList<>();
    /** 1: the order list of the cargo-supply screen (the only type used). */
    private int showType;
    private int mCheckedPosition = -1;

    public SelectTruckListViewAdapter(Context context) {
        this.context = context;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /** The checked row, -1 for none. */
    public int getCheckedPosition() {
        return mCheckedPosition;
    }

    public void setmCheckedPosition(int position) {
        this.mCheckedPosition = position;
    }

    public void clearAll() {
        items.clear();
    }

    public void add(DiscountInfo item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DiscountInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_truck, parent, false);
        }
        ((TextView) view.findViewById(R.id.select_truck_name_tv)).setText(getItem(position).name);
        ((RadioButton) view.findViewById(R.id.select_truck_radio)).setChecked(position == mCheckedPosition);
        view.setOnClickListener(v -> {
            mCheckedPosition = position;
            notifyDataSetChanged();
        });
        return view;
    }
}
