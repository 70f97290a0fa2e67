/*
 * Checks the event recorded when the cashier opens: session, order, channel, crosId and device id
 * are filled in, and the account name appears only as its MD5 plus an AES-encrypted copy.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EpayDatacTest {
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void eventsReachTheCollectorWithSessionOrderAndHiddenAccount() throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s1";
        bus.crosId = "c1";
        BaseData.updateDataBus(bus);
        // Drains the events already recorded, so the search below sees only this payment's.
        PacManHelper.takeAll();
        ControllerRouter.route("pay", s.game, new JSONObject(), s.results::add);
        PayingActivity cashier = s.started(s.game, PayingActivity.class);
        // Waits until the cashier shows PayShortyFragment before the events are taken.
        WalletTestSupport.await(() -> WalletTestSupport.content(cashier) instanceof PayShortyFragment);

        Watch w = PacManHelper.takeAll().stream().filter(e -> "enter".equals(e.action)).findFirst().get();
        assertEquals("s1", w.sessionId);
        assertEquals(WalletTestSupport.ORDER, w.orderID);
        assertEquals("EPAY", w.sdkChannel);
        assertEquals("c1", w.extras.get("crosId"));
        assertEquals(BaseData.uuid_HABO, w.extras.get("deviceId"));
        // userName holds the MD5 hex of the account, not the account itself.
        String key = DigestUtil.getMD5("payer@163.com");
        assertEquals(key, w.userName);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the first 16 bytes of that 32-character hex string, an AES-128 key; ECB mode
        // with PKCS5 padding over base64 text is how enName has to be read back.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(w.extras.get("enName"), Base64.DEFAULT));
        assertEquals("payer@163.com", new String(plain, StandardCharsets.UTF_8));
    }
}
