package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open activities, in the order they were created; SdkActivity adds and removes itself.
 */
public class FrameworkActivityManager {
    private static final FrameworkActivityManager instance = new FrameworkActivityManager();
    private final List<Activity> activities = new ArrayList<>();
    /** Activities kept open when the SDK's pages close (a settings screen under its flows). */
    private final List<Activity> tempKeep = new ArrayList<>();

    public static FrameworkActivityManager getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public interface Filter {
        boolean accept(Activity activity);
    }

    /**
     * The latest open activity the filter accepts, or null.
     */
    public synchronized Activity findFirstTop(Filter filter) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (filter.accept(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    public synchronized boolean isExistTargetClass(Class<?> target) {
        for (Activity activity : activities) {
            if (target.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes the latest activity of the class and every activity above it.
     */
    public void popAndFinishAboveTargetClass(Class<?> target) {
        List<Activity> above = new ArrayList<>();
        synchronized (this) {
            int index = activities.size() - 1;
            while (index >= 0 && !target.isInstance(activities.get(index))) {
                index--;
            }
            for (int i = activities.size() - 1; index >= 0 && i >= index; i--) {
                Activity activity = activities.remove(i);
                above.add(activity);
                if (target.isInstance(activity)) {
                    break;
                }
            }
        }
        finish(above);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void setTempKeepActivityClass(Activity activity) {
        tempKeep.add(activity);
    }

    public synchronized void removeTempKeepActivityClass(Activity activity) {
        tempKeep.remove(activity);
    }

    /**
     * Finishes every open SDK activity but the kept ones.
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activities);
            copy.removeAll(tempKeep);
            activities.retainAll(tempKeep);
        }
        finish(copy);
    }

    /**
     * Finishes every open SDK activity but the one given (which may be null).
     */
    public void popAndFinishAllActivityExceptOne(Activity keep) {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activities);
            activities.clear();
            if (keep != null && copy.remove(keep)) {
                activities.add(keep);
            }
        }
        finish(copy);
    }

    private static void finish(List<Activity> list) {
        for (Activity activity : list) {
            LogicUtil.finishActivity(activity);
        }
    }
}
