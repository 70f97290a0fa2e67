package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LaunchOptions;
import com.netease.mpay.storage.consts.AccountTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's process-wide state: the table of the game's callbacks (only their ids travel in
 * intents) and the entries that start the login pages.
 */
public class AppContext {
    private static volatile AppContext instance;

    public final Callbacks callbacks = new Callbacks();

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * Hears the result of a login page started for a result, in place of the starting page.
     */
    public interface ResultCallback extends ActivityLauncher.ResultCallback {
    }

    /**
     * A login of one account type, and how its page shows.
     */
    public static class LaunchRequest {
        public final int loginType;
        public LaunchOptions.Mode mode = LaunchOptions.Mode.DEFAULT;

        public LaunchRequest(int loginType) {
            this.loginType = loginType;
        }

        public LaunchRequest setOptions(LaunchOptions.Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * The page of the login type: the passport page for passport accounts, else the login
         * page.
         */
        public ActivityLauncher.ActivityTarget getTarget() {
            return loginType == AccountTypes.URS ? ActivityLauncher.ActivityTarget.UrsLoginActivity
                    : ActivityLauncher.ActivityTarget.LoginActivity;
        }
    }

    /**
     * Starts the login page of the request for a result; the result goes to the callback when the
     * starting activity is a host.
     */
    public void launch(Activity activity, AuthCallbackIntentData data, LaunchRequest request, int requestCode, ResultCallback callback) {
        if (callback != null && activity instanceof FrameActivity) {
            ((FrameActivity) activity).setResultCallback(requestCode, callback);
        }
        ActivityLauncher.launch(activity, request.getTarget(), data, null, requestCode);
    }

    /**
     * Objects handed across activities by id. Ids start at 0 and are never reused; -1 means none.
     */
    public static class Callbacks {
        private final Map<Long, Object> table = new HashMap<>();
        private long nextId = 0;

        public synchronized long register(Object callback) {
            long id = nextId++;
            table.put(id, callback);
            return id;
        }

        public synchronized Object get(long id) {
            return table.get(id);
        }
    }
}
