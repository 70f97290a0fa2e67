/*
 * Adds nothing to BaseListAdapter: the constructor passes its arguments through, so rows are built
 * and bound as in the base.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.widget.AdapterView;

import java.util.List;

/**
 * The mailbox's rows: one per game message.
 */
public class MessageListAdapter extends BaseListAdapter {
    @SuppressWarnings("rawtypes")
    public MessageListAdapter(Activity activity, AdapterView view, List messages, int layout, ItemBinder binder) {
        super(activity, view, messages, layout, binder);
    }
}
