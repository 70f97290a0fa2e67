/*
 * Gets a one-pass mobile login token from the QuickLogin SDK and trades it with the server for a
 * login. buildLoginRequest drives the flow. It calls fetchToken, which waits on a BlockingResult for
 * the SDK callback. If fetchToken or the server call fails, it may run prefetchMobile once and
 * then try again. The server's OneKeyLoginResponse is then turned into a TokenLoginRequest for the
 * base Tasks pipeline. If the response carries several accounts, buildLoginRequest stores it in
 * pendingResponse and fails on purpose, and handleResult reads that field to call onSelectAccount
 * instead of onFailure.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.FeatureFlags;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.LoginTracker;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.OnePassRequest;
import com.netease.mpay.server.request.login.TokenLoginRequest;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.OneKeyLoginResponse;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.task.core.TaskCallback.TaskErrorCode;
import com.netease.mpay.task.core.Result;
import com.netease.mpay.widget.BlockingResult;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class OnePassLoginTask extends Tasks {

    /**
     * Pair sent to OnePassRequest as its token and secret. fetchToken stores the SDK access code
     * in token and the SDK token in secret.
     */
    public static class TokenResult {
        String token;
        String secret;

        TokenResult(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    /**
     * handleResult calls exactly one of these per run. onSelectAccount takes the place of
     * onFailure when buildLoginRequest stored a multi-account response.
     */
    public interface OnePassCallback {
        void onSuccess(String type, LoginResponse2 response);

        void onFailure(TaskErrorCode errorCode, String description);

        void onSelectAccount(OneKeyLoginResponse response);
    }

    private final OnePassCallback listener;
    private final String channel;
    private final int timeoutSeconds;
    /**
     * One-shot flag. It is cleared before any prefetch retry and whenever no token can be had, so
     * the prefetch-and-retry path runs at most once per task instance.
     */
    private boolean canPrefetch;
    /**
     * Set only by buildLoginRequest just before its deliberate failure. A non-null value makes
     * handleResult report an account choice rather than an error.
     */
    private OneKeyLoginResponse pendingResponse;

    public OnePassLoginTask(Activity activity, String appId, String ticket, final TaskParams params, boolean canPrefetch, String channel, int timeoutSeconds, OnePassCallback callback) {
        // The base callback is null because handleResult ignores its callback argument and
        // forwards everything to listener.
        super(activity, appId, ticket, params, true, null);
        this.listener = callback;
        this.canPrefetch = canPrefetch;
        this.channel = channel;
        this.timeoutSeconds = timeoutSeconds;
        this.pendingResponse = null;
    }

    /**
     * Starts the SDK onePass call and blocks on the BlockingResult until a listener sets it or the
     * timeout passes. It reports a tracker record, then returns the token pair. It returns null if
     * no usable pair came back and FeatureFlags.pendingToken is null.
     */
    private TokenResult fetchToken(QuickLogin quickLogin) {
        final BlockingResult result = new BlockingResult();
        Logger.d("OnePassLoginTask: " + "one access at " + System.currentTimeMillis());
        LoginTracker.getInstance().onAccessStart();
        long timeStart = System.currentTimeMillis();
        final LoginTracker.Record record = new LoginTracker.Record();
        // The record starts as a timed-out failure and only a listener overwrites it. If await
        // returns without either listener firing, the tracker logs a timeout.
        record.timeout = true;
        record.status = "fail";
        try {
            quickLogin.onePass(new QuickLoginTokenListener() {
                @Override
                public void onGetTokenSuccess(String accessCode, String token) {
                    Logger.d("OnePassLoginTask: " + String.format("one access done: at %s, %s", System.currentTimeMillis(), accessCode));
                    TokenResult tokenResult = null;
                    // Both values must be non-empty. Otherwise the record still says success but
                    // the result is null, so the caller treats it as a failure.
                    if (!TextUtils.isEmpty(accessCode) && !TextUtils.isEmpty(token)) {
                        tokenResult = new TokenResult(accessCode, token);
                    }
                    record.timeout = false;
                    record.status = "success";
                    record.token = accessCode;
                    result.set(tokenResult);
                }

                @Override
                public void onGetTokenError(String errorMsg, int errorCode, String json) {
                    Logger.d("OnePassLoginTask: " + String.format("one access error: at %s, %s, %s, %s", System.currentTimeMillis(), errorMsg, errorCode, json));
                    record.timeout = false;
                    record.status = "fail";
                    record.token = errorMsg;
                    record.errorCode = errorCode;
                    record.errorMessage = json;
                    result.set(null);
                }
            });
        } catch (Exception e) {
            // A synchronous SDK exception fills the result with null, so await does not wait out
            // the timeout.
            result.set(null);
            Logger.logException(e);
        }
        // Seconds become milliseconds, for example 5 becomes 5000. The long literal keeps large
        // values from overflowing an int.
        result.setTimeout(timeoutSeconds * 1000L);
        result.await();
        record.costTime = System.currentTimeMillis() - timeStart;
        LoginTracker.getInstance().onAccessResult(record);

        // When the live call gave nothing, a token pair held in FeatureFlags.pendingToken is used
        // instead.
        if (result.get() == null && FeatureFlags.pendingToken != null) {
            OnePassTokens.TokenPair tokenPair = FeatureFlags.pendingToken;
            return new TokenResult(tokenPair.token, tokenPair.secret);
        } else {
            return (TokenResult) result.get();
        }
    }

    /**
     * Asks the SDK to prefetch the masked mobile number, using the same wait-and-record pattern as
     * fetchToken. A successful prefetch is what lets buildLoginRequest try fetchToken again.
     */
    private boolean prefetchMobile(QuickLogin quickLogin) {
        quickLogin.setPrefetchNumberTotalTimeout(timeoutSeconds);
        final BlockingResult result = new BlockingResult();
        Logger.d("OnePassLoginTask: " + "one prefetch at " + System.currentTimeMillis() + ", version " + quickLogin.getSdkVersion());
        LoginTracker.getInstance().onPrefetchStart();
        long timeStart = System.currentTimeMillis();
        final LoginTracker.Record record = new LoginTracker.Record();
        record.timeout = true;
        record.status = "fail";
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String accessCode, String maskedMobile) {
                Logger.d("OnePassLoginTask: " + String.format("one prefetch done: at %s, %s, %s", System.currentTimeMillis(), accessCode, maskedMobile));
                record.timeout = false;
                record.status = "success";
                record.token = accessCode;
                result.set(maskedMobile);
            }

            @Override
            public void onGetMobileNumberError(String accessCode, int errorCode, String json) {
                Logger.d("OnePassLoginTask: " + String.format("one prefetch error: at %s, %s, %s, %s", System.currentTimeMillis(), accessCode, errorCode, json));
                record.timeout = false;
                record.status = "fail";
                record.token = accessCode;
                record.errorCode = errorCode;
                record.errorMessage = json;
                result.set(null);
            }
        });
        result.setTimeout(timeoutSeconds * 1000L);
        result.await();
        record.costTime = System.currentTimeMillis() - timeStart;
        LoginTracker.getInstance().onPrefetchResult(record);
        // True only when a non-empty masked number arrived. An SDK error, a timeout or an empty
        // number all give false.
        return !TextUtils.isEmpty((CharSequence) result.get());
    }

    @Override
    protected LoginRequest buildLoginRequest(TaskContext context) throws ServerException {
        // The QuickLogin key comes from activity config. Without it the task fails before any SDK
        // call.
        String key = (String) ActivityUtils.getThirdPartyConfig(activity, 7);
        if (TextUtils.isEmpty(key)) {
            throw new ServerException.ServerError(
                    ResourceUtils.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }
        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), key);
        TokenResult tokenResult = fetchToken(quickLogin);
        // First retry path: no token on the first try, so prefetch once and fetch again only if
        // the prefetch found a number.
        if (tokenResult == null && canPrefetch) {
            canPrefetch = false;
            if (prefetchMobile(quickLogin)) {
                tokenResult = fetchToken(quickLogin);
            }
        }
        if (tokenResult == null) {
            // Clearing the flag here stops any later server-error path from prefetching again.
            canPrefetch = false;
            throw new ServerException.ServerError(
                    ResourceUtils.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }
        // Collected once and reused for both the OnePassRequest and the final TokenLoginRequest.
        final String mobileInfo = context.storage.mobileInfo().collect(activity);
        OneKeyLoginResponse oneKeyLoginResponse;
        try {
            ServerCaller caller = new ServerCaller(activity, appId, config);
            oneKeyLoginResponse = (OneKeyLoginResponse) caller.request(new OnePassRequest(
                    appId, context.userInfo.userId, config,
                    key, channel,
                    tokenResult.token, tokenResult.secret,
                    mobileInfo,
                    !shouldShowProgress()
            ));
        } catch (ServerException e) {
            // A server rejection of the token gets one prefetch followed by a full rebuild with a
            // fresh token. The recursion is at most one level deep because canPrefetch is already
            // false when it happens.
            if (canPrefetch) {
                canPrefetch = false;
                if (prefetchMobile(quickLogin)) {
                    return buildLoginRequest(context);
                }
            }
            throw e;
        }

        // Several accounts came back: let the caller choose instead of logging in directly
        if (oneKeyLoginResponse.accounts != null && !oneKeyLoginResponse.accounts.isEmpty() && shouldShowProgress()) {
            // Storing the response before throwing is what lets handleResult's onFailure see it
            // and call onSelectAccount. In silent mode this branch is skipped and the response's
            // own session token is used.
            this.pendingResponse = oneKeyLoginResponse;
            throw new ServerException.ServerError(null);
        }

        // Second stage: the session token and account id from the one-pass response become an
        // ordinary token login request.
        return new TokenLoginRequest(context.userInfo.userId, config,
                oneKeyLoginResponse.sessionToken,
                oneKeyLoginResponse.accountId, null, mobileInfo);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResponse2 response) {
        // The last argument is true when the response says no mobile number is bound.
        completeLogin(context,
                response,
                new LoginRules.ResponseWrapper(response),
                response.mobileBindStatus == 0);
    }

    @Override
    protected void handleResult(Result context, LoginCallback callback) {
        // Wraps the base result handling so that outcomes go to listener. A failure caused by the
        // multi-account branch is turned into onSelectAccount.
        super.handleResult(context, new LoginCallback() {
            @Override
            public void onSuccess(String type, LoginResponse2 response) {
                listener.onSuccess(type, response);
            }

            @Override
            public void onError(TaskErrorCode errorCode, String description) {
                if (OnePassLoginTask.this.pendingResponse != null) {
                    listener.onSelectAccount(OnePassLoginTask.this.pendingResponse);
                } else {
                    listener.onFailure(errorCode, description);
                }
            }
        });
    }
}
