/*
 * Checks the pieces the login pages rely on, without driving their UI. A LoginResult survives a
 * round trip through a Bundle, and unknown indexes in an intent or a bundle fall back to defaults.
 * After two logins, only the later account is selected in AccountStore.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.SignResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.store.AccountStore;

import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the login pages rest on: results crossing activities, the target fallback, the selected account. */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginIntentTest {

    @Test
    public void loginResultCrossesActivitiesWhole() {
        LoginResponse2 response = new LoginResponse2();
        response.uid = "1";
        response.token = "t";
        response.loginType = 3;
        response.maskRelatedMobile = "138****1111";
        response.needAas = true;
        response.guestUdid = "g";
        LoginResult sent = new LoginResult("dev", response);
        sent.isUsed = true;
        // The result is rebuilt from the bundle by its code, so CODE_LOGIN must map back to a
        // LoginResult, and every field set above must come out the same, including isUsed, which
        // was set after construction.
        LoginResult read = (LoginResult) IntentResult.fromBundle(IntentResult.CODE_LOGIN, sent.toBundle());
        assertEquals("dev", read.devId);
        assertEquals("t", read.token);
        assertEquals(3, read.loginType);
        assertEquals("138****1111", read.maskRelatedMobile);
        assertTrue(read.needAas);
        assertTrue(read.isUsed);
        assertEquals("g", read.guestUdid);
    }

    @Test
    public void unknownIndexesFallBack() {
        // 999 matches no ActivityTarget index, so getActivityTarget falls back to LoginActivity
        // rather than failing.
        Intent intent = new Intent().putExtra(IntentKey.REAL_ACTIVITY_CLASS.getKey(), 999);
        assertEquals(ActivityLauncher.ActivityTarget.LoginActivity, IntentData.getActivityTarget(intent));
        Bundle sign = new Bundle();
        // A sign status index of 7 matches no SignStatus, so the result reads as UNKNOWN.
        sign.putInt(IntentKey.RESULT_SIGN_INTERNAL_RESULT.getKey(), 7);
        assertEquals(SignResult.SignStatus.UNKNOWN, ((SignResult) IntentResult.fromBundle(IntentResult.CODE_SIGN, sign)).status);
    }

    @Test
    public void oneStoredAccountIsSelected() throws Exception {
        MpayLoginServer server = new MpayLoginServer();
        try {
            MpayLoginServer.Account a = server.addAccount("a@mail.com", "pw");
            MpayLoginServer.Account b = server.addAccount("b@mail.com", "pw");
            IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
            MpayLoginTestSupport.login(Robolectric.setupActivity(Activity.class), game, a.name, "pw");
            MpayLoginTestSupport.login(Robolectric.setupActivity(Activity.class), game, b.name, "pw");
            AccountStore store = new AccountStorage(RuntimeEnvironment.getApplication(), "game1").accountStore();
            // The later login becomes the default uid and comes first in the account list, while
            // the earlier account loses its selected flag.
            assertEquals(b.uid, store.loadUsers().defaultUid);
            assertFalse(store.getAccount(a.uid).selected);
            assertEquals(b.uid, store.loadUsers().accounts.get(0).uid);
        } finally {
            // Cleanup sits in finally because this test creates its own server and session instead
            // of using setUp and tearDown.
            SdkContext.getInstance().logout();
            server.stop();
        }
    }
}
