package com.netease.mpay.view.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.ViewUtils;

/**
 * Offers a guest, once logged in, to keep the account for recovery. Other accounts see nothing.
 */
public class GuestRecoveryDialog {
    /** The login type of a guest account. */
    public static final int GUEST_LOGIN_TYPE = 2;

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
     * Shown only for a guest with no bound mobile; returns whether it was.
     */
    public boolean show(String nickname, String avatarUrl) {
        if (loginType != GUEST_LOGIN_TYPE || maskRelatedMobile != null || !ViewUtils.isActivityAlive(activity)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(nickname != null ? nickname : clientUsername)
                .setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__save_guest_photo_confirm))
                .setPositiveButton(ResourceUtils.getString(activity, R.string.netease_mpay__confirm), null)
                .setNegativeButton(ResourceUtils.getString(activity, R.string.netease_mpay__cancel), null)
                .show();
        return true;
    }
}
