/*
 * Restores a guest account by finding its stored key id and logging in with it. startRecovery
 * first checks support, then asks for a storage permission. Once the permission is granted, the
 * key id from the guest info is used directly if present. Otherwise a backup media entry is looked
 * up, its URI permission is checked, and the backup key id is used. The shared PendingLoginTask
 * reports success or -5; the other paths report -1 (unsupported), -2 (permission refused) or -6
 * (no guest data).
 */
package com.netease.mpay.login.restore;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger;
import com.netease.mpay.MpayCallbacks;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionDialogs;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.store.GuestStore;
import com.netease.mpay.storage.store.base.StorageStatus;
import com.netease.mpay.storage.store.base.media.MediaBackup;
import com.netease.mpay.task.PendingLoginTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class GuestRecoveryProcess {

    private final Activity activity;
    private final String userName;
    private final String gameId;
    private final MpayConfig config;
    private final PendingLoginTask loginTask;
    private final AccountStorage storage;
    private final boolean supported;
    private final RestoreCallback callback;

    public GuestRecoveryProcess(Activity activity, String userName, String gameId, MpayConfig config, RestoreCallback callback) {
        this.activity = activity;
        this.userName = userName;
        this.gameId = gameId;
        this.config = config;
        this.callback = callback;
        this.storage =  new AccountStorage(activity, userName);
        // Read once here from the avatar loader's mode 2 flag; startRecovery checks it before
        // anything else.
        this.supported = AvatarLoader.get(activity, userName).forType(2).enabled;
        // Built once and reused by both recovery paths; withKid supplies the key id before each
        // execute. Every login failure becomes code -5, and only the message is kept.
        loginTask = new PendingLoginTask(activity, userName, gameId, new Tasks.TaskCallback() {
            @Override
            public void onVerifySuccess(String userId, LoginResponse2 response) {
                Logger.d("GuestRecoveryProcess: onSuccess: " + userId + " " + response);
                callback.onSuccess(userId, response);
            }

            @Override
            public void onLoginFailure(TaskCallback.TaskErrorCode errCode, String errMsg) {
                Logger.d("GuestRecoveryProcess: onFailure: " + errCode + " " + errMsg);
                callback.onFailure(-5, errMsg);
            }
        });
    }

    private void recoverWithStoredPermission() {
        // Fails with -6 before any lookup when shared storage is restricted or unavailable.
        if (StorageStatus.isRestricted() || !StorageStatus.isAvailable()) {
            callback.onFailure(-6, "未找到游客数据");
            return;
        }
        GuestStore guestStore = new GuestStore(activity, userName, 0L);
        MediaBackup.MediaEntry saveImageFile = guestStore.query((String) null);
        // A missing entry, or an entry without a URI, is reported the same way as having no guest
        // data (-6).
        if (saveImageFile != null && saveImageFile.uri != null) {
            PermissionUtils.checkUriPermission(activity, userName, gameId, config, saveImageFile.uri, new PermissionDialogs.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        Logger.d("GuestRecoveryProcess: guestRecovery: get guest permission2");
                        // Reads the backup key id, while requestPermissionAndRecover reads the
                        // primary key id.
                        String kid = storage.getGuestInfo().getBackupKid();
                        if (!TextUtils.isEmpty(kid)) {
                            loginTask.setUsername(kid).execute();
                        } else {
                            callback.onFailure(-6, "未找到游客数据");
                        }
                    } else {
                        Logger.d("GuestRecoveryProcess: guestRecovery: no guest permission2");
                        callback.onFailure(-2, "权限拒绝2");
                    }
                }
            });
        } else {
            callback.onFailure(-6, "未找到游客数据");
        }
    }

    private void requestPermissionAndRecover() {
        // Requests a single permission item whose type depends on the activity, with a tip string
        // and a reject-warning string; a refusal reports -2.
        PermissionUtils.requestPermissions(activity, userName, gameId, config, new ArrayList<PermissionUtils.PermissionItem>() {{
            add(new PermissionUtils.PermissionItem(
                    PermissionUtils.PermissionType.get(activity),
                    R.string.netease_mpay__guest_recovery_permission_tips,
                    R.string.netease_mpay__guest_recovery_permission_reject_warning,
                    4,
                    true
            ));
        }}, true, new MpayCallbacks.PermissionListener() {
            @Override
            public void onFailure(String reason) {
                Logger.d("GuestRecoveryProcess: guestRecovery: no guest permission1");
                callback.onFailure(-2, "权限拒绝1");
            }

            @Override
            public void onSuccess() {
                Logger.d("GuestRecoveryProcess: guestRecovery: get guest permission1");
                // The primary key id is tried first. Only when it is empty does recovery fall back
                // to the backup media path, which asks for URI permission as well.
                String kid = storage.getGuestInfo().getKid();
                if (!TextUtils.isEmpty(kid)) {
                    loginTask.setUsername(kid).execute();
                } else {
                    recoverWithStoredPermission();
                }
            }
        });
    }

    public void startRecovery() {
        // An unsupported setup fails at once with -1 and a localized message, before any
        // permission prompt.
        if (!supported) {
            callback.onFailure(-1, ResourceUtils.getString(activity, R.string.netease_mpay__guest_recovery_not_support));
            return;
        }
        requestPermissionAndRecover();
    }
}
