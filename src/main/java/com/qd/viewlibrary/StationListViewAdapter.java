/*
 * Fills each item_station row from a StationItem. stationStatus picks a badge string and a
 * background colour, and then the address and the contacts go into their own text views. Inflation
 * and row reuse come from ItemListAdapter.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qd.data.StationItem;
import com.qd.jhcustomer.R;

/**
 * Stops of a waybill: a badge (装 first, 经 middle, 卸 last, 装卸 the only stop), the address and
 * the contacts.
 */
public class StationListViewAdapter extends ItemListAdapter<StationItem> {

    public StationListViewAdapter(Context context) {
        super(context, R.layout.item_station);
    }

    @Override
    protected void bind(View view, int position, StationItem item) {
        int text;
        int color;
        // Status 2 picks the load text, 1 the pass text, and 3 the single-stop text with the load
        // colour. Any other value, zero included, falls to the unload pair.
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
        // The colour resource is first resolved to an ARGB value, because setBackgroundColor takes
        // a colour, not a resource id.
        status.setBackgroundColor(context.getColor(color));
        ((TextView) view.findViewById(R.id.station_info_tv)).setText(item.staionInfo);
        ((TextView) view.findViewById(R.id.station_contacts_tv)).setText(item.contacts);
    }
}
