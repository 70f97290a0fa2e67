package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.login.RestoreManager;
import com.netease.mpay.login.restore.GuestRecoveryProcess;
import com.netease.mpay.login.restore.RestoreCallback;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.UserConfig;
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

/** MPAY-GUEST-RECOVERY: the guest's key id found on the device and logged in again, and each refusal's code. */
@RunWith(RobolectricTestRunner.class)
public class MpayGuestRecoveryTest {
    private static final String GAME = "uc-guest";

    private MpayLoginServer server;
    private MpayConfig config;
    private Activity activity;
    private AccountStorage storage;

    static class RecordingRestore implements RestoreCallback {
        String devId;
        LoginResponse2 response;
        Integer code;

        @Override
        public void onSuccess(String token, LoginResponse2 response) {
            this.devId = token;
            this.response = response;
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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, GAME, null, config);
        storage = new AccountStorage(activity, GAME);
        UserConfig userConfig = storage.configStore().getUserConfig();
        userConfig.guestRecoveryEnabled = true;
        storage.configStore().saveUserConfig(userConfig);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(PermissionUtils.PermissionType.get(activity).permission);
    }

    @Test
    public void storedGuestKeyLogsTheGuestInAgain() throws Exception {
        grant();
        MpayLoginServer.Account guest = server.userCenter.addGuest("kid-1");
        storage.saveGuestInfo(new AccountStorage.GuestInfo("kid-1", null));
        RecordingRestore callback = new RecordingRestore();

        RestoreManager.getInstance().restore(activity, callback);
        MpayLoginTestSupport.idleUntil(() -> callback.response != null || callback.code != null);

        assertEquals(guest.uid, callback.response.uid);
        assertEquals(guest.token, callback.response.token);
        assertEquals(storage.getDeviceStore().load().devId, callback.devId);
        AccountInfo stored = storage.accountStore().getAccount(guest.uid);
        assertNotNull(stored);
        assertEquals(guest.token, stored.token);
        assertEquals(true, storage.getSessionStore().sessionRecord().loginTime > 0);
    }

    @Test
    public void eachRefusalHasItsCode() throws Exception {
        RecordingRestore refused = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, refused).startRecovery();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        PermissionUtils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Integer.valueOf(-2), refused.code);

        grant();
        RecordingRestore nothingKept = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, nothingKept).startRecovery();
        assertEquals(Integer.valueOf(-6), nothingKept.code);

        storage.saveGuestInfo(new AccountStorage.GuestInfo("unknown-kid", null));
        RecordingRestore unknown = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, unknown).startRecovery();
        MpayLoginTestSupport.idleUntil(() -> unknown.code != null);
        assertEquals(Integer.valueOf(-5), unknown.code);

        UserConfig userConfig = storage.configStore().getUserConfig();
        userConfig.guestRecoveryEnabled = false;
        storage.configStore().saveUserConfig(userConfig);
        RecordingRestore unsupported = new RecordingRestore();
        new GuestRecoveryProcess(activity, GAME, config.serverUrl, config, unsupported).startRecovery();
        assertEquals(Integer.valueOf(-1), unsupported.code);
    }
}
