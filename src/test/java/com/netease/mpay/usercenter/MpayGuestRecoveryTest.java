/*
 * Checks the failure codes that GuestRecoveryProcess reports through RestoreCallback.onFailure,
 * one kind of refusal at a time. setUp starts the SDK context against a fresh MpayLoginServer,
 * reports external storage as mounted, and logs an account in with its session login. The first
 * test changes one condition per step: permission denied, then granted with no guest, then a guest
 * the server forgot, then recovery turned off. Later steps therefore depend on the state the
 * earlier ones left. The second test answers the permission request with empty arrays.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.restore.GuestRecoveryProcess;
import com.netease.mpay.login.restore.RestoreCallback;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/**
 * MPAY-GUEST-RECOVERY: each refusal of a recovery of this device's guest, after the game's login and
 * session login (the guest's recovery from the user center: MpayUserCenterMainTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MpayGuestRecoveryTest {
    private static final String GAME = "uc-guest";

    private MpayLoginServer server;
    private MpayConfig config;
    private Activity activity;
    private IntentData.CommonData game;
    private String uid;

    /**
     * Keeps only the failure code, and a null code means no failure has arrived yet, which is what
     * recover() and the tests poll on; a success is not recorded at all.
     */
    static class RecordingRestore implements RestoreCallback {
        Integer code;

        @Override
        public void onSuccess(String token, LoginResponse2 response) {
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        config = new MpayConfig();
        config.serverUrl = server.getUrl();
        game = new IntentData.CommonData(GAME, "netease", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, GAME, null, config);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.addAccount("player@mail.com", "pw");
        uid = MpayLoginTestSupport.login(activity, game, "player@mail.com", "pw").uid;
        MpayLoginTestSupport.sessionLogin(activity, game, uid);
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    /**
     * Runs one recovery with a fresh callback and waits for its code, and it is used only after
     * the permission is granted, so no permission request is left pending.
     */
    private Integer recover() throws Exception {
        RecordingRestore callback = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, callback).startRecovery();
        MpayLoginTestSupport.idleUntil(() -> callback.code != null);
        return callback.code;
    }

    @Test
    public void eachRefusalHasItsCode() throws Exception {
        RecordingRestore refused = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, refused).startRecovery();
        // Nothing is granted yet, so startRecovery asks for a permission, and the last request on
        // the activity is read so it can be answered by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // the app declares the permission asked for, so a device asks the user for it
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(request.requestedPermissions[0]));
        // Answering with the same request code routes the denial back to this recovery, and the
        // next line checks -2 without idling, so the failure is reported synchronously.
        PermissionUtils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Integer.valueOf(-2), refused.code);

        // Grants the permission PermissionUtils asks for on this device, so every later recover()
        // skips the request.
        shadowOf(activity.getApplication()).grantPermissions(PermissionUtils.PermissionType.get(activity).permission);
        // no guest has logged in on this device
        assertEquals(Integer.valueOf(-6), recover());

        // the kept guest is one the server no longer knows
        MpayLoginTestSupport.autoLogin(activity, GAME, server.getUrl());
        // The guest that autoLogin kept on the device stays there, while the server drops it.
        server.userCenter.forgetGuests();
        assertEquals(Integer.valueOf(-5), recover());

        // the game's settings no longer offer guest recovery
        server.userCenter.gameConfig(GAME).put("guest_recovery_enabled", false);
        // Logs in again so that the changed game settings are picked up before the recovery runs.
        MpayLoginTestSupport.sessionLogin(activity, game, uid);
        assertEquals(Integer.valueOf(-1), recover());
    }

    @Test
    public void cancelledPermissionRequestIsARefusal() throws Exception {
        RecordingRestore cancelled = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, cancelled).startRecovery();
        // the request is interrupted: the answer carries no permissions and no results
        PermissionUtils.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Unlike the denial in the first test, this path waits for the code before checking it.
        MpayLoginTestSupport.idleUntil(() -> cancelled.code != null);
        assertEquals(Integer.valueOf(-2), cancelled.code);
    }
}
