/*
 * Sends each request through one shared OkHttp client and hands the outcome to an INetCallback on
 * the UI thread. startRequest prepares the params, lets the callback add its risk params, shows an
 * optional LoadingFragment, adds the cookie and encodes the body. The asynchronous answer is
 * decoded, passed through the optional global parse hook, and given to deliver, which dismisses
 * the loading and calls handle. handle maps transport errors to local codes and parses success
 * bodies into the callback's type. The same route is taken by an encode failure, a network failure
 * and a decode failure.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the wallet server: POST urlPrefix + url, the body signed and encoded by
 * Base64DataConverter. The answer reaches the callback on the main thread: success with the body
 * parsed into the callback's type, else parseFailureBySelf, onSuggestionError, onUnhandledFail in
 * turn until one takes it.
 */
public class HttpClient {
    /**
     * Built lazily by client() and shared by every request.
     */
    private static OkHttpClient client;
    /**
     * Applied to every decoded answer body. When it is null, bodies stay as they are.
     */
    private static IParseCallback parseCallback;

    public static void setParseCallback(IParseCallback callback) {
        parseCallback = callback;
    }

    /**
     * Synchronized so that two first requests on different threads cannot build two clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(15, TimeUnit.SECONDS).build();
        }
        return client;
    }

    public static void startRequest(String url, IParamsCallback paramsCallback, boolean isMustCookie,
                                    FragmentActivity activity, INetCallback callback) {
        // The params callback is asked for its body at call time, and the loading is shown.
        startRequest(url, paramsCallback.getJsonObject(), isMustCookie, activity, callback, true);
    }

    public static void startRequest(String url, JSONObject params, boolean isMustCookie,
                                    FragmentActivity activity, INetCallback callback) {
        startRequest(url, params, isMustCookie, activity, callback, true);
    }

    /**
     * @param isMustCookie the request carries the session's epay cookie
     * @param showLoading  a LoadingFragment covers the activity until the answer arrives
     */
    public static void startRequest(final String url, JSONObject params, boolean isMustCookie,
                                    final FragmentActivity activity, final INetCallback callback, boolean showLoading) {
        // A null params becomes an empty object, so updateRiskParam and the converter always get
        // one.
        if (params == null) {
            params = new JSONObject();
        }
        if (callback != null) {
            // The callback may return a different object. The returned one is what gets encoded
            // and tagged.
            params = callback.updateRiskParam(activity, params);
        }
        // No loading is made when it is not asked for, when there is no activity or when the
        // activity is finishing. In those cases deliver has nothing to dismiss.
        final LoadingFragment loading = showLoading && activity != null && !activity.isFinishing() ? LoadingFragment.newInstance(url, 0) : null;
        if (loading != null) {
            loading.show(activity);
        }
        Request.Builder builder = new Request.Builder().url(SdkConfig.getUrlPrefix() + url).tag(new EpayNetRequest(url, params));
        CustomerDataBus bus = ControllerRouter.getTopBus();
        if (isMustCookie && !TextUtils.isEmpty(bus.epayCookie)) {
            builder.header("Cookie", bus.epayCookie);
        }
        // If the body cannot be encoded, the request is never sent. The error goes straight to
        // deliver, which still dismisses the loading.
        try {
            builder.post(Base64DataConverter.convertRequest(url, params));
        } catch (IOException e) {
            deliver(url, activity, callback, loading, null, e);
            return;
        }
        LogUtil.dMax("==================Request==================", "url:" + url + "\n body:" + params);
        // Both outcomes of the asynchronous call go through deliver, so callback work never runs
        // on OkHttp's thread.
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(url, activity, callback, loading, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A decode failure is treated like a network failure.
                    body = Base64DataConverter.convert(url, response);
                } catch (IOException e) {
                    deliver(url, activity, callback, loading, null, e);
                    return;
                }
                // A non-null result from the hook replaces the body. A null result keeps the body
                // as it is.
                if (parseCallback != null) {
                    String parsed = parseCallback.parse(url, body);
                    if (parsed != null) {
                        body = parsed;
                    }
                }
                deliver(url, activity, callback, loading, body, null);
            }
        });
    }

    private static void deliver(final String url, final FragmentActivity activity, final INetCallback callback,
                                final LoadingFragment loading, final String body, final IOException error) {
        // The fragment dismiss and the callback touch views, so they run on the UI thread.
        UIDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismissAllowingStateLoss();
                }
                if (callback != null) {
                    handle(url, activity, callback, body, error);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void handle(String url, FragmentActivity activity, INetCallback callback, String body, IOException error) {
        // Called before any outcome, so the caller can stop waiting whatever follows.
        callback.onResponseArrived();
        NewBaseResponse response;
        if (error != null) {
            LogUtil.e("request failed " + url, error);
            // An error whose message starts with "FC0004" is reported as bad server data. Any
            // other error becomes FC0001, a network failure.
            response = error.getMessage() != null && error.getMessage().startsWith("FC0004")
                    ? new NewBaseResponse("FC0004", "服务器返回数据有误")
                    : new NewBaseResponse("FC0001", "网络连接失败，请稍后重试");
        } else {
            // Gson gives null for empty text, and that null becomes FC0004.
            response = SdkGson.getGson().fromJson(body, NewBaseResponse.class);
            if (response == null) {
                response = new NewBaseResponse("FC0004", "服务器返回数据有误");
            }
        }
        if (response.isSuccess()) {
            Object result;
            // A success whose body cannot be parsed into the callback's type is downgraded to
            // FC0004. It then takes the failure path instead of reaching success.
            try {
                result = parse(callback, body);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0142_P");
                response = new NewBaseResponse("FC0004", "服务器返回数据有误");
                result = null;
            }
            if (response.isSuccess()) {
                callback.success(activity, result);
                return;
            }
        }
        // Failures that have a body get it parsed into the callback's type, so failure handlers
        // can read its extra fields. A parse error here is only logged.
        if (body != null && response.result == null) {
            try {
                response.result = parse(callback, body);
            } catch (Exception e) {
                LogUtil.e("unreadable failure body " + url, e);
            }
        }
        if (callback.parseFailureBySelf(response)) {
            return;
        }
        // onSuggestionError receives a null title and no bank logo.
        if (callback.onSuggestionError(activity, null, response, false)) {
            return;
        }
        callback.onUnhandledFail(activity, response);
    }

    /**
     * The body as the callback wants it: its own onBodyJson, else its targetResponseClass or type
     * argument parsed by Gson; a callback without a type gets the JSONObject.
     */
    private static Object parse(INetCallback callback, String body) throws JSONException {
        // A non-null result from onBodyJson wins. Otherwise an anonymous NetCallback<SdkDmConfigs>
        // gets its body parsed by Gson into SdkDmConfigs.
        Object own = callback.onBodyJson(body);
        if (own != null) {
            return own;
        }
        Type type = callback.targetResponseClass();
        if (type == null) {
            type = typeArgument(callback.getClass());
        }
        // When no type is found, or the type is Object or JSONObject, the result is a raw
        // JSONObject. Text that is not a JSON object throws JSONException here.
        if (type == null || type == Object.class || type == JSONObject.class) {
            return new JSONObject(body);
        }
        return SdkGson.getGson().fromJson(body, type);
    }

    private static Type typeArgument(Class<?> cls) {
        // Walks up the superclasses to the first parameterized one and takes its first type
        // argument. A type variable or wildcard there yields null, which falls back to JSONObject.
        while (cls != null && cls != Object.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return arg instanceof Class || arg instanceof ParameterizedType ? arg : null;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
