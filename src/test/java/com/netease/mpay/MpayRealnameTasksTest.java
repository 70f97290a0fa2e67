package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.netease.mpay.MpayLoginTestSupport.Answer;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.RealNameTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-TASK-REALNAME: RealNameTask against the mpay stand-in server. Nothing in the build starts it
 * yet: it runs from its constructor as a caller would. RealnameVerifyTask runs from the face check
 * of the mobile-disabled page (MpayMobileDisabledTest), RealNameQueryTask from the QR pay page's
 * status poller (MpayPayPagesTest), RealnameTask from the user center (MpayUserCenterMainTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MpayRealnameTasksTest {
    /** An ID number of someone born on 2000-01-01 (its check character is right). */
    private static final String ID_NUM = "11010120000101001" + checkChar("11010120000101001");

    private MpayLoginServer server;
    private Activity activity;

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
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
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
}
