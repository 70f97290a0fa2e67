package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.server.response.QrCodePayStatusResp;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.RealNameQueryTask;
import com.netease.mpay.task.RealNameTask;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.RealnameVerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-TASK-REALNAME: the real-name tasks against the mpay stand-in server. Nothing in the build
 * starts RealNameTask or RealnameVerifyTask yet (the face check's RealNameVerifier is to); the QR
 * pay page's status poller builds RealNameQueryTask as it is built here.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayRealnameTasksTest {
    /** An ID number of someone born on 2000-01-01 (its check character is right). */
    private static final String ID_NUM = "11010120000101001" + checkChar("11010120000101001");

    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private Activity activity;

    static class Answer<T> implements TaskCallback<T> {
        T result;
        TaskErrorCode error;
        String message;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(TaskErrorCode code, String message) {
            this.error = code;
            this.message = message;
            done = true;
        }
    }

    static String checkChar(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return String.valueOf("10X98765432".charAt(sum % 11));
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        account = server.addAccount("neo", "secret1", "13800000001");
        account.token = "token-of-neo";
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().init(activity, "game1", null, null);
        server.stop();
    }

    private void storeAccount() {
        AccountInfo info = new AccountInfo();
        info.uid = account.uid;
        info.token = account.token;
        info.userName = "neo";
        new AccountStorage(activity, "game1").accountStore().save(info, server.getUrl(), true);
    }

    @Test
    public void realNameOfTheDeviceNeedsAWellFormedIdNumber() throws Exception {
        Answer<AlipayOrder> given = new Answer<>();
        new RealNameTask(activity, "game1", server.getUrl(), "Neo", ID_NUM, given).execute();
        MpayLoginTestSupport.idleUntil(() -> given.done);
        assertNotNull(given.result.ticket);

        String wrongCheck = ID_NUM.substring(0, 17) + (ID_NUM.endsWith("0") ? "1" : "0");
        Answer<AlipayOrder> refused = new Answer<>();
        new RealNameTask(activity, "game1", server.getUrl(), "Neo", wrongCheck, refused).execute();
        MpayLoginTestSupport.idleUntil(() -> refused.done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, refused.error);
        assertEquals("not an ID number", refused.message);
    }

    @Test
    public void faceVerificationSetsTheAccountsRealnameStatus() throws Exception {
        storeAccount();
        GLFaceDetectData data = new GLFaceDetectData();
        data.realname = "Neo";
        data.idRegion = "cn";
        data.idNum = ID_NUM;
        Answer<AlipayOrder> verified = new Answer<>();
        new RealnameVerifyTask(activity, "game1", server.getUrl(), verified).setVerifyData("on_face", data).execute();
        MpayLoginTestSupport.idleUntil(() -> verified.done);
        assertEquals("realname-" + account.uid + "-on_face", verified.result.ticket);

        // The status the user center asks for on exit now tells the verification and its age.
        final boolean[] done = new boolean[1];
        new RealnameTask(activity, "game1", server.getUrl(), RealnameTask.RealnameMode.REALNAME_STATUS_IN_FOREGROUND,
                new RealnameTask.RealnameCallback() {
                    @Override
                    public void onResult(com.netease.mpay.server.response.RealnameResponse response) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(TaskCallback.TaskErrorCode errorCode, String err) {
                        done[0] = true;
                    }
                }).execute();
        MpayLoginTestSupport.idleUntil(() -> done[0]);
        AccountInfo stored = new AccountStorage(activity, "game1").accountStore().getAccount(account.uid);
        assertTrue(stored.realnameStatus);
    }

    @Test
    public void qrPayStatusPollFollowsTheOrder() throws Exception {
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        SdkContext.getInstance().init(activity, "game1", null, config);
        MpayPayHandler.Order order = server.pay.createOrder(account.uid, "gems", "6.00", "alipay");

        // As the QR page's poller builds it: game, uid, order id, source, and the last answer's order id.
        Answer<QrCodePayStatusResp> waiting = new Answer<>();
        new RealNameQueryTask(activity, "game1", account.uid, order.id, "qr", null, waiting).execute();
        MpayLoginTestSupport.idleUntil(() -> waiting.done);
        assertEquals(QrCodePayStatusResp.Status.WAITING, waiting.result.getStatus());
        assertEquals(order.id, waiting.result.orderId);
        assertNull(waiting.result.payInfo);

        MpayPayBilling.markPaid(server.pay, order.id);
        Answer<QrCodePayStatusResp> paid = new Answer<>();
        new RealNameQueryTask(activity, "game1", account.uid, order.id, "qr", waiting.result.orderId, paid).execute();
        MpayLoginTestSupport.idleUntil(() -> paid.done);
        assertEquals(QrCodePayStatusResp.Status.PAY_SUCCESS, paid.result.getStatus());
        assertTrue(paid.result.payInfo.contains("6.00"));
    }
}
