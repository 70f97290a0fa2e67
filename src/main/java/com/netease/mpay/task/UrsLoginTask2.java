/*
 * Logs in with a passport account through BaseLoginTask. buildLoginRequest rejects an empty
 * account; otherwise it puts the device id, account, password, captcha and SMS token into one
 * request.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.UrsLoginRequest;

/**
 * Logs in with a passport account: its password, the SMS code sent to a bound mobile, or the
 * token of an SMS the user sent.
 */
public class UrsLoginTask2 extends BaseLoginTask {
    private final String password;
    private final String captcha;
    private final String smsToken;
    private final String account;

    public UrsLoginTask2(Activity activity, String gameId, String config, TaskParams taskParams, String password, String captcha,
                         String smsToken, String account, boolean showProgress, LoginCallback callback) {
        super(activity, gameId, config, taskParams, showProgress, callback);
        this.password = password;
        this.captcha = captcha;
        this.smsToken = smsToken;
        this.account = account;
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext taskContext) throws ServerException {
        // A null or empty account is thrown here as a LoginException with the generic login-failed
        // text, so no request is built or sent.
        if (TextUtils.isEmpty(account)) {
            throw new ServerException.LoginException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        return new UrsLoginRequest(taskContext.userInfo.userId, account, password, captcha, smsToken);
    }
}
