package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;

/**
 * Before a deposit: the account must still be logged in here (its token kept); else the deposit
 * ends as a logout.
 */
public class DepositTask {
    public interface DepositCallback {
        void onContinue();

        void onLogout();
    }

    private final Activity activity;
    private final String gameId;
    private final String uid;
    private final DepositCallback callback;

    public DepositTask(Activity activity, String config, String gameId, String uid, DepositCallback callback, AccountInfo account, int scene) {
        this.activity = activity;
        this.gameId = gameId;
        this.uid = uid;
        this.callback = callback;
    }

    public void execute() {
        AccountInfo stored = new AccountStorage(activity, gameId).accountStore().getAccount(uid);
        if (stored == null || stored.token == null) {
            callback.onLogout();
        } else {
            callback.onContinue();
        }
    }
}
