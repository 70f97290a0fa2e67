/*
 * Drives the notification channel the way a game would: each test sends extendFunc JSON, runs the
 * Robolectric main looper so the channel's posted work executes, then checks the notifications
 * posted through the shadow NotificationManager and the JSON answers collected by the SdkMgr
 * listener. Setup starts the core and registers the listener before the channel is built and
 * initialised, so its first answers are caught. Teardown destroys the bar on the
 * NotificationKitManager singleton and clears the listener, so no state carries into the next
 * test. The tests cover the bar's progress, titles, buttons and close state, the checks on user
 * and id, and a channel built twice in one process.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationKitManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** UNI-NOTIF: the notification channel's download bar, from initNotification to destroyNotification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationChannelTest {
    /**
     * Every answer the channel sends to the game, parsed in arrival order; tests read the newest
     * one by its last index.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity activity;
    private SdkNotification channel;
    private ShadowNotificationManager notifications;
    /**
     * Stays -1 until the channel's init callback fires; the first test expects it to be 2.
     */
    private int initCode = -1;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        // Malformed JSON becomes an AssertionError, so an unparsable answer fails the test instead
        // of being dropped.
        SdkMgr.setExtendFuncListener(json -> {
            try {
                answers.add(new JSONObject(json));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        channel = new SdkNotification(activity);
        channel.init(code -> initCode = code);
        // The shadow reads what the channel posts through the real notification service of the
        // activity.
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void reset() {
        // The manager is a singleton that outlives each test, so the bar is removed here by its
        // manager-side key even when a test fails before its own destroyNotification call.
        NotificationKitManager.getInstance().destroyNotification("notification_d1");
        SdkMgr.setExtendFuncListener(null);
    }

    /**
     * Idling 600 ms of looper time covers the 500 ms freshInterval the first test sets, so a
     * throttled refresh is posted before the test looks.
     */
    private void call(String json) {
        channel.extendFunc(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Fails unless exactly one notification is posted, so a second bar for the same download shows
     * up as a failure.
     */
    private Notification bar() {
        List<Notification> all = notifications.getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void downloadBarFollowsTheGame() throws Exception {
        assertEquals(2, initCode);
        call("{\"methodId\":\"initNotification\",\"user\":\"u1\",\"withButton\":true,\"freshInterval\":500,"
                + "\"progressTitle\":\"下载中\",\"pauseTitle\":\"已暂停\",\"closeTitle\":\"已关闭\",\"finishTitle\":\"已完成\"}");
        call("{\"methodId\":\"updateNotification\",\"user\":\"u1\",\"id\":\"d1\",\"bytes\":50,\"size\":200,\"user_speed\":\"1MB/s\"}");
        Notification n = bar();
        assertEquals("下载中", title(n));
        // Progress is bytes over size as a percentage: 50 of 200 gives 25, and the later 150 of
        // 200 gives 75.
        assertEquals(25, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("1MB/s"));

        // The bar's buttons come back to the game.
        assertEquals(2, n.actions.length);
        // Sending the first action's PendingIntent and idling delivers the click, which the
        // channel answers as an updateNotification call carrying action "pause", the bar's id and
        // its user.
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject click = answers.get(answers.size() - 1);
        assertEquals("pause", click.getString("action"));
        assertEquals("d1", click.getString("id"));
        assertEquals("u1", click.getString("user"));
        assertEquals("updateNotification", click.getString("methodId"));

        call("{\"methodId\":\"updateNotification\",\"user\":\"u1\",\"id\":\"d1\",\"bytes\":150,\"size\":200}");
        assertEquals(75, bar().extras.getInt(Notification.EXTRA_PROGRESS));

        // pauseNotification needs only the id, and swaps the title for the pauseTitle set at init.
        call("{\"methodId\":\"pauseNotification\",\"id\":\"d1\"}");
        assertEquals("已暂停", title(bar()));

        // Code 1 closes the bar: it shows its close state and is no longer refreshed.
        call("{\"methodId\":\"updateNotification\",\"user\":\"u1\",\"id\":\"d1\",\"bytes\":150,\"size\":200,\"code\":1}");
        n = bar();
        assertEquals("已关闭", title(n));
        // Without FLAG_ONGOING_EVENT the closed bar can be dismissed by the user.
        assertFalse((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        call("{\"methodId\":\"destroyNotification\",\"id\":\"d1\"}");
        // destroyNotification removes the bar from the notification service, not only from the
        // channel.
        assertEquals(0, notifications.getAllNotifications().size());

        call("{\"methodId\":\"getBackgroudAliveNotificationId\",\"user\":\"u1\"}");
        JSONObject alive = answers.get(answers.size() - 1);
        // After destroy the query reports no live bar: the flag is false and the id is an empty
        // string.
        assertFalse(alive.getBoolean("isBackgroudAliveSDKExist"));
        assertEquals("", alive.getString("id"));
    }

    @Test
    public void updatesNeedAnInitialisedUserAndAnId() {
        // An update for a user that was never initialised and an update without an id both post
        // nothing; only the next update posts, and 2 of 2 gives 100.
        call("{\"methodId\":\"updateNotification\",\"user\":\"u2\",\"id\":\"d1\",\"bytes\":1,\"size\":2}");
        call("{\"methodId\":\"initNotification\",\"user\":\"u1\"}");
        call("{\"methodId\":\"updateNotification\",\"user\":\"u1\",\"bytes\":1,\"size\":2}");
        assertEquals(0, notifications.getAllNotifications().size());
        call("{\"methodId\":\"updateNotification\",\"user\":\"u1\",\"id\":\"d1\",\"bytes\":2,\"size\":2}");
        assertEquals(100, bar().extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void aBarOfAChannelMadeAgainAnswersEachClickOnce() throws Exception {
        // Each run builds and initialises a new channel; one click must add exactly one answer, so
        // a listener left by the first channel must not answer the second run's click as well.
        for (int run = 0; run < 2; run++) {
            // The second run: the game makes the channel again (a restart in the same process) and downloads again.
            channel = new SdkNotification(activity);
            channel.init(code -> { });
            call("{\"methodId\":\"initNotification\",\"user\":\"u1\",\"withButton\":true}");
            call("{\"methodId\":\"updateNotification\",\"user\":\"u1\",\"id\":\"d1\",\"bytes\":50,\"size\":200}");
            int count = answers.size();
            bar().actions[0].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count + 1, answers.size());
        }
    }
}
