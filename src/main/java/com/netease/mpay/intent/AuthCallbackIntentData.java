/*
 * Carries an authentication callback across activity launches by registering it in AppContext's
 * callback registry and passing only the returned id, along with a designated uid and a guest-bind
 * flag. dispatchResult routes a finished result. A LoginResult whose account has no stored token
 * is swapped for a RefreshResult. With a callback set, a login either shows the security-message
 * dialog or completes at once, and any other result fires onDialogFinish or is deferred.
 * completeLogin is the shared end step for the direct path and for both dialog buttons.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.AppContext;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.User;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.UserToken;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.view.widget.GuestRecoveryDialog;
import com.netease.mpay.widget.MessageDialog;

public class AuthCallbackIntentData extends IntentData {

    /**
     * Registry id, or -1 when there is no callback; the Intent constructor resolves the callback
     * from it.
     */
    public long authCallbackId;
    public AuthenticationCallback callback;
    public String designatedUid;
    public boolean isGuestBind;

    /**
     * Goes through the main constructor, so a non-null callback is registered again instead of
     * reusing data.authCallbackId.
     */
    protected AuthCallbackIntentData(AuthCallbackIntentData data) {
        this(data.getCommonData(), data.callback, data.designatedUid, data.isGuestBind);
    }

    public boolean isGuestBind() {
        return isGuestBind;
    }

    /**
     * Yields a copy with id -1, so writeToBundle leaves the callback id out.
     */
    public AuthCallbackIntentData withoutCallback() {
        return withCallback((AuthenticationCallback)null);
    }

    public AuthCallbackIntentData withCallback(AuthenticationCallback callback) {
        return new AuthCallbackIntentData(getCommonData(), callback, designatedUid, isGuestBind);
    }

    /**
     * Both buttons end in completeLogin and then sendTo. Try-next-time does this at once, and
     * read-message does it only after the message center finishes.
     */
    private void showSecurityDialog(final Activity activity, final LoginResult loginResult){
        String title = ResourceUtils.getString(activity, R.string.netease_mpay__security_message_warning);
        String tryNextTime = ResourceUtils.getString(activity, R.string.netease_mpay__try_next_time);
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                completeLogin(activity, loginResult);
                loginResult.sendTo(activity);
            }
        };

        String readMessage =  ResourceUtils.getString(activity, R.string.netease_mpay__security_message_reading);
        DialogInterface.OnClickListener positiveListener = new ReadMessageClickListener(this, activity, loginResult);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.show(
                title, readMessage, positiveListener, tryNextTime, negativeListener, false);
    }

    public AuthCallbackIntentData(CommonData data, AuthenticationCallback callback, String designatedUid, boolean isGuestBind) {
        super(data);
        // -1 marks no callback; any other value is whatever register returned.
        this.authCallbackId = (callback == null) ? -1 : AppContext.getInstance().callbacks.register(callback);
        this.callback = callback;
        this.designatedUid = designatedUid;
        this.isGuestBind = isGuestBind;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // Optional keys are written only when set, while isGuestBind is always written.
        if (this.authCallbackId != -1) {
            bundle.putLong(IntentKey.AUTH_CALLBACK_ID.getKey(), this.authCallbackId);
        }
        if (this.designatedUid != null) {
            bundle.putString(IntentKey.DESIGNATED_UID.getKey(), this.designatedUid);
        }
        bundle.putBoolean(IntentKey.IS_GUEST_BIND.getKey(), this.isGuestBind);
    }

    public AuthCallbackIntentData(Intent intent) {
        super(intent);
        this.authCallbackId = IntentData.getLong(intent, IntentKey.AUTH_CALLBACK_ID);
        // The registry entry is cast back; with -1 no lookup happens and callback stays null.
        this.callback = (this.authCallbackId == -1) ? null : (AuthenticationCallback) AppContext.getInstance().callbacks.get(this.authCallbackId);
        this.designatedUid = IntentData.getString(intent, IntentKey.DESIGNATED_UID);
        this.isGuestBind = IntentData.getBoolean(intent, IntentKey.IS_GUEST_BIND);
    }

    /**
     * Hands designatedUid and isGuestBind to task code; the callback is not included.
     */
    public Tasks.TaskParams createTaskParams() {
        return new Tasks.TaskParams(designatedUid, isGuestBind);
    }

    public IntentResult dispatchResult(Activity context, IntentResult result) {
        // A login result without a stored token is turned into a refresh result
        if (result instanceof LoginResult) {
            // Example: if the uid is not stored, or it is stored with an empty token, the result
            // becomes RefreshResult, and below the callback gets onDialogFinish instead of
            // onLoginSuccess.
            AccountStorage storage = new AccountStorage(context, getGameId());
            AccountInfo ai = storage.accountStore().getAccount(((LoginResult) result).uid);
            if (ai == null || TextUtils.isEmpty(ai.token)) {
                result = new RefreshResult();
            }
        }

        if (callback != null) {
            if (result instanceof LoginResult) {
                LoginResult loginResult = (LoginResult) result;
                AccountStorage storage = new AccountStorage(context,getGameId());
                UserToken token = storage.getTokens().get(loginResult.uid);
                // The token is marked read and saved back before the dialog shows. A copy of the
                // result, made by a bundle round trip under CODE_LOGIN, is what the buttons will
                // send, and it is attached to the returned result.
                if(null != token && token.hasUnreadSecurityMessage()){
                    token.markSecurityMessageRead();
                    storage.getTokens().put(loginResult.uid, token);
                    LoginResult newLoginResult = (LoginResult) IntentResult.fromBundle(IntentResult.CODE_LOGIN, loginResult.toBundle());
                    showSecurityDialog(context, newLoginResult);
                    result.attach(newLoginResult);
                }else{
                    completeLogin(context, loginResult);
                }

            } else {
                // Non-login results either queue the callback in SdkContext or call onDialogFinish
                // now.
                if (SdkContext.getInstance().isCallbackDeferred()){
                    SdkContext.getInstance().deferCallback(this.callback);
                } else{
                    callback.onDialogFinish();
                }
            }
        }
        return result;
    }

    /**
     * Requires a non-null callback. Every caller reaches this only when one is set. The guest
     * recovery dialog, unless skipped, is shown before onLoginSuccess runs; the game told, its
     * login is over.
     */
    void completeLogin(Activity activity, LoginResult loginResult){
        if (!SdkContext.getInstance().shouldSkipGuestRecovery()) {
            GuestRecoveryDialog dialog = new GuestRecoveryDialog(activity, getGameId(), loginResult.uid, loginResult.clientUsername, loginResult.loginType, loginResult.maskRelatedMobile, getLaunchConfig());
            dialog.show(loginResult.nickname, loginResult.avatarUrl);
        }
        SdkContext.getInstance().exitLogin();
        callback.onLoginSuccess(new User(loginResult));
    }

    public void handleResult(Activity context, IntentResult result) {
        // Sends back whatever dispatchResult returns, which may be the substituted RefreshResult.
        dispatchResult(context, result).sendTo(context);
    }

    public void loginWithUid(Activity context, String uid) {
        AccountStorage storage = new AccountStorage(context, getGameId());
        AccountInfo ai = storage.accountStore().getAccount(uid);
        String devId = storage.getDeviceStore().load().devId;
        // Marks the account selected and saves it before dispatching, and dispatchResult then
        // repeats the token check against storage. A missing account or an empty token goes
        // straight to RefreshResult.
        if (ai != null && !TextUtils.isEmpty(ai.token)) {
            ai.selected = true;
            storage.accountStore().save(ai, getLaunchConfig(), true);
            handleResult(context, new LoginResult(devId, ai));
        } else {
            handleResult(context, new RefreshResult());
        }
    }
}
