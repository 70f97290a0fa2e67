/*
 * Validates a role map, records the role locally, and, if uploading is enabled and this uid has
 * not already uploaded it, sends it to the server and marks it uploaded. The message field starts
 * as a warning string and is replaced during buildRequest. handleResult then passes it to the
 * listener on both success and error, so the listener sees whatever buildRequest left there.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.RoleUtils;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.RoleUploadRequest;
import com.netease.mpay.server.response.RoleUploadResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.task.core.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传角色信息任务
 */
public class RoleUploadTask extends BaseTask2 {
    public interface RoleUploadListener {
        void onRoleUploaded(RoleUploadResponse response, String message);

        void onRoleUploadError(TaskCallback.TaskErrorCode errorCode, String err, String message);
    }

    /**
     * Shallow copy taken in the constructor, so later changes to the caller's map do not affect
     * the upload.
     */
    private HashMap roleInfo;
    private RoleUploadListener listener;
    private AccountInfo account;
    /**
     * Written on the background request path and read in handleResult. It stays the warning text
     * when validation fails, uploading is disabled, or the request errors.
     */
    private String message;

    public RoleUploadTask(Activity activity,
                          String appId,
                          String gatewayId,
                          AccountInfo account,
                          Map roleInfo,
                          RoleUploadListener listener) {
        super(activity, appId, gatewayId, null);
        this.roleInfo = roleInfo != null ? new HashMap(roleInfo) : null;
        this.listener = listener;
        this.account = account;
        this.message = ResourceUtils.getString(activity, R.string.netease_mpay__warnning);
        super.setBackground();
        super.setSilent();
    }

    @Override
    protected RoleUploadResponse buildRequest(BaseTask2.TaskSession session) throws ServerException {
        // A null map or an empty role_id fails with a ServerError before anything is
        // recorded or sent.
        if (roleInfo == null) {
            throw new ServerException.ServerError(ResourceUtils.getString(activity, R.string.netease_mpay__role_info_empty));
        }
        if (TextUtils.isEmpty((CharSequence) roleInfo.get("role_id"))) {
            throw new ServerException.ServerError(ResourceUtils.getString(activity, R.string.netease_mpay__role_id_empty));
        }

        // The role is recorded locally even when uploading is disabled below.
        RoleUtils.recordRole((String) roleInfo.get("role_id"), (String) roleInfo.get("host_id"));
        if (!session.storage.configStore().getUserConfig().roleUploadEnabled) {
            // With uploading disabled the task succeeds with a null response and the default
            // warning message.
            return null;
        }

        // A role already uploaded for this uid returns a response built from the local map, with
        // no network call.
        if (session.storage.roles().isUploaded(account.uid, roleInfo)) {
            message = ResourceUtils.getString(activity, R.string.netease_mpay__role_upload) + account.displayName;
            return new RoleUploadResponse(roleInfo);
        }
        try {
            RoleUploadResponse response = (RoleUploadResponse) new ServerCaller(activity, appId, config).send(
                    new RoleUploadRequest(account.uid, session.userInfo().sessionToken, session.userInfo().deviceId, account.userName, roleInfo));
            // Marked only after send succeeds, so a failed upload is tried again on the next run.
            session.storage.roles().markUploaded(account.uid, roleInfo);
            message = ResourceUtils.getString(activity, R.string.netease_mpay__role_uploaded) + account.displayName;
            return response;
        } catch (ServerException e) {
            // Server errors are rethrown with code -1 but keep their message. The role is then not
            // marked uploaded.
            throw new ServerException(-1, e.getMessage());
        }
    }

    @Override
    protected void handleResult(final TaskResult result, TaskCallback callback) {
        // The callback argument is unused; results go only to the RoleUploadListener together with
        // the current message.
        super.handleResult(result, new TaskCallback<RoleUploadResponse>() {
            @Override
            public void onSuccess(RoleUploadResponse response) {
                if (listener != null) {
                    listener.onRoleUploaded(response, message);
                }
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode errorCode, String err) {
                if (listener != null) {
                    listener.onRoleUploadError(errorCode, err, message);
                }
            }
        });
    }
}
