package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a page hands back to the page (or game) that started it. The code is the activity result
 * code; the fields travel in the result intent's extras and fromBundle rebuilds the right type.
 */
public abstract class IntentResult {
    public static final int CODE_DEFAULT = 1000;
    public static final int CODE_REFRESH = 1001;
    public static final int CODE_LOGIN = 1002;
    public static final int CODE_CANCEL = 1003;
    public static final int CODE_MESSAGE = 1004;
    public static final int CODE_SIGN = 1011;
    public static final int CODE_CHANNEL = 1012;

    public final int code;
    private IntentResult attached;

    protected IntentResult(int code) {
        this.code = code;
    }

    abstract void writeToBundle(Bundle bundle);

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        writeToBundle(bundle);
        return bundle;
    }

    /**
     * Hands the delivery over to the given result: this one is then no longer sent, the attached
     * one is sent once its owner is done with it.
     */
    public void attach(IntentResult result) {
        this.attached = result;
    }

    /**
     * Sets this as the activity's result and closes it, unless a result is attached.
     */
    public void sendTo(Activity activity) {
        if (attached != null) {
            return;
        }
        activity.setResult(code, new Intent().putExtras(toBundle()));
        activity.finish();
    }

    /**
     * The result a page sent back, or null when the code is none of the library's.
     */
    public static IntentResult fromBundle(int code, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        switch (code) {
            case CODE_DEFAULT:
                return new DefaultResult();
            case CODE_REFRESH:
                return new RefreshResult();
            case CODE_LOGIN:
                return new LoginResult(intent);
            case CODE_CANCEL:
                return new CancelResult();
            case CODE_MESSAGE:
                return new MessageResult(intent);
            case CODE_SIGN:
                return new SignResult(intent);
            case CODE_CHANNEL:
                return new ChannelResultData(intent);
            default:
                return null;
        }
    }
}
