/*
 * Parses a pay-methods answer with SdkGson into HomeData and checks what each pay-method model
 * derives: title, description, label, icon and usability. It also checks the chooser name that
 * PayData.getNowPayChooser reports once that model is set as PayData.nowPayChooser. The second
 * test covers combined balance-and-card pay, where combineQuickPayId and combineCardInfos decide
 * the reported name and the card used. PayData is static, so it is reset before and after each
 * test.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpayPayModelsTest {
    /**
     * Holds one entry for each pay-method type and two cards: q1, which is usable, and q2, which
     * is unusable and carries a msg.
     */
    private static final String PAY_METHODS = "{\"operationResp\":\"000000\","
            + "\"balanceInfo\":{\"amount\":\"5.00\",\"useable\":\"USEABLE\",\"balanceCombinePay\":true},"
            + "\"cardInfos\":[{\"bankQuickPayId\":\"q1\",\"bankName\":\"招商银行\",\"cardNoTail\":\"1234\",\"useable\":\"USEABLE\"},"
            + "{\"bankQuickPayId\":\"q2\",\"bankName\":\"工商银行\",\"useable\":\"UNUSEABLE\",\"msg\":\"超限额\"}],"
            + "\"ebankInfo\":{\"ebanks\":[{\"bankId\":\"b1\",\"bankName\":\"网银\",\"useable\":\"USEABLE\"}]},"
            + "\"walletBalanceInfo\":{\"amount\":\"3.00\",\"useable\":\"USEABLE\"},"
            + "\"passwdFreePayInfo\":{\"useable\":\"USEABLE\"},"
            + "\"wechatPayInfo\":{\"useable\":\"USEABLE\",\"realFee\":\"0.60\",\"msg\":\"推荐\"},"
            + "\"aliPayInfo\":{\"useable\":\"UNUSEABLE\",\"msg\":\"维护中\"},"
            + "\"unionPayInfo\":{\"useable\":\"USEABLE\"},\"abroadUnionPayInfo\":{\"useable\":\"USEABLE\"},"
            + "\"bindAccountInfo\":{\"useable\":\"USEABLE\",\"bindAccountContent\":\"他人代付\"},"
            + "\"newBindCardInfo\":{\"useable\":\"USEABLE\",\"couponInfo\":\"立减1元\"},"
            + "\"splitInfo\":{\"usable\":\"USEABLE\"}}";

    @Before
    public void setUp() {
        EpayTestSupport.reset();
        PayData.resetData();
    }

    @After
    public void tearDown() {
        PayData.resetData();
        EpayTestSupport.reset();
    }

    /**
     * Sets the static chooser and reads back its name; the chooser stays set until the next call
     * or the reset in tearDown.
     */
    private String chosen(IPayChooser chooser) {
        PayData.nowPayChooser = chooser;
        return PayData.getNowPayChooser();
    }

    @Test
    public void payMethodsAnswerGivesTitledUsableChoosers() {
        HomeData home = SdkGson.getGson().fromJson(PAY_METHODS, HomeData.class);
        assertEquals("支付宝", home.aliPayInfo.getTitle());
        assertFalse(home.aliPayInfo.isUsable());
        // An unusable method keeps the answer's msg as its description.
        assertEquals("维护中", home.aliPayInfo.getDesp());
        assertEquals(R.drawable.epaysdk_icon_alipay, home.aliPayInfo.getIconDefaultRes());
        assertEquals("微信支付", home.wechatPayInfo.getTitle());
        // WeChat's description is built from realFee 0.60 rather than from its msg.
        assertEquals("收取通道费0.60元", home.wechatPayInfo.getDesp());
        assertEquals("银联", home.unionPayInfo.getTitle());
        assertEquals("仅支持海外银行卡", home.abroadUnionPayInfo.getLabel());
        assertEquals("他人代付", home.bindAccountInfo.getTitle());
        assertEquals("立减1元", home.newBindCardInfo.getCouponInfo());
        assertTrue(home.newBindCardInfo.isUsable());
        assertTrue(home.splitInfo.isUsable());
        assertTrue(new SwitchAccountInfo().isUsable());
        // A card's title is the bank name followed by the card tail in parentheses.
        assertEquals("招商银行(1234)", home.cardInfos.get(0).getTitle());
        assertFalse(home.cardInfos.get(1).isUsable());

        assertEquals("balance", chosen(home.balanceInfo));
        assertEquals("quickpay", chosen(home.cardInfos.get(0)));
        assertEquals("ebank", chosen(home.ebankInfo.ebanks.get(0)));
        assertEquals("splitPay", chosen(home.splitInfo));
        assertEquals("walletBalance", chosen(home.walletBalanceInfo));
        assertEquals("passwdFreePay", chosen(home.passwdFreePayInfo));
        assertEquals("none", chosen(PayChooserImpl.newInstance()));
        // WeChat gets no chooser name, unlike every other model checked above.
        assertNull(chosen(home.wechatPayInfo));
    }

    @Test
    public void combinedPayPicksItsCardAndBalance() {
        HomeData home = SdkGson.getGson().fromJson(PAY_METHODS, HomeData.class);
        PayData.nowPayChooser = home.balanceInfo;
        PayData.combineCardInfos = home.cardInfos;
        // With balance chosen and cards set but no combine quick pay id, the name is still
        // balance.
        assertEquals("balance", PayData.getNowPayChooser());
        PayData.combineQuickPayId = "q2";
        // Setting q2 turns the name into balanceCombinePay and makes card q2 the combine chooser,
        // even though q2 is marked unusable.
        assertEquals("balanceCombinePay", PayData.getNowPayChooser());
        assertSame(home.cardInfos.get(1), PayData.getNowCombinePayChooser());
        PayData.combineQuickPayId = "q9";
        // An id missing from the list, q9, falls back to the list's first card, q1; an empty list
        // gives null.
        assertSame(home.cardInfos.get(0), PayData.getCombineCardInfo());
        PayData.combineCardInfos = new ArrayList<>();
        assertNull(PayData.getCombineCardInfo());
    }
}
