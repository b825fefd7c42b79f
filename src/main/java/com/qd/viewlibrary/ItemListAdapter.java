/*
 * Keeps items in an ArrayList and serves them to a ListView through BaseAdapter. getView inflates
 * rowLayout only when no recycled view is passed in, then hands the view, its position and its
 * item to the subclass's bind.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one item type in one row layout, with the list operations the screens call; a subclass
 * fills a row's views.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final int rowLayout;
    private final List<T> items = new ArrayList<>();

    protected ItemListAdapter(Context context, int rowLayout) {
        this.context = context;
        this.rowLayout = rowLayout;
    }

    /**
     * Neither this nor add calls notifyDataSetChanged, so a list already on screen shows the
     * change only after the caller notifies it.
     */
    public void clearAll() {
        items.clear();
    }

    public void add(T item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are cleared or re-added in another
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating against parent without attaching gives the row the parent's layout params;
            // the ListView adds the row itself.
            view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        // bind also runs on recycled views, so it must set every view state a row can show, or the
        // old row's values stay.
        bind(view, position, getItem(position));
        return view;
    }

    protected abstract void bind(View view, int position, T item);
}
