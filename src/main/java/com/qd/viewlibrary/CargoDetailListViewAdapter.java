/*
 * Binds each CargoInfoItem to a reused or newly inflated item_cargo_detail row. Name and the plan,
 * load and unload amounts go into text views, and the operate view reports the row's position to
 * the one listener set on the adapter.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qd.data.CargoInfoItem;
import com.qd.jhcustomer.R;

/**
 * Cargo rows of a waybill: name, the three amounts and a "二维码" action.
 */
public class CargoDetailListViewAdapter extends ItemListAdapter<CargoInfoItem> {

    public interface OnItemOperateClickListener {
        void onOperateClick(int position);
    }

    private OnItemOperateClickListener onItemOperateClickListener;

    public CargoDetailListViewAdapter(Context context) {
        super(context, R.layout.item_cargo_detail);
    }

    public void setOnItemOperateClickListener(OnItemOperateClickListener listener) {
        this.onItemOperateClickListener = listener;
    }

    @Override
    protected void bind(View view, final int position, CargoInfoItem item) {
        ((TextView) view.findViewById(R.id.cargo_name_tv)).setText(item.cargoName);
        ((TextView) view.findViewById(R.id.cargo_plan_amount_tv)).setText(item.planAmount);
        ((TextView) view.findViewById(R.id.cargo_load_amount_tv)).setText(item.loadAmount);
        ((TextView) view.findViewById(R.id.cargo_unload_amount_tv)).setText(item.unloadAmount);
        // The listener field is read at tap time, not at bind time, so a listener set after rows
        // are shown still gets taps, and with none set a tap does nothing. Each bind replaces the
        // handler, so a recycled row always reports its current position.
        view.findViewById(R.id.cargo_operate_tv).setOnClickListener(v -> {
            if (onItemOperateClickListener != null) {
                onItemOperateClickListener.onOperateClick(position);
            }
        });
    }
}
