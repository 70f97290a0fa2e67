/*
 * Replays a DeepLinkInfo handed over at construction instead of fetching a new one, and feeds it
 * into the shared ticket login flow. If DeepLinkInfo.isValid rejects the stored value, the login
 * fails with a LoginException carrying the localized login-failed string, and no request is built.
 */
package com.netease.mpay.task.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.deeplink.DeepLinkInfo;
import com.netease.mpay.server.ServerException;

public class CachedDeepLinkLoginTask extends DeepLinkLoginTask {
    private final DeepLinkInfo deepLink2;

    public CachedDeepLinkLoginTask(Activity activity,
                                   String appId,
                                   String appKey, DeepLinkInfo deepLink,
                                   TaskCallback callback) {
        super(activity, appId, appKey, new TaskParams(), true, callback);
        this.deepLink2 = deepLink;
    }

    @Override
    protected DeepLinkInfo fetchDeepLinkInfo(TaskContext context) throws ServerException.LoginException {
        if (!DeepLinkInfo.isValid(deepLink2)) {
            throw new ServerException.LoginException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        return deepLink2;
    }
}
