/*
 * A pair of callbacks reporting whether a widget of the given app id and size was added, with a
 * result code and message.
 */
package org.belnofen.widget.callback;

import android.content.Context;

/**
 * The outcome of WidgetApi.addWidget2DesktopWithRes.
 */
public interface AddWidgetCallback {
    void onSuccess(Context context, String appId, String size, int resultCode, String resultMsg);

    void onFail(Context context, String appId, String size, int resultCode, String resultMsg);
}
