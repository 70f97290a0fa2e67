/*
 * Runs OnePassLoginTask directly against a local MpayLoginServer, with the SDK config pointing at
 * that server and entry 7 of thirdPartyConfig set. The device's number comes from Robolectric's
 * TelephonyManager shadow through sim(), and phone permissions are granted in setUp. Heard records
 * which callback the task used, and run() waits until any of them has fired. The tests cover the
 * login of a number's only account, the list offered when accounts share a number, and the failure
 * when no number is set.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.OneKeyLoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-ONEPASS: the carrier one-pass login through the quick-login SDK (a prefetch, then the
 * token), traded for the number's account: one account logs in, several are offered to choose
 * from, no SIM number fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayOnePassLoginTest {
    private MpayLoginServer server;
    private Activity activity;
    private final Heard heard = new Heard();

    /**
     * Keeps whichever of the three answers the task gives; only one is expected per run.
     */
    static class Heard implements OnePassLoginTask.OnePassCallback {
        LoginResponse2 response;
        OneKeyLoginResponse choice;
        TaskCallback.TaskErrorCode error;
        String message;

        @Override
        public void onSuccess(String type, LoginResponse2 response) {
            this.response = response;
        }

        @Override
        public void onFailure(TaskCallback.TaskErrorCode errorCode, String description) {
            this.error = errorCode;
            this.message = description;
        }

        @Override
        public void onSelectAccount(OneKeyLoginResponse response) {
            this.choice = response;
        }

        /**
         * True as soon as any answer has arrived, so idleUntil can stop on success, choice or
         * failure alike.
         */
        boolean done() {
            return response != null || choice != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // init returns the config it installed, so entry 7 is set to "biz-1" before any task reads
        // it.
        MpayOauthTestSupport.init(server.getUrl()).thirdPartyConfig.put(7, "biz-1");
        activity = Robolectric.setupActivity(Activity.class);
        // Both phone permissions are granted so the task may read the line number.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
    }

    @After
    public void tearDown() {
        MpayOauthTestSupport.reset();
        server.stop();
    }

    private void sim(String number) {
        // Sets the line number the shadow TelephonyManager reports; tests that skip this leave the
        // device with no number.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    private void run() throws Exception {
        // The task is started on each call with fresh TaskParams and the shared Heard, and the
        // test waits until it answers.
        new OnePassLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), true, "netease", 2, heard).execute();
        MpayLoginTestSupport.idleUntil(heard::done);
    }

    @Test
    public void theNumbersOneAccountLogsIn() throws Exception {
        MpayLoginServer.Account account = server.addAccount("neo", "pw", "13800001111");
        sim("13800001111");
        run();
        assertEquals(account.uid, heard.response.uid);
        // A single account logs in, and the token saved in AccountStorage for "game1" is the
        // server's token for it.
        assertEquals(account.token, new AccountStorage(activity, "game1").accountStore().getAccount(account.uid).token);
    }

    @Test
    public void severalAccountsAreOfferedToChooseFrom() throws Exception {
        MpayLoginServer.Account first = server.addAccount("neo", "pw", "13800001111");
        MpayLoginServer.Account second = server.addAccount("trinity", "pw", "13800001111");
        sim("13800001111");
        run();
        // Two accounts on one number give no login, only a choice, listed in the order the
        // accounts were added.
        assertNull(heard.response);
        assertEquals(2, heard.choice.accounts.size());
        assertEquals(first.uid, heard.choice.accounts.get(0).id);
        assertEquals(second.uid, heard.choice.accounts.get(1).id);
    }

    @Test
    public void withoutASimNumberTheLoginFails() throws Exception {
        server.addAccount("neo", "pw", "13800001111");
        run();
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, heard.error);
        assertEquals(activity.getString(R.string.netease_mpay__one_pass_login_fail_switch_other_login), heard.message);
        // Without a number the task fails with the string resource message and never calls the
        // server.
        assertEquals(0, server.getCalls().size());
    }
}
