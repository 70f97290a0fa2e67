/*
 * Drives the full user center in MpayUserCenterActivity after a login and the game's session login
 * against a local MpayLoginServer. show() launches the center through ActivityLauncher and waits
 * until the entry grid has an adapter or an alert dialog appears. Tests then tap entries, the
 * avatar, the name or close, and check the pages started for a result. They also check the calls
 * recorded by RecordingCallback, the realname status in AASProxy, and the stored account in
 * AccountStorage. setUp resets AASProxy and tearDown resets SdkContext so cached state does not
 * carry between tests.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.netease.mpay.server.response.LoginResponse2;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * MPAY-UC-MAIN: after the game's login and session login, the user center of the account, its
 * entries, their pages and how it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayUserCenterMainTest {
    /**
     * Used both to init SdkContext and inside the expected page URLs, so the forum URL's app_id
     * follows it.
     */
    private static final String GAME_ID = "uc-main";

    private MpayLoginServer server;
    private IntentData.CommonData game;
    private Activity activity;
    private MpayLoginServer.Account account;
    private MpayUserCenterTestSupport.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        game = new IntentData.CommonData(GAME_ID, "netease", server.getUrl());
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, GAME_ID, null, config);
        account = server.addAccount("centre@mail.com", "pw", "13800001111");
        callback = new MpayUserCenterTestSupport.RecordingCallback();
        AASProxy.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    /** The game's login and session login of the account, then its user center. */
    private MpayUserCenterActivity open() throws Exception {
        MpayLoginTestSupport.sessionLogin(activity, game, MpayLoginTestSupport.login(activity, game, "centre@mail.com", "pw").uid);
        return show();
    }

    private MpayUserCenterActivity show() throws Exception {
        final MpayUserCenterActivity host = MpayUserCenterTestSupport.openUserCenter(activity, game, account.uid, callback);
        // Waiting for either signal covers both outcomes. The expired-login test gets a dialog and
        // never a grid adapter, so waiting on the grid alone would time out.
        MpayLoginTestSupport.idleUntil(() -> ((GridView) host.findViewById(R.id.netease_mpay__entry_selector_options)).getAdapter() != null
                || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        return host;
    }

    /**
     * Reads each cell's tag from a fresh adapter view, giving the entry ids in display order
     * without laying out the grid.
     */
    private static List<String> entries(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add((String) grid.getAdapter().getView(i, null, grid).getTag());
        }
        return ids;
    }

    @Test
    public void afterTheSessionLoginTheUserCenterShowsTheAccountAndItsEntries() throws Exception {
        // Seven entries are set, but the assertion below expects only forum, mail, payment_manage
        // and gift, in that order. qrcode, logout and feedback are expected not to be shown.
        server.userCenter.setEntries(account.uid, "forum", "mail", "qrcode", "payment_manage", "logout", "feedback", "gift");
        // logged in, not yet through the game's session login: the account is not verified
        MpayLoginTestSupport.login(activity, game, "centre@mail.com", "pw");
        // Without the session login, the center finishes during setup and calls onDialogFinish
        // once.
        assertTrue(MpayUserCenterTestSupport.openUserCenter(activity, game, account.uid, callback).isFinishing());
        assertEquals(1, callback.finished);

        MpayLoginTestSupport.sessionLogin(activity, game, account.uid);
        MpayUserCenterActivity host = show();
        GridView grid = host.findViewById(R.id.netease_mpay__entry_selector_options);
        assertEquals(List.of("forum", "mail", "payment_manage", "gift"), entries(grid));
        TextView name = host.findViewById(R.id.netease_mpay__login_center_username);
        assertEquals("centre@mail.com", name.getText().toString());

        ShadowActivity shadow = shadowOf(host);
        // Each row holds the entry id, the target whose ordinal is read from REAL_ACTIVITY_CLASS,
        // and the request code. Forum uses 10, mail 8, and payment_manage and gift share 7.
        Object[][] expected = {{"mail", ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, 8},
                {"forum", ActivityLauncher.ActivityTarget.WebLinksActivity, 10},
                {"payment_manage", ActivityLauncher.ActivityTarget.PaymentManageActivity, 7},
                {"gift", ActivityLauncher.ActivityTarget.WebLinksActivity, 7}};
        for (Object[] entry : expected) {
            MpayUserCenterTestSupport.clickEntry(host, (String) entry[0]);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(((ActivityLauncher.ActivityTarget) entry[1]).ordinal(), IntentData.getInt(started.intent, IntentKey.REAL_ACTIVITY_CLASS));
            assertEquals(entry[2], started.requestCode);
        }
        // Starting these pages for a result must leave the center itself open.
        assertFalse(host.isFinishing());

        // Five taps on the avatar show the version; the fifth tap on the name shows and copies the uid.
        View avatar = host.findViewById(R.id.netease_mpay__login_urs_avatar);
        // Avatar and name taps alternate within one loop, yet both are expected to react after
        // their fifth tap, so a tap on one does not reset the other's count.
        for (int i = 0; i < 5; i++) {
            avatar.performClick();
            name.performClick();
        }
        TextView version = host.findViewById(R.id.netease_mpay__login_center_sdk_version);
        assertEquals(View.VISIBLE, version.getVisibility());
        // The version text is compared exactly, so any change to how the SDK version is shown
        // breaks this assertion.
        assertEquals("5.18.0(0_0/0)", version.getText().toString());
        assertEquals(account.uid, name.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The entry's page shown in its host: its web view once it has loaded. */
    private WebView page(MpayUserCenterActivity host, String entry) throws Exception {
        MpayUserCenterTestSupport.clickEntry(host, entry);
        // Robolectric only records started activities, so the entry's recorded intent is built
        // into a second host by hand. The web view is the first child of its content view.
        Activity page = Robolectric.buildActivity(MpayUserCenterActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page is not loaded synchronously; the last loaded URL stays null until the web view
        // has been asked to load.
        MpayLoginTestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void entryPagesAreTheServersPagesForTheAccount() throws Exception {
        server.userCenter.setEntries(account.uid, "forum", "gift", "payment_manage", "bind_mobile");
        MpayUserCenterActivity host = open();
        // Forum is expected to load by app_id, and gift through the outgoing URL with uid and
        // entry. payment_manage is only checked for its entry suffix.
        assertEquals(server.getUrl() + "/mpay/oauth/web/forum?app_id=" + GAME_ID, shadowOf(page(host, "forum")).getLastLoadedUrl());
        assertEquals(server.getUrl() + "/mpay/oauth/web/outgoing?uid=" + account.uid + "&entry=gift", shadowOf(page(host, "gift")).getLastLoadedUrl());
        assertTrue(shadowOf(page(host, "payment_manage")).getLastLoadedUrl().endsWith("&entry=payment_manage"));

        // the bind-mobile page tells it is done (1419): the user center closes to be shown again
        Object bridge = shadowOf(page(host, "bind_mobile")).getJavascriptInterface("mpayLink");
        // The bridge's class is only known at run time here, so onLinkResult is found and called
        // by reflection. setAccessible lets invoke reach it even if the class is not public.
        java.lang.reflect.Method done = bridge.getClass().getMethod("onLinkResult", int.class, String.class);
        done.setAccessible(true);
        done.invoke(bridge, 1419, "");
        // The main looper is idled before checking, so the result may be handled as posted work.
        // Afterwards the center must be finishing and must have told the game exactly once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertEquals(1, callback.finished);
    }

    @Test
    public void guestRecoveryEntryLogsTheKeptGuestInInsteadOfTheAccount() throws Exception {
        // The auto login creates a guest and keeps it on the device. Its uid is what the recovery
        // entry is later expected to log in.
        LoginResponse2 guest = MpayLoginTestSupport.autoLogin(activity, GAME_ID, server.getUrl()).response;
        server.userCenter.setEntries(account.uid, "guest_recovery");
        MpayUserCenterActivity host = open();
        // Grants the permission that PermissionUtils names for this host, so the entry proceeds
        // without a permission request.
        shadowOf(host.getApplication()).grantPermissions(
                com.netease.mpay.widget.PermissionUtils.PermissionType.get(host).permission);

        MpayUserCenterTestSupport.clickEntry(host, "guest_recovery");
        // Recovery does not finish synchronously, so onLoginSuccess is the signal. By then the
        // account must be logged out and the kept guest logged in.
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.loggedOut);
        assertEquals(guest.uid, callback.user.uid);
        assertTrue(host.isFinishing());
    }

    @Test
    public void closingTellsTheGameAndReportsTheRealnameStatus() throws Exception {
        server.pay.setRealname(account.uid, true, 19);
        MpayUserCenterActivity host = open();
        // Closing finishes the center at once and calls onDialogFinish. The realname status
        // arrives later, so the test idles until AASProxy has it, then checks it was also stored
        // on the account as TRUE.
        host.findViewById(R.id.netease_mpay__title_close).performClick();
        assertTrue(host.isFinishing());
        assertEquals(1, callback.finished);
        MpayLoginTestSupport.idleUntil(() -> AASProxy.getInstance().getRealnameStatus(account.uid) != null);
        assertTrue(AASProxy.getInstance().getRealnameStatus(account.uid).verified);
        assertEquals(19, AASProxy.getInstance().getRealnameStatus(account.uid).age);
        assertEquals(Boolean.TRUE, new AccountStorage(host, GAME_ID).accountStore().getAccount(account.uid).realnameStatus);
    }

    @Test
    public void closedUserCenterTellsTheGameOnceWhenItsHostIsDestroyed() throws Exception {
        MpayLoginTestSupport.sessionLogin(activity, game, MpayLoginTestSupport.login(activity, game, "centre@mail.com", "pw").uid);
        // Launches the center as the game would, with request code 3. The controller is kept so
        // the host can be driven through pause, stop and destroy.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.UserCenterActivity, new ActivityParams(game, account.uid, callback), null, 3);
        ActivityController<MpayUserCenterActivity> host = Robolectric.buildActivity(MpayUserCenterActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        MpayLoginTestSupport.idleUntil(() -> ((GridView) host.get().findViewById(R.id.netease_mpay__entry_selector_options)).getAdapter() != null);
        host.get().findViewById(R.id.netease_mpay__title_close).performClick();
        // Destroying the host after close must not report a second finish, so the count stays at
        // 1.
        host.pause().stop().destroy();
        assertEquals(1, callback.finished);
    }

    @Test
    public void expiredLoginLogsTheAccountOutAndOpensTheLogin() throws Exception {
        MpayLoginTestSupport.sessionLogin(activity, game, MpayLoginTestSupport.login(activity, game, "centre@mail.com", "pw").uid);
        // A new token on the server invalidates the client's login, so show() returns once the
        // alert dialog appears, with no grid.
        account.token = "another-login";
        MpayUserCenterActivity host = show();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog is expected to log the account out, clear its stored token, start
        // the URS login page and finish the center.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(account.uid, callback.loggedOut);
        assertNull(new AccountStorage(host, GAME_ID).accountStore().getAccount(account.uid).token);
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.UrsLoginActivity.ordinal(), IntentData.getInt(login.intent, IntentKey.REAL_ACTIVITY_CLASS));
        assertTrue(host.isFinishing());
    }
}
