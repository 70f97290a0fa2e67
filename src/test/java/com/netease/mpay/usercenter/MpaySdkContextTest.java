/*
 * Checks two behaviours of SdkContext after init. getFlag reads the game settings that came back
 * with the session login, and returns an empty string for unknown or null names.
 * tryCallbackLoginFailed reports an unfinished login to a callback, and Failure keeps the code and
 * LoginData it receives. tearDown resets the singleton because each test calls init for its own
 * game.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MPAY-RUNTIME: the flags the game asks for, and how a login that did not end is told. */
@RunWith(RobolectricTestRunner.class)
public class MpaySdkContextTest {

    static class Failure extends BaseAuthenticationCallback {
        int code;
        AuthenticationCallback.LoginData data;

        @Override
        public void onLoginFailed(int code, String message, LoginData data) {
            this.code = code;
            this.data = data;
        }
    }

    @After
    public void tearDown() {
        MpayUserCenterTestSupport.resetSdkContext();
    }

    @Test
    public void flagsComeFromTheGamesSettingsOfItsSessionLogin() throws Exception {
        MpayLoginServer server = new MpayLoginServer();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            IntentData.CommonData game = new IntentData.CommonData("rt-game", "netease", server.getUrl());
            // The server's setting keys differ from the flag names. The assertions below expect
            // hm_checkstand_config to read back as isHmCheckstandOpen and ios_checkstand_config as
            // isIosCheckstandOpen. isConfigH5Checkstand is never set here yet still reads "0".
            server.userCenter.gameConfig("rt-game").put("hm_checkstand_config", "1").put("ios_checkstand_config", "0");
            server.addAccount("flags@mail.com", "pw");
            MpayLoginTestSupport.sessionLogin(activity, game, MpayLoginTestSupport.login(activity, game, "flags@mail.com", "pw").uid);
            // init comes after the session login and gets a null config, so the flags checked
            // below come from settings already stored by that login.
            SdkContext.getInstance().init(activity, "rt-game", null, null);

            assertEquals("1", SdkContext.getInstance().getFlag("isHmCheckstandOpen"));
            assertEquals("0", SdkContext.getInstance().getFlag("isIosCheckstandOpen"));
            assertEquals("0", SdkContext.getInstance().getFlag("isConfigH5Checkstand"));
            assertEquals("", SdkContext.getInstance().getFlag("noSuchFlag"));
            assertEquals("", SdkContext.getInstance().getFlag(null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unfinishedLoginIsCancelWithoutALoginTypeElseFailureWithTheNetworkState() {
        // No login result has been set yet, so the failure is expected to carry code 2.
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "rt-game", null, null);
        Failure cancelled = new Failure();
        SdkContext.getInstance().tryCallbackLoginFailed(cancelled);
        assertEquals(2, cancelled.code);

        // After a login result of type 1 and network state 22, the test expects code 1,
        // lastLoginType 1 and networkErrCode 5. In other words, state 22 is reported to the game
        // as 5.
        SdkContext.getInstance().setLoginResult(1, false);
        SdkContext.getInstance().setNetworkState(22);
        Failure failed = new Failure();
        SdkContext.getInstance().tryCallbackLoginFailed(failed);
        assertEquals(1, failed.code);
        assertEquals(1, failed.data.lastLoginType);
        assertEquals(5, failed.data.networkErrCode);
    }
}
