package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.SignResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.store.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        Intent intent = new Intent().putExtra(IntentKey.REAL_ACTIVITY_CLASS.getKey(), 999);
        assertEquals(ActivityLauncher.ActivityTarget.LoginActivity, IntentData.getActivityTarget(intent));
        Bundle sign = new Bundle();
        sign.putInt(IntentKey.RESULT_SIGN_INTERNAL_RESULT.getKey(), 7);
        assertEquals(SignResult.SignStatus.UNKNOWN, ((SignResult) IntentResult.fromBundle(IntentResult.CODE_SIGN, sign)).status);
    }

    @Test
    public void oneStoredAccountIsSelected() {
        AccountStore store = new AccountStorage(RuntimeEnvironment.getApplication(), "game1").accountStore();
        LoginResponse2 a = new LoginResponse2();
        a.uid = "a";
        LoginResponse2 b = new LoginResponse2();
        b.uid = "b";
        store.save(new AccountInfo("dev", "a", a), null, true);
        store.save(new AccountInfo("dev", "b", b), null, true);
        assertEquals("b", store.loadUsers().defaultUid);
        assertFalse(store.getAccount("a").selected);
        assertEquals("b", store.loadUsers().accounts.get(0).uid);
    }
}
