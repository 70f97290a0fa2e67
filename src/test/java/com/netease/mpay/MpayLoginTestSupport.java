package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.netease.mpay.intent.ActivityIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;

import java.util.concurrent.Callable;

/**
 * Starts login pages in their host the way ActivityLauncher does, and waits for background tasks.
 */
public final class MpayLoginTestSupport {
    private MpayLoginTestSupport() {
    }

    /** What a login task answered: the account it logged in, or its error and message. */
    static class Login implements Tasks.TaskCallback, Tasks.LoginCallback {
        LoginResponse2 response;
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
