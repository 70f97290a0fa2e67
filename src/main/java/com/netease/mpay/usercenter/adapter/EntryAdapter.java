/*
 * Wraps an EntryList in a BaseAdapter. create returns an adapter whose count, items and ids follow
 * entryList.items by position, and whose getView builds or reuses a centered TextView for each
 * entry. The StateRecord decides, by entry id, whether a cell is marked new with a bullet and a
 * different text color. A click passes that entry straight to the listener.
 */
package com.netease.mpay.usercenter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.mpay.storage.module.EntryList;
import com.netease.mpay.storage.module.StateRecord;

/**
 * The user center's entry grid: one cell per entry with its title (a new entry is marked), a
 * click hands the entry to the listener.
 */
public class EntryAdapter {
    public interface EntryClickListener {
        void onEntryClick(EntryList.EntryItem entryItem);
    }

    private final Activity activity;
    private final String gameId;
    private final String uid;
    private final EntryList entryList;
    private final StateRecord record;
    private final int column;
    private final EntryClickListener listener;

    public EntryAdapter(Activity activity, String gameId, String uid, EntryList entryList, StateRecord record, int column, EntryClickListener listener) {
        this.activity = activity;
        this.gameId = gameId;
        this.uid = uid;
        this.entryList = entryList;
        this.record = record;
        this.column = column;
        this.listener = listener;
    }

    public ListAdapter create() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return entryList.items.size();
            }

            @Override
            public Object getItem(int position) {
                return entryList.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids do not stay with an entry if the list
                // changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final EntryList.EntryItem item = entryList.items.get(position);
                // A recycled view is reused only if it is a TextView. Every property below is set
                // again, so nothing carries over from the cell's previous entry.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                // A null record means no entry is marked new.
                boolean isNew = record != null && record.isNew(item.id);
                cell.setText(isNew ? item.name + " \u2022" : item.name);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight(96);
                cell.setTextColor(isNew ? Color.rgb(0xD8, 0x43, 0x15) : Color.rgb(0x22, 0x22, 0x22));
                cell.setTag(item.id);
                // A fresh listener is set on each bind, so a recycled cell reports its current
                // item rather than an old one.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEntryClick(item);
                    }
                });
                return cell;
            }
        };
    }
}
