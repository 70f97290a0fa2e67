/*
 * Builds a BaseAdapter over the caller's list and attaches it to the view in the constructor, so
 * nothing else needs to be called. The list is read on every call and not copied, so the rows
 * follow whatever it holds when the view asks. Each row is shown by getView, and the binder fills
 * it for its item and position.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list's adapter: rows from a layout, each bound to its item by the binder; the adapter is set
 * on the list view.
 */
public class BaseListAdapter {
    public interface ItemBinder {
        void bindView(View row, Object item, int position);
    }

    private final BaseAdapter adapter;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public BaseListAdapter(final Activity activity, AdapterView view, final List items, final int layout, final ItemBinder binder) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position is used as the id, so an item's id changes when it moves in the
                // list.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is rebound rather than inflated again, so the binder must set
                // every field it uses. Inflating against the parent without attaching lets the
                // layout's params apply.
                View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
                binder.bindView(row, items.get(position), position);
                return row;
            }
        };
        view.setAdapter(adapter);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }
}
