/*
 * Holds an optional finished Notification and an optional Builder; Build returns the first one
 * present, in that order, and otherwise builds the caller's default builder.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Notification;
import android.content.Context;

public class NotificationBuilderImpl {

    final Notification mNotification;
    final Notification.Builder mBuilder;

    public NotificationBuilderImpl(Notification notification, Notification.Builder builder) {
        this.mNotification = notification;
        this.mBuilder = builder;
    }

    /**
     * defBuilder is touched only when both held values are null.
     */
    public Notification Build(Context context, Notification.Builder defBuilder) {
        if (mNotification != null) {
            return mNotification;
        }
        if (mBuilder != null) {
            return mBuilder.build();
        }
        return defBuilder.build();
    }
}
