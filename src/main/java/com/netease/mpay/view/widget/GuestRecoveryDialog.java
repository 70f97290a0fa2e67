package com.netease.mpay.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.AccountTypes;
import com.netease.mpay.storage.module.SessionRecord;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.base.StoreImage;
import com.netease.mpay.widget.ViewUtils;

/**
 * Offers a guest, once logged in, to keep the account for recovery: confirming keeps the guest's
 * photo (a generated avatar under its uid) and the offer is not made again. Other accounts see
 * nothing.
 */
public class GuestRecoveryDialog {
    private final Activity activity;
    private final String gameId;
    private final String uid;
    private final String clientUsername;
    private final int loginType;
    private final String maskRelatedMobile;
    private final String config;

    public GuestRecoveryDialog(Activity activity, String gameId, String uid, String clientUsername, int loginType, String maskRelatedMobile, String config) {
        this.activity = activity;
        this.gameId = gameId;
        this.uid = uid;
        this.clientUsername = clientUsername;
        this.loginType = loginType;
        this.maskRelatedMobile = maskRelatedMobile;
        this.config = config;
    }

    /**
     * Shown only for a guest with no bound mobile that has not kept its photo; returns whether it
     * was.
     */
    public boolean show(String nickname, String avatarUrl) {
        final AccountStore store = new AccountStorage(activity, gameId).recordStore();
        if (loginType != AccountTypes.GUEST || maskRelatedMobile != null || store.sessionRecord().reminded
                || !ViewUtils.isActivityAlive(activity)) {
            return false;
        }
        final String name = nickname != null ? nickname : clientUsername;
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__save_guest_photo_confirm))
                .setPositiveButton(ResourceUtils.getString(activity, R.string.netease_mpay__confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store.saveImage(uid, new StoreImage(AvatarUtils.get(activity).createAvatar(name), name), true);
                        SessionRecord record = store.sessionRecord();
                        record.reminded = true;
                        store.saveRecord(record);
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, R.string.netease_mpay__cancel), null)
                .show();
        return true;
    }
}
