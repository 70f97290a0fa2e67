/*
 * Builds a PrefetchResult of user info plus avatar and icon images. It uses the caller's cached
 * MobileInfo when given, or else fetches it with a PrefetchRequest for the login device. The image
 * steps are best-effort, so the result is returned with its info even if loading the avatar or
 * icon fails.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.PrefetchRequest;
import com.netease.mpay.server.request.web.WebRequest;
import com.netease.mpay.server.response.MobileInfo;
import com.netease.mpay.server.response.PrefetchResult;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.store.ImageStore;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class UserInfoTask2 extends BaseTask2 {
    private MobileInfo cachedUserInfo;
    private int avatarWidth;
    private int avatarHeight;

    public UserInfoTask2(Activity activity, String appId, String ticket, MobileInfo cached, int avatarWidth, int avatarHeight, TaskCallback callback) {
        super(activity, appId, ticket, callback);
        this.cachedUserInfo = cached;
        this.avatarWidth = avatarWidth;
        this.avatarHeight = avatarHeight;
        super.init();
    }

    @Override
    protected PrefetchResult buildRequest(TaskSession session) throws ServerException {
        // A non-null cached MobileInfo skips the network request entirely.
        PrefetchResult result = new PrefetchResult(cachedUserInfo != null ? cachedUserInfo :
                (MobileInfo) new ServerCaller(activity, appId, config).request(
                        new PrefetchRequest(appId, session.getDevice().devId)));
        // Any failure while getting the avatar URL or loading images is logged and swallowed.
        // result then keeps its info, and only the images that had already loaded are set on it.
        try {
            final MobileInfo mobileInfo = result.info;
            String avatarUrl = new ServerCaller(activity, appId, config).requestWeb(new WebRequest(appId, mobileInfo.id)).url;
            AccountStorage accountStorage = new AccountStorage(activity, appId);
            ImageStore accountStore = accountStorage.getStore();
            // The avatar URL comes from a WebRequest keyed by the user id, and the image is loaded
            // with avatarWidth for both dimensions.
            result.avatar = accountStore.loadBitmap(avatarUrl, avatarWidth, avatarWidth, false, true);
            // The icon is loaded only when it is not hidden and has a URL. It uses avatarHeight
            // for both dimensions.
            if (!mobileInfo.iconHidden && !TextUtils.isEmpty(mobileInfo.iconUrl)) {
                result.icon = accountStore.loadBitmap(mobileInfo.iconUrl, avatarHeight, avatarHeight, true, true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
}
