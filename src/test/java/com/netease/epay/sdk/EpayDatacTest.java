package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EpayDatacTest {
    @Before
    public void setUp() {
        EpayTestSupport.reset();
    }

    @After
    public void tearDown() {
        EpayTestSupport.reset();
    }

    @Test
    public void eventsReachTheCollectorWithSessionOrderAndHiddenAccount() throws Exception {
        PacManHelper.init(RuntimeEnvironment.getApplication(), "dev-1", false);
        ControllerRouter.initCtrlManifest(Collections.singletonMap("datacTest", EpayTestSupport.TestController.class.getName()));
        ControllerRouter.route("datacTest", RuntimeEnvironment.getApplication(), null, null);
        BaseData.getBus().sessionId = "s1";
        BaseData.getBus().orderId = "o1";
        BaseData.getBus().crosId = "c1";
        BaseData.accountId = "acc-9";

        SWBuilder builder = new SWBuilder();
        builder.action("payClick").errorCode("FC01");
        builder.setLevel(2);
        PacManHelper.eat(builder.build());
        ExceptionUtil.uploadSentry("EP0999", "boom");

        List<Watch> events = PacManHelper.takeAll();
        assertEquals(2, events.size());
        Watch w = events.get(0);
        assertEquals("payClick", w.action);
        assertEquals("s1", w.sessionId);
        assertEquals("o1", w.orderID);
        assertEquals("EPAY", w.sdkChannel);
        assertEquals("c1", w.extras.get("crosId"));
        assertEquals("2", w.extras.get("level"));
        assertEquals("dev-1", w.extras.get("deviceId"));
        String key = DigestUtil.getMD5("acc-9");
        assertEquals(key, w.userName);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(w.extras.get("enName"), Base64.DEFAULT));
        assertEquals("acc-9", new String(plain, StandardCharsets.UTF_8));
        assertEquals("EP0999", events.get(1).errorCode);
        assertEquals("boom", events.get(1).errorDes);
    }
}
