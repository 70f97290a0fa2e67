package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AppContext;
import com.netease.mpay.task.LinkType;

/**
 * A web page to open: its mode, and the address, link name or entry it shows. The callback hears
 * the page's result code and message.
 */
public class LinkIntentBuilder extends IntentData {

    public interface LinkCallback {
        void onResult(int code, String message);

        /** The page was shown and has nothing to report yet (message empty), or reports a message. */
        default void onResult(String message) {
            onResult(0, message);
        }

        /** The page's check passed, with what it reports. */
        default void onSuccess(String result) {
            onResult(0, result);
        }
    }

    public final LinkType.WebLinkMode mode;
    public String url;
    public String linkName;
    public String entryId;
    public LinkCallback callback;
    /** The token of the account the page is for. */
    public String token;

    public LinkIntentBuilder(CommonData data, LinkType.WebLinkMode mode) {
        super(data);
        this.mode = mode;
    }

    public LinkIntentBuilder(Intent intent) {
        super(intent);
        this.mode = LinkType.WebLinkMode.values()[Math.max(0, getInt(intent, IntentKey.LINK_MODE))];
        this.url = getString(intent, IntentKey.LINK_URL);
        this.linkName = getString(intent, IntentKey.LINK_NAME);
        this.entryId = getString(intent, IntentKey.ENTRY_ID);
        this.token = getString(intent, IntentKey.TOKEN);
        long id = getLong(intent, IntentKey.AUTH_CALLBACK_ID);
        this.callback = id == -1 ? null : (LinkCallback) AppContext.getInstance().callbacks.get(id);
    }

    public LinkIntentBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public LinkIntentBuilder setLinkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public LinkIntentBuilder setEntryId(String entryId) {
        this.entryId = entryId;
        return this;
    }

    public LinkIntentBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public LinkIntentBuilder setCallback(LinkCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putInt(bundle, IntentKey.LINK_MODE, mode.ordinal());
        putString(bundle, IntentKey.LINK_URL, url);
        putString(bundle, IntentKey.LINK_NAME, linkName);
        putString(bundle, IntentKey.ENTRY_ID, entryId);
        putString(bundle, IntentKey.TOKEN, token);
        if (callback != null) {
            putLong(bundle, IntentKey.AUTH_CALLBACK_ID, AppContext.getInstance().callbacks.register(callback));
        }
    }
}
