package com.netease.epay.sdk.h5c;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.H5cRoute;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a native controller call to an H5C page: the page's url (from the server's H5C routes,
 * under getUrlMappingKey, else the url given) and the params the page gets (convert). An optional
 * before-action runs first.
 */
public abstract class ControllerUrlMapping {
    protected final String url;
    protected BeforeAction action;

    public interface BeforeAction {
        void execute(Context context, JSONObject parameters, Runnable next);
    }

    public ControllerUrlMapping(String url) {
        this.url = url;
    }

    public abstract JSONObject convert(JSONObject parameters);

    public String getUrlMappingKey() {
        return null;
    }

    public String getH5cUrl(JSONObject parameters) {
        Map<String, String> mapping = getLocalRouteMapping();
        String mapped = getUrlMappingKey() == null ? null : mapping.get(getUrlMappingKey());
        return TextUtils.isEmpty(mapped) ? url : mapped;
    }

    /**
     * The server's H5C routes: key -> page url.
     */
    public Map<String, String> getLocalRouteMapping() {
        Map<String, String> mapping = new HashMap<>();
        if (BaseData.h5cRoutes != null) {
            for (H5cRoute route : BaseData.h5cRoutes) {
                if (route != null && route.key != null) {
                    mapping.put(route.key, route.url);
                }
            }
        }
        return mapping;
    }

    public boolean hasBeforeAction() {
        return action != null;
    }

    public BeforeAction getBeforeAction() {
        return action;
    }
}
