package com.qd.viewlibrary;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qd.data.DiscountInfo;
import com.qd.jhcustomer.R;

/**
 * A single-choice list of DiscountInfo rows; tapping a row checks it.
 */
public class SelectTruckListViewAdapter extends ItemListAdapter<DiscountInfo> {

    /** 1: the order list of the cargo-supply screen (the only type used). */
    private int showType;
    /**
     * -1 means no row is checked; a position counts in the current list.
     */
    private int mCheckedPosition = -1;

    public SelectTruckListViewAdapter(Context context) {
        super(context, R.layout.item_select_truck);
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /** The checked row, -1 for none. */
    public int getCheckedPosition() {
        return mCheckedPosition;
    }

    /**
     * Does not redraw; call notifyDataSetChanged for the radio buttons to follow.
     */
    public void setmCheckedPosition(int position) {
        this.mCheckedPosition = position;
    }

    @Override
    protected void bind(View view, final int position, DiscountInfo item) {
        ((TextView) view.findViewById(R.id.select_truck_name_tv)).setText(item.name);
        ((RadioButton) view.findViewById(R.id.select_truck_radio)).setChecked(position == mCheckedPosition);
        view.setOnClickListener(v -> {
            // Redrawing every row unchecks the one checked before, which keeps the choice single.
            mCheckedPosition = position;
            notifyDataSetChanged();
        });
    }
}
