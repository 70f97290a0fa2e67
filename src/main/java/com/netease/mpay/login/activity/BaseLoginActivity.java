package com.netease.mpay.login.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.BasePage;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.dialog.DialogBuilder;

/**
 * A login page. Its params are read from the host's intent (createParams). Results of the pages
 * it starts, and the logins it makes, end in handleResult: with the game's callback data the
 * result goes through its login completion, else straight back to the page that started this
 * one.
 */
public abstract class BaseLoginActivity<T extends IntentData> extends BasePage {
    protected final FragmentActivity context;
    protected T params;

    public BaseLoginActivity(FragmentActivity activity) {
        super(activity);
        this.context = activity;
    }

    protected abstract T createParams(Intent intent);

    @Override
    protected final IntentData parseIntent(Intent intent) {
        params = createParams(intent);
        return params;
    }

    /**
     * How a login page's views look, from the game's login settings.
     */
    public static class ViewState {
        public final boolean mobileLoginAllowed;

        public ViewState(boolean mobileLoginAllowed) {
            this.mobileLoginAllowed = mobileLoginAllowed;
        }
    }

    protected ViewState buildViewState(UserConfig config) {
        return new ViewState(config != null && config.mobileLoginAllowed);
    }

    public boolean isFinishing() {
        return activity.isFinishing();
    }

    @Override
    public void toast(String message) {
        super.toast(message);
    }

    /**
     * Back: this page closes, the one that started it goes on.
     */
    public void onBack() {
        new DefaultResult().sendTo(activity);
    }

    /**
     * Cancel: the login is given up.
     */
    public void onCancel() {
        new CancelResult().sendTo(activity);
    }

    @Override
    public boolean onBackPressed() {
        onBack();
        return true;
    }

    /**
     * Back to the first login page, which starts its flow again.
     */
    public void returnToStart() {
        new RefreshResult().sendTo(activity);
    }

    /**
     * The user wants another way to log in: this page closes and the login page it came from
     * offers the ways.
     */
    public void switchLoginMode() {
        new DefaultResult().sendTo(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        handleActivityResult(requestCode, resultCode, data, result);
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        handleResult(result);
    }

    /**
     * A result this page ends with; none (the started page closed without one) leaves it open.
     * A login result is marked used once this page's callback data has told the game of it, so
     * the pages below pass it on without telling the game again.
     */
    protected void handleResult(IntentResult result) {
        if (result == null) {
            return;
        }
        if (result instanceof LoginResult && ((LoginResult) result).isUsed) {
            // the page that sent it has told the game already
            result.sendTo(activity);
            return;
        }
        if (params instanceof AuthCallbackIntentData) {
            if (result instanceof LoginResult && ((AuthCallbackIntentData) params).callback != null) {
                ((LoginResult) result).isUsed = true;
            }
            ((AuthCallbackIntentData) params).handleResult(activity, result);
        } else {
            result.sendTo(activity);
        }
    }

    /**
     * A login the server answered: it ends this page as a LoginResult.
     */
    public void handleLoginResponse(String devId, LoginResponse2 response) {
        handleResult(new LoginResult(devId, response));
    }

    private DialogBuilder dialogBuilder;

    protected DialogBuilder getDialogBuilder() {
        if (dialogBuilder == null) {
            dialogBuilder = new DialogBuilder(activity);
        }
        return dialogBuilder;
    }

    /**
     * A failed login: its message is shown; one that can not go on (logged out, deleted) is
     * reported to the game as failed and the user goes back to the first page.
     */
    protected void showError(TaskCallback.TaskErrorCode code, String message, AuthenticationCallback callback) {
        toast(message);
        if (code != null && code.isHandled()) {
            SdkContext.getInstance().tryCallbackLoginFailed(callback);
            returnToStart();
        }
    }

    /**
     * A failed task: its message is shown; a logged-out or deleted account sends the user back
     * to the first page.
     */
    protected void handleTaskError(TaskCallback.TaskErrorCode code, String message, IntentResult result) {
        toast(message);
        if (code != null && code.isHandled()) {
            returnToStart();
        } else if (result != null) {
            handleResult(result);
        }
    }
}
