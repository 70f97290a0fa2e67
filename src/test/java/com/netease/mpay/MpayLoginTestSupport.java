package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.netease.mpay.intent.ActivityIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.SessionLoginResponse;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.SessionLoginTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;

import java.util.concurrent.Callable;

/**
 * Starts login pages in their host the way ActivityLauncher does, makes the game's login and
 * session login, and waits for background tasks.
 */
public final class MpayLoginTestSupport {
    private MpayLoginTestSupport() {
    }

    /** What a login task answered: the account it logged in, or its error and message. */
    public static class Login implements Tasks.TaskCallback, Tasks.LoginCallback {
        public LoginResponse2 response;
        TaskCallback.TaskErrorCode error;
        String message;

        @Override
        public void onVerifySuccess(String devId, LoginResponse2 response) {
            this.response = response;
        }

        @Override
        public void onLoginFailure(TaskCallback.TaskErrorCode code, String message) {
            this.error = code;
            this.message = message;
        }

        @Override
        public void onSuccess(String devId, LoginResponse2 response) {
            this.response = response;
        }

        @Override
        public void onError(TaskCallback.TaskErrorCode code, String message) {
            this.error = code;
            this.message = message;
        }

        boolean done() {
            return response != null || error != null;
        }
    }

    /** What a task answered: its result, or its error and message. */
    static class Answer<T> implements TaskCallback<T> {
        T result;
        TaskErrorCode error;
        String message;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(TaskErrorCode code, String message) {
            this.error = code;
            this.message = message;
            done = true;
        }
    }

    public static Intent hostIntent(ActivityLauncher.ActivityTarget target, IntentData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpayLoginActivity.class);
        intent.putExtras(new ActivityIntentData(data.getCommonData(), false, target, data).toBundle());
        return intent;
    }

    /**
     * The game's login of an account by name and password, as a player makes it: AppContext.login,
     * then the login page (through the account list's "add account" when the device keeps
     * accounts) with the name and password typed. The user the game is handed.
     */
    public static User login(Activity game, IntentData.CommonData data, String name, String password) throws Exception {
        User[] user = new User[1];
        AppContext.getInstance().login(game, data, true, new BaseAuthenticationCallback() {
            @Override
            public void onLoginSuccess(User loggedIn) {
                user[0] = loggedIn;
            }
        }, null, 5);
        Activity picker = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        if (shadowOf(picker).peekNextStartedActivityForResult() == null) {
            picker.findViewById(R.id.netease_mpay__login_add_account).performClick();
        }
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) page.findViewById(R.id.netease_mpay__login_account)).setText(name);
        ((EditText) page.findViewById(R.id.netease_mpay__login_password)).setText(password);
        page.findViewById(R.id.netease_mpay__login_button).performClick();
        idleUntil(() -> user[0] != null);
        return user[0];
    }

    /** The game's session login of the user (AppContext.sessionLogin): its answer, null when it failed. */
    public static SessionLoginResponse sessionLogin(Activity game, IntentData.CommonData data, String uid) throws Exception {
        Object[] answer = new Object[1];
        AppContext.getInstance().sessionLogin(game, data, uid, "{}", false, new SessionLoginTask.SessionLoginCallback() {
            @Override
            public void onSuccess(String userId, AccountInfo account, SessionLoginResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(TaskCallback.TaskErrorCode errorCode, String description) {
                answer[0] = errorCode;
            }
        });
        idleUntil(() -> answer[0] != null);
        return answer[0] instanceof SessionLoginResponse ? (SessionLoginResponse) answer[0] : null;
    }

    /** The automatic login of this device (AutoLoginTask, which nothing in the code starts yet): its answer. */
    public static Login autoLogin(Activity activity, String gameId, String serverUrl) throws Exception {
        Login login = new Login();
        new com.netease.mpay.task.AutoLoginTask(activity, gameId, serverUrl, login).execute();
        idleUntil(login::done);
        return login;
    }

    /** Forgets a singleton's instance (its "instance" field), and with it what a test gave it. */
    public static void resetInstance(Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (tasks answer from a worker thread). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
