package com.qd.viewlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.data.CargoInfoItem;
import com.qd.jhcustomer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cargo rows of a waybill: name, the three amounts and a "二维码" action.
 */
public class CargoDetailListViewAdapter extends BaseAdapter {

    public interface OnItemOperateClickListener {
        void onOperateClick(int position);
    }

    private final LayoutInflater inflater;
    private final List<CargoInfoItem> items = new ArrayList<>();
    private OnItemOperateClickListener onItemOperateClickListener;

    public CargoDetailListViewAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemOperateClickListener(OnItemOperateClickListener listener) {
        this.onItemOperateClickListener = listener;
    }

    public void clearAll() {
        items.clear();
    }

    public void add(CargoInfoItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CargoInfoItem getItem(int position) {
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
            view = inflater.inflate(R.layout.item_cargo_detail, parent, false);
        }
        CargoInfoItem item = getItem(position);
        ((TextView) view.findViewById(R.id.cargo_name_tv)).setText(item.cargoName);
        ((TextView) view.findViewById(R.id.cargo_plan_amount_tv)).setText(item.planAmount);
        ((TextView) view.findViewById(R.id.cargo_load_amount_tv)).setText(item.loadAmount);
        ((TextView) view.findViewById(R.id.cargo_unload_amount_tv)).setText(item.unloadAmount);
        view.findViewById(R.id.cargo_operate_tv).setOnClickListener(v -> {
            if (onItemOperateClickListener != null) {
                onItemOperateClickListener.onOperateClick(position);
            }
        });
        return view;
    }
}
