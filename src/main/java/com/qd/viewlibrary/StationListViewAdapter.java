package com.qd.viewlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.data.StationItem;
import com.qd.jhcustomer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops of a waybill: a badge (装 first, 经 middle, 卸 last, 装卸 the only stop), the address and
 * the contacts.
 */
public class StationListViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<StationItem> items = new ArrayList<>();

    public StationListViewAdapter(Context context) {
        this.context = context;
    }

    public void clearAll() {
        items.clear();
    }

    public void add(StationItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_station, parent, false);
        }
        StationItem item = getItem(position);
        int text;
        int color;
        switch (item.stationStatus) {
            case 2:
                text = R.string.views_station_load;
                color = R.color.views_station_load;
                break;
            case 1:
                text = R.string.views_station_pass;
                color = R.color.views_station_pass;
                break;
            case 3:
                text = R.string.views_station_single;
                color = R.color.views_station_load;
                break;
            default:
                text = R.string.views_station_unload;
                color = R.color.views_station_unload;
                break;
        }
        TextView status = view.findViewById(R.id.station_status_tv);
        status.setText(text);
        status.setBackgroundColor(context.getColor(color));
        ((TextView) view.findViewById(R.id.station_info_tv)).setText(item.staionInfo);
        ((TextView) view.findViewById(R.id.station_contacts_tv)).setText(item.contacts);
        return view;
    }
}
