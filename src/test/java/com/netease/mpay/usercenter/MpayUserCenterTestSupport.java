/*
 * Robolectric only records activities started for a result, so openUserCenter takes the intent the
 * launcher recorded on the game activity and builds the host from it. hostIntent builds the same
 * kind of extras directly, for tests that skip the launcher. clickEntry finds an entry by its cell
 * tag, resetSdkContext runs in each test's tearDown, and RecordingCallback keeps what the game was
 * told.
 */
package com.netease.mpay.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.netease.mpay.runtime.SdkContext;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityIntentData;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;

/**
 * Starts user-center pages in their host the way ActivityLauncher does; records the game's callbacks.
 */
final class MpayUserCenterTestSupport {
    private MpayUserCenterTestSupport() {
    }

    static Intent hostIntent(ActivityLauncher.ActivityTarget target, IntentData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpayUserCenterActivity.class);
        // ActivityIntentData wraps the page data with its target and common data. Its bundle is
        // what the host reads to pick the page.
        intent.putExtras(new ActivityIntentData(data.getCommonData(), false, target, data).toBundle());
        return intent;
    }

    /** The game opens the user center of the user (ActivityLauncher with the user's uid): its host. */
    static MpayUserCenterActivity openUserCenter(Activity game, IntentData.CommonData data, String uid, RecordingCallback callback) {
        // Uses request code 3. The next started activity for result must be this launch, so
        // nothing else may start an activity on the game activity in between.
        ActivityLauncher.launch(game, ActivityLauncher.ActivityTarget.UserCenterActivity, new ActivityParams(data, uid, callback), null, 3);
        return Robolectric.buildActivity(MpayUserCenterActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the user center's entry, once its entries are shown. */
    static void clickEntry(MpayUserCenterActivity host, String id) throws Exception {
        final GridView grid = host.findViewById(com.netease.mpay.R.id.netease_mpay__entry_selector_options);
        com.netease.mpay.MpayLoginTestSupport.idleUntil(() -> grid.getAdapter() != null);
        // Asks the adapter for a fresh view per position and clicks the first whose tag equals id.
        // An unknown id fails the test instead of passing silently.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (id.equals(cell.getTag())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    /** Forgets the game settings a test gave SdkContext (its server is gone after the test). */
    static void resetSdkContext() {
        try {
            // Hands the class to MpayLoginTestSupport.resetInstance. Reflective failures become
            // assertion errors so tearDown fails visibly.
            com.netease.mpay.MpayLoginTestSupport.resetInstance(SdkContext.class);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps the last user and last logged-out uid, and counts onDialogFinish so tests can assert
     * it ran exactly once or not at all.
     */
    static class RecordingCallback extends BaseAuthenticationCallback {
        User user;
        String loggedOut;
        int finished;

        @Override
        public void onLoginSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onLogout(String uid) {
            loggedOut = uid;
        }

        @Override
        public void onDialogFinish() {
            finished++;
        }
    }
}
