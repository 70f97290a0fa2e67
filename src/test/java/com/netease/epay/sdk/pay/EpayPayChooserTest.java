/*
 * Drives the cashier through choosing and changing a pay method and through its side steps. These
 * steps are a quota error, switching to a bound account, the stay dialog with its countdown and
 * retention coupon, the password-free offer, the SMS step and adding a new card. Each test first
 * shapes the server's fields, such as balance, cards, bound accounts, verify item and remaining
 * time. It then opens the cashier through the cashier helper and drives views of the fragment
 * currently in the content container. Results and server-side request lists are checked last,
 * because pay answers arrive asynchronously and are awaited.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayBindAccountFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayRetainDialogFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard2Fragment;
import com.netease.epay.sdk.pay.ui.card.PayAddCard3Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class EpayPayChooserTest {
    private PayTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new PayTestSupport();
    }

    @After
    public void tearDown() {
        t.close();
    }

    /**
     * Fragments are added after the activity starts, so the wait checks both the fragment type and
     * that its view exists; later lookups through view() would otherwise hit a null view.
     */
    private PayingActivity cashier(JSONObject params, Class<? extends Fragment> first) throws Exception {
        ControllerRouter.route("pay", t.game, params, t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> first.isInstance(PayTestSupport.content(cashier)) && PayTestSupport.content(cashier).getView() != null);
        return cashier;
    }

    /**
     * Looks the id up in the current content fragment's view rather than the activity, so it finds
     * the view of whichever step is showing now.
     */
    private static View view(PayingActivity cashier, int id) {
        return PayTestSupport.content(cashier).getView().findViewById(id);
    }

    private static String payMethod(PayingActivity cashier) {
        return ((TextView) view(cashier, R.id.tv_paymethod)).getText().toString();
    }

    /**
     * Each card carries the fields the cashier displays, meaning bank, tail and masked phone, plus
     * a per-deal limit string passed through unchanged.
     */
    private void addCard(String id, String bank, String tail, String limit) throws Exception {
        t.server.pay.cards.add(new JSONObject().put("quickPayId", id).put("bankName", bank).put("cardNoTail", tail)
                .put("mobilePhone", "138****0000").put("limitPerDeal", limit));
    }

    @Test
    public void chooserListsUsableAndUnusableMethodsAndChoosingACardPaysWithIt() throws Exception {
        // With a zero balance the balance cannot pay, so the first card becomes the default and is
        // shown as bank name with its tail in brackets.
        t.server.pay.balance = "0.00";
        addCard("qp1", "招商银行", "1234", "");
        addCard("qp2", "工商银行", "5678", "");
        PayingActivity cashier = cashier(new JSONObject(), PayShortyFragment.class);
        assertEquals("招商银行(1234)", payMethod(cashier));

        view(cashier, R.id.rl_paymethod_expand).performClick();
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayChooserFragment && PayTestSupport.content(cashier).getView() != null);
        ListView usable = (ListView) view(cashier, R.id.lv_payments_list);
        ListView unusable = (ListView) view(cashier, R.id.lv_payments_unusable_list);
        // These counts tie the test to what the server lists for this set-up, two cards and a zero
        // balance; changing the server's method list changes them.
        assertEquals(3, usable.getAdapter().getCount());
        assertEquals(2, unusable.getAdapter().getCount());
        // Position 2 of the usable list is the second card, as the next assertion on its tail 5678
        // confirms.
        usable.performItemClick(null, 2, 2);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayShortyFragment && PayTestSupport.content(cashier).getView() != null);
        assertEquals("工商银行(5678)", payMethod(cashier));

        // payable is turned on only now, and the request must name qp2, proving the chosen card
        // and not the default was paid with.
        t.server.pay.payable = true;
        ((GridPasswordView) view(cashier, R.id.et_payshorty_pwd)).appendPassword("123456");
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);
        assertEquals("qp2", t.server.pay.payRequests.get(0).getString("quickPayId"));
    }

    @Test
    public void quotaFailureOffersToChangeTheMethod() throws Exception {
        // A limit of 10.00 is below the order's 12.50, and the quickPayId parameter preselects
        // this card, so submitting the password hits the server's quota error.
        addCard("qp1", "招商银行", "1234", "10.00");
        PayingActivity cashier = cashier(new JSONObject().put("quickPayId", "qp1"), PayShortyFragment.class);
        assertEquals("招商银行(1234)", payMethod(cashier));
        ((GridPasswordView) view(cashier, R.id.et_payshorty_pwd)).appendPassword("123456");
        PayTestSupport.await(() -> cashier.getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment") != null);
        TwoButtonMessageFragment dialog = (TwoButtonMessageFragment) cashier.getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment");
        PayTestSupport.await(() -> dialog.getView() != null);
        assertEquals("超出该卡单笔限额10.00元", ((TextView) dialog.getView().findViewById(R.id.tv_msg)).getText().toString());
        // The left button of the error dialog goes back to the chooser, and no result is reported
        // because the pay has not ended.
        dialog.getView().findViewById(R.id.btn_left).performClick();
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayChooserFragment);
        assertTrue(t.results.isEmpty());
    }

    @Test
    public void bindAccountListSwitchesToTheSecondAccountAndPaysFromIt() throws Exception {
        // These two accounts appear after the payer's own account; child index 1 below is the
        // third@ row, the second in the list, as its name check shows.
        t.server.pay.bindAccounts.add(new JSONObject().put("toBindAccount", "other@163.com").put("toBindAccountName", "另一账号"));
        t.server.pay.bindAccounts.add(new JSONObject().put("toBindAccount", "third@163.com").put("toBindAccountName", "第三账号"));
        t.server.pay.payable = true;
        PayingActivity cashier = cashier(new JSONObject().put("bindAccount", true), PayBindAccountFragment.class);
        View second = ((android.view.ViewGroup) view(cashier, R.id.ll_account_list)).getChildAt(1);
        assertEquals("第三账号", ((TextView) second.findViewById(R.id.tv_bind_account_name)).getText().toString());

        // Selecting a row loads that account's pay method into the row, so the test waits for its
        // text before pressing done.
        second.performClick();
        TextView secondMethod = second.findViewById(R.id.tv_bind_account_pay_method);
        PayTestSupport.await(() -> secondMethod.getText().length() > 0);
        view(cashier, R.id.btn_done).performClick();
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayShortyFragment && PayTestSupport.content(cashier).getView() != null);
        // Done switches the session: the cookie and the current account id both change to the
        // chosen account.
        assertEquals("EPAY_SESS=third@163.com", BaseData.getBus().epayCookie);
        assertEquals("third@163.com", BaseData.currentAccountId);

        ((GridPasswordView) view(cashier, R.id.et_payshorty_pwd)).appendPassword("123456");
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);
        // The pay request's orderId carries "@" and the chosen account, yet the result reported to
        // the caller holds the plain order id.
        assertEquals(PayTestSupport.ORDER + "@third@163.com", t.server.pay.payRequests.get(0).getString("orderId"));
        assertEquals(PayTestSupport.ORDER, ((JSONObject) t.results.get(0).obj).getString("orderId"));
    }

    @Test
    public void closingTheCashierShowsTheStayDialogWithItsCountdownThenAborts() throws Exception {
        // 600 seconds is shown as 10:00; the pattern also accepts 09:5x because a tick may pass
        // before the text is first read.
        t.server.pay.orderRemainTime = 600;
        PayingActivity cashier = cashier(new JSONObject(), PayShortyFragment.class);
        com.netease.epay.sdk.base.view.FragmentTitleBar bar = (com.netease.epay.sdk.base.view.FragmentTitleBar) view(cashier, R.id.ftb);
        bar.getCloseView().performClick();
        PayTestSupport.await(() -> cashier.getSupportFragmentManager().findFragmentByTag("retainDialog") != null
                && cashier.getSupportFragmentManager().findFragmentByTag("retainDialog").getView() != null);
        PayRetainDialogFragment dialog = (PayRetainDialogFragment) cashier.getSupportFragmentManager().findFragmentByTag("retainDialog");
        TextView msg = dialog.getView().findViewById(R.id.tv_msg);
        String before = msg.getText().toString();
        assertTrue(before, before.matches("订单将在 (10:00|09:5\\d) 后关闭.*"));
        // idleFor advances the main looper's clock by five seconds, so the countdown ticks and the
        // text must now read 09:5x and differ from before.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(msg.getText().toString(), msg.getText().toString().matches("订单将在 09:5\\d 后关闭.*"));
        assertFalse(before.equals(msg.getText().toString()));
        assertTrue(t.results.isEmpty());

        // The left button leaves the cashier, which ends the pay with the abort code FC0000.
        dialog.getView().findViewById(R.id.btn_left).performClick();
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertEquals("FC0000", t.results.get(0).code);
    }

    @Test
    public void stayDialogShowsTheRetentionCouponPictureAndContinuingReloadsTheCashier() throws Exception {
        // A remaining time of 7200 seconds with a PICTURE pop lets the stay dialog show the
        // coupon's title, picture and continue-button text from the server's fields.
        t.server.pay.orderRemainTime = 7200;
        t.server.pay.retentionCoupon = new JSONObject().put("popType", "PICTURE").put("popTitle", "送你一张券")
                .put("pictureUrl", "http://" + t.server.getHost() + "/img/90x30.png").put("continuePayButtonText", "用券支付");
        PayingActivity cashier = cashier(new JSONObject(), PayShortyFragment.class);
        ((com.netease.epay.sdk.base.view.FragmentTitleBar) view(cashier, R.id.ftb)).getCloseView().performClick();
        PayTestSupport.await(() -> cashier.getSupportFragmentManager().findFragmentByTag("retainDialog") != null
                && cashier.getSupportFragmentManager().findFragmentByTag("retainDialog").getView() != null);
        View dialog = cashier.getSupportFragmentManager().findFragmentByTag("retainDialog").getView();
        assertEquals("送你一张券", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("用券支付", ((TextView) dialog.findViewById(R.id.btn_right)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_coupon_img).getVisibility());

        // Continuing sets queryRetentionCouponFlag and dismisses the dialog; the cashier reloads
        // onto the password step with no result reported.
        dialog.findViewById(R.id.btn_right).performClick();
        PayTestSupport.await(() -> BaseData.queryRetentionCouponFlag
                && cashier.getSupportFragmentManager().findFragmentByTag("retainDialog") == null);
        assertTrue(t.results.isEmpty());
        assertTrue(PayTestSupport.content(cashier) instanceof PayShortyFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that a 404 body does not decode into a picture
    public void retentionPictureFailingAfterContinueIsClickedShowsTheFailText() throws Exception {
        t.server.pay.orderRemainTime = 7200;
        // The picture path has no image behind it, so loading fails and the dialog must show
        // pictureLoadFailText.
        t.server.pay.retentionCoupon = new JSONObject().put("popType", "PICTURE").put("pictureLoadFailText", "图片加载失败")
                .put("pictureUrl", "http://" + t.server.getHost() + "/img/none");
        PayingActivity cashier = cashier(new JSONObject(), PayShortyFragment.class);
        // A one-element array lets the callback hand the dialog's view back to the waiting
        // condition.
        View[] dialog = new View[1];
        // The callback is registered before the close click so it sees the dialog's view as it is
        // created; false limits it to fragments of this manager, not their children.
        cashier.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof PayRetainDialogFragment) {
                    // the user taps continue as soon as the dialog shows, while its picture still loads
                    dialog[0] = v;
                    // Posting defers the click until view creation has finished.
                    v.post(() -> v.findViewById(R.id.btn_right).performClick());
                }
            }
        }, false);
        ((com.netease.epay.sdk.base.view.FragmentTitleBar) view(cashier, R.id.ftb)).getCloseView().performClick();
        PayTestSupport.await(() -> dialog[0] != null
                && "图片加载失败".equals(((TextView) dialog[0].findViewById(R.id.tv_coupon_msg)).getText().toString()));
    }

    @Test
    public void payingWithoutOpeningPasswordFreePayRejectsTheOffer() throws Exception {
        // With the offer on, the password-free switch shows on the password step; entering the
        // password alone does not send a rejection, only the done button does.
        t.server.pay.offerPasswordFree = true;
        PayingActivity cashier = cashier(new JSONObject(), PayShortyFragment.class);
        assertEquals(View.VISIBLE, view(cashier, R.id.rl_passwd_free_pay_switcher).getVisibility());
        ((GridPasswordView) view(cashier, R.id.et_payshorty_pwd)).appendPassword("123456");
        assertFalse(t.server.pay.freePayRejected);
        view(cashier, R.id.btn_done).performClick();
        PayTestSupport.await(() -> t.server.pay.freePayRejected);
    }

    @Test
    public void smsStepSendsTheCodeAndPaysWithIt() throws Exception {
        // The SMS verify item makes the cashier open on the SMS step, which sends a code to the
        // card's masked phone.
        t.server.pay.verifyItem = "SMS";
        t.server.pay.payable = true;
        PayingActivity cashier = cashier(new JSONObject(), PaySmsFragment.class);
        TextView sentTo = (TextView) view(cashier, R.id.tv_addcardsms_top_info);
        PayTestSupport.await(() -> sentTo.getText().toString().equals("验证码已发送至:138****0000"));
        ((TextView) view(cashier, R.id.et_input_sms_new)).setText(t.server.pay.lastSmsCode);
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);
        assertEquals("sms", t.server.pay.payRequests.get(0).getString("challengeType"));
    }

    @Test
    public void newCardOfAnOfferedBankIsFilledInBoundWithItsSmsCodeAndPays() throws Exception {
        // A zero balance and no cards leave nothing to preselect, so the cashier opens on the
        // chooser; the one offered bank is also allowed for bind-and-pay.
        t.server.pay.balance = "0.00";
        t.server.pay.newCardBanks.add(new JSONObject().put("bankStyleId", "CMB").put("bankName", "招商银行"));
        t.server.pay.bindPayBanks.add("CMB");
        t.server.pay.payable = true;
        PayingActivity cashier = cashier(new JSONObject(), PayChooserFragment.class);
        ListView usable = (ListView) view(cashier, R.id.lv_payments_list);
        // Position 1 of the usable list is the new-card entry for the offered bank, which starts
        // CardPayActivity from the cashier.
        usable.performItemClick(null, 1, 1);
        CardPayActivity cardPay = t.started(cashier, CardPayActivity.class);
        // getItem(1) is the card-number field; waiting for it to exist means the input form has
        // been built.
        PayTestSupport.await(() -> PayTestSupport.content(cardPay) instanceof PayAddCard2Fragment
                && ((PayAddCard2Fragment) PayTestSupport.content(cardPay)).getInputLayout().getItem(1) != null);
        PayAddCard2Fragment cardInfo = (PayAddCard2Fragment) PayTestSupport.content(cardPay);
        // Items 1, 4 and 2 take the card number, the holder's name and the id number, in the index
        // order the form uses.
        cardInfo.showPrefillMobile("13800001111");
        cardInfo.getInputLayout().getItem(1).setText("6225880012345678");
        cardInfo.getInputLayout().getItem(4).setText("张三");
        cardInfo.getInputLayout().getItem(2).setText("110101199001011234");
        cardInfo.getView().findViewById(R.id.btn_addcard_next).performClick();

        PayTestSupport.await(() -> PayTestSupport.content(cardPay) instanceof PayAddCard3Fragment
                && PayTestSupport.content(cardPay).getView() != null);
        ((TextView) PayTestSupport.content(cardPay).getView().findViewById(R.id.et_addcard_sms)).setText(t.server.pay.lastSmsCode);
        // The SMS code binds the card and pays: the server then holds one card whose tail is the
        // last four digits of the number, and the pay went by quickpay.
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);
        assertEquals(1, t.server.pay.cards.size());
        assertEquals("5678", t.server.pay.cards.get(0).getString("cardNoTail"));
        assertEquals("quickpay", t.server.pay.payRequests.get(0).getString("payMethod"));
    }
}
