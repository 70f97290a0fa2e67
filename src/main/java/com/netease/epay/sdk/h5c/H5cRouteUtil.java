package com.netease.epay.sdk.h5c;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.H5cRoute;

/**
 * The H5C page of a scene, from the server's H5C routes.
 */
public class H5cRouteUtil {

    /**
     * The page url of the scene, or null when the routes name none.
     */
    public static String getH5cUrl(Context context, String scene) {
        if (BaseData.h5cRoutes == null || scene == null) {
            return null;
        }
        for (H5cRoute route : BaseData.h5cRoutes) {
            if (route != null && scene.equals(route.key)) {
                return route.url;
            }
        }
        return null;
    }
}
