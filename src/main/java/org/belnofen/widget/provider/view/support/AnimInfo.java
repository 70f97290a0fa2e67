/*
 * Reads the animation settings of a widget element. The animated image and text views use
 * getDuration as their flipper's interval.
 */
package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;

/**
 * The first animation of an element: its type and its duration in ms (1000 when absent or not positive).
 */
public class AnimInfo {
    private final String type;
    private final int duration;

    private AnimInfo(String type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    public static AnimInfo getAnim(Provider provider, JSONObject element) {
        JSONArray animations = element.getJSONArray("animations");
        // A missing or empty animations list becomes an empty object, which gives a null type and
        // a duration of 1000.
        JSONObject animation = animations == null || animations.isEmpty() ? new JSONObject() : animations.getJSONObject(0);
        Integer duration = animation.getInteger("duration");
        // For example, a duration of 0 or -5 becomes 1000, while 300 stays 300.
        return new AnimInfo(animation.getString("type"), duration == null || duration <= 0 ? 1000 : duration);
    }

    public String getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }
}
