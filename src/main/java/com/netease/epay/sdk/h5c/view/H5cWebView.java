package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * The H5C page's web view: it keeps objects the hybrid handlers share while the page lives.
 */
public class H5cWebView extends WebView {
    private final Map<String, Object> objs = new HashMap<>();
    public H5CWebViewDelegate h5CWebViewDelegate;

    public H5cWebView(Context context) {
        super(context);
    }

    public void registerObj(String key, Object obj) {
        objs.put(key, obj);
    }

    public Object getObj(String key) {
        return objs.get(key);
    }

    public void removeObj(String key) {
        objs.remove(key);
    }
}
