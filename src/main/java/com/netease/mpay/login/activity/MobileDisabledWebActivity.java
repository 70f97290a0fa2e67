/*
 * Hosts a web page for a disabled-mobile flow. onCreate runs a MOBILE_DISABLED_VERIFY link, and
 * when the page requests face detection, onGLFaceDetect parses the data and starts
 * RealNameVerifier. A successful face check reports its string to params.callback and closes the
 * window. A failed check, or one that completes without success, falls back to initLink, which
 * fetches a MOBILE_DISABLED_FACE_FAILED link and loads its URL into the same web view. linkLoaded
 * records that the callback has been answered, and initialized keeps the fallback URL from loading
 * twice.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.LinkIntentBuilder;
import com.netease.mpay.intent.LoginExpiredResult;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.realname.RealNameVerifier;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

public class MobileDisabledWebActivity extends BaseWebViewActivity<LinkIntentBuilder> {

    /**
     * Set once params.callback has received a result, so onResume does not report a second time.
     */
    private boolean linkLoaded;
    /**
     * Only set after a URL is actually loaded. An error or a null order leaves it false, so a
     * later face failure can request the link again.
     */
    private boolean initialized;

    public MobileDisabledWebActivity(FragmentActivity host) {
        super(host);
    }

    private void initLink() {
        if (initialized) {
            return;
        }

        LinkType initLinkTaskLink = new LinkType(context, params.getGameId(), params.getLaunchConfig(), LinkType.WebLinkMode.MOBILE_DISABLED_FACE_FAILED);
        initLinkTaskLink.withToken(params.token).setCallback(new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                onLinkReady((AlipayOrder) result);
            }

            @Override
            public void onError(TaskCallback.TaskErrorCode errCode, String errMsg) {
                // A login-expired error starts a LoginExpiredResult instead of toasting and
                // closing with the default result.
                if (errCode.isLoginExpired()) {
                    (new LoginExpiredResult()).sendTo(context);
                } else {
                    toast(errMsg);
                    closeWindow();
                }
            }

            private void onLinkReady(AlipayOrder order) {
                // Nothing loads if the web view is already gone or the task returned no order.
                if (webView == null || order == null) {
                    return;
                }
                Logger.debug("InitLinkTask:" + order.url);

                webView.loadUrl(order.url);
                initialized = true;
            }
        }).execute();
    }

    @Override
    public void closeWindow() {
        (new DefaultResult()).sendTo(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume with no result reported yet, the callback receives an empty string.
        // linkLoaded then blocks any repeat, including after onFaceResult has already set it.
        if (params.callback != null && !linkLoaded) {
            params.callback.onResult("");
            linkLoaded = true;
        }
    }

    @Override
    public void onGLFaceDetect(String data) {
        Logger.debug("MobileDisabled onGLFaceDetect: " + data);
        RealNameVerifier.FaceResult result = RealNameVerifier.FaceResult.parse(data);
        // Unparseable data shows an error dialog with code -1, and unsupported face detection
        // shows code -2. In both cases no verification starts.
        if (result == null) {
            (new MessageDialog(context)).show("唤起人脸识别失败。" + "(-1)");
            return;
        }

        if (!ActivityUtils.isFaceSupported()) {
            Logger.debug("WebLinks onGLFaceDetect: not support, ignore");
            (new MessageDialog(context)).show("唤起人脸识别失败。" + "(-2)");
            return;
        }
        new RealNameVerifier(context, params.getGameId(), params.getLaunchConfig()).withFaceResult(result).start(new RealNameCallback() {
            @Override
            public void onSuccess(String params) {
                onFaceResult(params);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failure and a completed check both route to the fallback link rather than
                // closing the window.
                initLink();
            }

            @Override
            public void onVerifyDone(String params, int checkResult, String checkUrl) {
                initLink();
            }
        });
    }

    @Override
    protected BaseWebViewActivity.WebViewParams createWebViewParams() {
        return new BaseWebViewActivity.WebViewParams(params.url);
    }

    @Override
    protected LinkIntentBuilder createParams(Intent intent) {
        return new LinkIntentBuilder(intent);
    }

    private void onFaceResult(String params) {
        // closeWindow runs whether or not a callback was registered.
        if (this.params.callback != null) {
            this.params.callback.onSuccess(params);
            linkLoaded = true;
        }
        closeWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runLink(new LinkType(context, params.getGameId(), params.getLaunchConfig(), LinkType.WebLinkMode.MOBILE_DISABLED_VERIFY).withToken(params.token));
    }
}
