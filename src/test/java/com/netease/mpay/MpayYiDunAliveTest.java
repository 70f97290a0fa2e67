/*
 * Tests the liveness-check page, YiDunAliveDetectActivity, which is started with a business token
 * under extra "20002" and driven through the listener that AliveDetector's singleton holds. The
 * first test checks the countdown, the step rows and the tips, then a pass that finishes with
 * RESULT_OK, result_code 0 and the result token. The second lets the countdown run out and backs
 * out through the timeout dialog. The third checks that a pass with an empty token, or a start
 * with no business token, ends RESULT_CANCELED.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** MPAY-YIDUN-ALIVE: liveness steps, countdown, pass with the result token, timeout and back. */
@RunWith(RobolectricTestRunner.class)
public class MpayYiDunAliveTest {

    private static YiDunAliveDetectActivity start(String token) {
        // The business token travels under the key "20002"; start(null) sends the extra with a
        // null value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YiDunAliveDetectActivity.class).putExtra("20002", token);
        // setup() carries the activity through create, start and resume, so its views exist and
        // the countdown already reads "29s".
        return Robolectric.buildActivity(YiDunAliveDetectActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Casts the view, so the id must name a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsThenPassReturnTheResultToken() {
        YiDunAliveDetectActivity activity = start("biz-token");
        // Read after start, so this is the listener the new activity left in the singleton.
        DetectedListener face = AliveDetector.getInstance().listener();
        assertEquals("29s", text(activity, R.id.netease_mpay__tv_countdown));
        // 10.5 s of looper time moves the countdown ten steps, from 29s to 19s, with half a second
        // of margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("19s", text(activity, R.id.netease_mpay__tv_countdown));

        face.onActionCommands(new ActionType[]{ActionType.ACTION_STRAIGHT_AHEAD, ActionType.ACTION_OPEN_MOUTH,
                ActionType.ACTION_BLINK_EYES, ActionType.ACTION_PASSED});
        // Four commands give rows for the first three only: step 3 shows and step 4, which would
        // be ACTION_PASSED, stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.netease_mpay__tv_step_3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.netease_mpay__tv_step_4).getVisibility());
        face.onStateTipChanged(ActionType.ACTION_STRAIGHT_AHEAD, "look ahead");
        assertEquals("look ahead", text(activity, R.id.netease_mpay__tv_step_tip));
        face.onStateTipChanged(ActionType.ACTION_PASSED, "");
        // After one ACTION_PASSED tip, step 1 is enabled and step 2 is not yet enabled.
        assertTrue(activity.findViewById(R.id.netease_mpay__tv_step_1).isEnabled());
        assertTrue(!activity.findViewById(R.id.netease_mpay__tv_step_2).isEnabled());
        face.onStateTipChanged(ActionType.ACTION_ERROR, "too dark");
        // Error text goes to its own view, separate from the step tip.
        assertEquals("too dark", text(activity, R.id.netease_mpay__tv_error_tip));

        face.onPassed(true, "result-1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default -9 tells a missing extra apart from the code the activity set.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("result_code", -9));
        assertEquals("result-1", shadowOf(activity).getResultIntent().getStringExtra("result_token"));
    }

    @Test
    public void timeoutThenReturnFails() {
        YiDunAliveDetectActivity activity = start("biz-token");
        // 31 s runs past the 29 s countdown, which raises the timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.netease_mpay__yidun_alive_detect_timeout), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Work posted by the click runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("result_code", -9));
    }

    @Test
    public void passWithoutTokenOrNoBusinessTokenFails() {
        YiDunAliveDetectActivity activity = start("biz-token");
        // A pass with an empty result token is treated as a failure.
        AliveDetector.getInstance().listener().onPassed(true, "");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("result_code", -9));

        YiDunAliveDetectActivity noToken = start(null);
        // Without a business token, the activity finishes during setup itself.
        assertTrue(noToken.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noToken).getResultCode());
    }
}
