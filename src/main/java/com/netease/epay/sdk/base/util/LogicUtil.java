package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogicUtil {
    private static final Pattern PHONE = Pattern.compile("400-?\\d{3}-?\\d{4}|0\\d{2,3}-\\d{7,8}|1\\d{10}");

    public static void jsonPut(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0001");
        }
    }

    /**
     * Puts every entry of from into to.
     */
    public static void jsonPutAll(JSONObject to, JSONObject from) {
        if (to == null || from == null) {
            return;
        }
        java.util.Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            jsonPut(to, key, from.opt(key));
        }
    }

    /**
     * A shallow copy of the object (an empty one for null).
     */
    public static JSONObject cloneJsonObject(JSONObject json) {
        JSONObject copy = new JSONObject();
        jsonPutAll(copy, json);
        return copy;
    }

    /**
     * Forgets what the last pay cached.
     */
    public static void resetCacheData() {
        BaseData.resetCacheData();
    }

    /**
     * The string of the resource through the current SDK page; empty when no page is open.
     */
    public static String getStringByRes(int resId, Object... args) {
        Context context = FrameworkActivityManager.getInstance().currentActivity();
        if (context == null) {
            return "";
        }
        try {
            return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
        } catch (Exception e) {
            return "";
        }
    }

    public static void showFragmentInActivity(Fragment page, FragmentActivity activity) {
        if (!(page instanceof DialogFragment)) {
            return;
        }
        DialogFragment fragment = (DialogFragment) page;
        // A page of a dialog activity (a pay step, a full-screen chooser) takes the activity's content.
        if (activity instanceof FragmentDialogActivity && fragment instanceof SdkFragment
                && (fragment instanceof IPayDialogFragment || fragment instanceof IFullScreenDialogFragment)) {
            ((FragmentDialogActivity) activity).showContentFragment((SdkFragment) fragment, false);
            return;
        }
        showFragmentWithConfig(fragment, fragment.getClass().getSimpleName(), activity, true, true);
    }

    /**
     * Shows the dialog fragment under the tag, above the dialogs already shown.
     */
    public static void showFragmentKeepAll(DialogFragment fragment, String tag, FragmentActivity activity) {
        showFragmentWithConfig(fragment, tag, activity, false, true);
    }

    /**
     * Shows the dialog fragment under the tag. With dismissOthers the other dialogs of the page
     * (not the loading one) go first.
     */
    public static void showFragmentWithConfig(DialogFragment fragment, String tag, FragmentActivity activity,
                                              boolean dismissOthers, boolean allowStateLoss) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (dismissOthers) {
            for (Fragment other : manager.getFragments()) {
                if (other != fragment && other instanceof DialogFragment && !(other instanceof LoadingFragment)) {
                    ((DialogFragment) other).dismissAllowingStateLoss();
                }
            }
        }
        FragmentTransaction transaction = manager.beginTransaction().add(fragment, tag);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * The first phone number in the text, or null.
     */
    public static String catchPhoneNum(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = PHONE.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    public static void showSoftInput(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            showSoftInput(activity.getCurrentFocus(), false);
        }
    }

    /**
     * Whether the code path of this name is switched on (the default) in the SDK's preferences.
     */
    public static boolean canExecuteCodeByName(String name, Context context) {
        return context != null && SharedPreferencesUtil.readBoolean(context, name, true);
    }

    public static BigDecimal getBigDecimalFromString(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * The url with the parameter added to its query (a null value adds nothing).
     */
    public static String addUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || value == null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * The query parameters of a url.
     */
    public static Map<String, String> tearApart(String url) {
        Map<String, String> map = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                map.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0002");
        }
        return map;
    }

    public static String convertTimestampToTime(long timestamp) {
        if (timestamp <= 0) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timestamp));
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Gives up the running businesses, as when the SDK's data is lost.
     */
    public static void finishPay() {
        ControllerRouter.destroyAll();
    }

    /**
     * A phone number with its middle four digits hidden: 138****5678.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void showSmsMobile(TextView textView, String text) {
        if (textView != null) {
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * The device has fingerprint hardware with an enrolled finger (Android M and later).
     */
    public static boolean isSupportFingerPrint(Context context) {
        if (context == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return false;
        }
        android.hardware.fingerprint.FingerprintManager manager = context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * -1 when fingerprint pay may not be offered, else 0.
     */
    public static int isShowOpenFinger(boolean isCanShow, Context context) {
        return isCanShow && isSupportFingerPrint(context) ? 0 : -1;
    }

    /**
     * The object's fields as JSON (through Gson), or null when it cannot be written.
     */
    public static JSONObject obj2JSONObject(Object obj) {
        try {
            return obj == null ? null : new JSONObject(SdkGson.getGson().toJson(obj));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Dismisses every dialog fragment the activity shows.
     */
    public static void clearAllFragments(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The factor the short password is encoded with for the session of the bus.
     */
    public static String getFactor(com.netease.epay.sdk.base.model.CustomerDataBus bus) {
        return bus == null ? "" : DigestUtil.getAesKey(bus);
    }
}
