package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.R;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** MPAY-UC-MAIN: the user center of the logged-in account, its entries and how it closes. */
@RunWith(RobolectricTestRunner.class)
public class MpayUserCenterMainTest {
    private static final IntentData.CommonData GAME = new IntentData.CommonData("uc-main", "netease", null);

    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private MpayUserCenterTestSupport.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        SdkContext.getInstance().init(Robolectric.buildActivity(android.app.Activity.class).get(), GAME.gameId, null, config);
        account = server.addAccount("centre", "pw", "13800001111");
        MpayUserCenterTestSupport.storeLoggedIn(GAME.gameId, account);
        callback = new MpayUserCenterTestSupport.RecordingCallback();
        AASProxy.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    private MpayUserCenterActivity open() throws Exception {
        final MpayUserCenterActivity host = Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserCenterActivity, new ActivityParams(GAME, account.uid, callback))).setup().get();
        MpayLoginTestSupport.idleUntil(() -> ((GridView) host.findViewById(R.id.netease_mpay__entry_selector_options)).getAdapter() != null
                || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        return host;
    }

    private static List<String> entries(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add((String) grid.getAdapter().getView(i, null, grid).getTag());
        }
        return ids;
    }

    private static void click(GridView grid, String id) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (id.equals(cell.getTag())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    @Test
    public void showsTheAccountAndItsEntriesWhichOpenTheirPages() throws Exception {
        server.userCenter.setEntries(account.uid, "forum", "mail", "qrcode", "payment_manage", "logout", "feedback", "gift");
        MpayUserCenterActivity host = open();
        GridView grid = host.findViewById(R.id.netease_mpay__entry_selector_options);
        assertEquals(List.of("forum", "mail", "payment_manage", "gift"), entries(grid));
        TextView name = host.findViewById(R.id.netease_mpay__login_center_username);
        assertEquals("centre", name.getText().toString());

        ShadowActivity shadow = shadowOf(host);
        Object[][] expected = {{"mail", ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, 8},
                {"forum", ActivityLauncher.ActivityTarget.WebLinksActivity, 10},
                {"payment_manage", ActivityLauncher.ActivityTarget.PaymentManageActivity, 7},
                {"gift", ActivityLauncher.ActivityTarget.WebLinksActivity, 7}};
        for (Object[] entry : expected) {
            click(grid, (String) entry[0]);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(((ActivityLauncher.ActivityTarget) entry[1]).ordinal(), IntentData.getInt(started.intent, IntentKey.REAL_ACTIVITY_CLASS));
            assertEquals(entry[2], started.requestCode);
        }
        assertFalse(host.isFinishing());

        // Five taps on the avatar show the version; the fifth tap on the name shows and copies the uid.
        View avatar = host.findViewById(R.id.netease_mpay__login_urs_avatar);
        for (int i = 0; i < 5; i++) {
            avatar.performClick();
            name.performClick();
        }
        TextView version = host.findViewById(R.id.netease_mpay__login_center_sdk_version);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertEquals("5.18.0(0_0/0)", version.getText().toString());
        assertEquals(account.uid, name.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void guestRecoveryEntryLogsTheKeptGuestInInsteadOfTheAccount() throws Exception {
        AccountStorage storage = new AccountStorage(RuntimeEnvironment.getApplication(), GAME.gameId);
        com.netease.mpay.storage.module.UserConfig config = storage.configStore().getUserConfig();
        config.guestRecoveryEnabled = true;
        storage.configStore().saveUserConfig(config);
        storage.saveGuestInfo(new AccountStorage.GuestInfo("kept-kid", null));
        MpayLoginServer.Account guest = server.userCenter.addGuest("kept-kid");
        server.userCenter.setEntries(account.uid, "guest_recovery");
        MpayUserCenterActivity host = open();
        shadowOf(host.getApplication()).grantPermissions(
                com.netease.mpay.widget.PermissionUtils.PermissionType.get(host).permission);

        click(host.findViewById(R.id.netease_mpay__entry_selector_options), "guest_recovery");
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.loggedOut);
        assertEquals(guest.uid, callback.user.uid);
        assertEquals(guest.token, callback.user.token);
        assertTrue(host.isFinishing());
    }

    @Test
    public void closingTellsTheGameAndReportsTheRealnameStatus() throws Exception {
        server.pay.setRealname(account.uid, true, 19);
        MpayUserCenterActivity host = open();
        host.findViewById(R.id.netease_mpay__title_close).performClick();
        assertTrue(host.isFinishing());
        assertEquals(1, callback.finished);
        MpayLoginTestSupport.idleUntil(() -> AASProxy.getInstance().getRealnameStatus(account.uid) != null);
        assertTrue(AASProxy.getInstance().getRealnameStatus(account.uid).verified);
        assertEquals(19, AASProxy.getInstance().getRealnameStatus(account.uid).age);
        assertEquals(Boolean.TRUE, new AccountStorage(host, GAME.gameId).accountStore().getAccount(account.uid).realnameStatus);
    }

    @Test
    public void expiredLoginLogsTheAccountOutAndOpensTheLogin() throws Exception {
        account.token = "another-login";
        MpayUserCenterActivity host = open();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(account.uid, callback.loggedOut);
        assertNull(new AccountStorage(host, GAME.gameId).accountStore().getAccount(account.uid).token);
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.UrsLoginActivity.ordinal(), IntentData.getInt(login.intent, IntentKey.REAL_ACTIVITY_CLASS));
        assertTrue(host.isFinishing());
    }
}
