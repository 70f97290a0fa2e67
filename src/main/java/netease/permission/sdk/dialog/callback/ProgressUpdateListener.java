package netease.permission.sdk.dialog.callback;

import android.os.Handler;

/**
 * Progress pushed to a progress dialog.
 */
public interface ProgressUpdateListener extends Handler.Callback {
    void begin();

    void update(int progress);

    void update(int progress, int total, int current);
}
