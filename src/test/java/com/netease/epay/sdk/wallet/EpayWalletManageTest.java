/*
 * Works the WalletManagerActivity page directly: the forgotten and changed password flows,
 * changing the bound mobile, the free-pass protection toggle, the self-help link, and refreshing
 * on resume after a card is added. Each test sets riskProtect on the server before open, and open
 * waits until fl_close_gen is visible before any row is clicked. Sub-flows run in a
 * CommonEntranceActivity the page starts and are played through AccountFlows; the tests also check
 * that the page itself stays open after them.
 */
package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.risk.WalletTestSupport;
import com.netease.epay.sdk.wallet.ui.WalletManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpayWalletManageTest {
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    private ActivityController<WalletManagerActivity> open() throws InterruptedException {
        ActivityController<WalletManagerActivity> c = Robolectric.buildActivity(WalletManagerActivity.class).setup();
        // setup creates, starts and resumes the page; its rows depend on a server answer, so this
        // waits until fl_close_gen becomes visible before any test clicks a row.
        WalletTestSupport.await(() -> c.get().findViewById(R.id.fl_close_gen).getVisibility() == View.VISIBLE);
        return c;
    }

    /** The code the mobile got, as its owner reads it. */
    private String code(String mobile) throws InterruptedException {
        WalletTestSupport.await(() -> s.server.account.sentCodes.containsKey(mobile));
        return s.server.account.sentCodes.get(mobile);
    }

    private static String text(WalletManagerActivity page, int id) {
        // Throws ClassCastException if id is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void forgotPasswordChecksTheCodeToTheMobileThenSetsTheNewPassword() throws Exception {
        s.server.wallet.riskProtect = true;
        WalletManagerActivity page = open().get();
        assertEquals("忘记支付密码", text(page, R.id.tv_forget_pwd));
        page.findViewById(R.id.tv_forget_pwd).performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(page);
        String code = code("13800001234");
        // Sends a code that always differs from the real one (111111, or 222222 when the real code
        // is 111111), expects the error toast, and then the real code moves the flow on.
        AccountFlows.code(flow, code.equals("111111") ? "222222" : "111111");
        WalletTestSupport.await(() -> "短信验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        AccountFlows.code(flow, code);
        AccountFlows.pwd(flow, "设置支付密码", "654321");
        AccountFlows.pwd(flow, "再次输入支付密码", "654321");
        // The flow finishing marks its end; the server then holds the MD5 digest of the new
        // password and the page's row and state are unchanged.
        WalletTestSupport.await(flow::isFinishing);
        assertEquals(DigestUtil.getMD5("654321"), s.server.pay.payPasswordMd5);
        assertEquals("忘记支付密码", text(page, R.id.tv_forget_pwd));
        assertFalse(page.isFinishing());
    }

    @Test
    public void changingThePasswordAsksTheOldOneThenTheNewOne() throws Exception {
        s.server.wallet.riskProtect = true;
        WalletManagerActivity page = open().get();
        page.findViewById(R.id.tv_modify_pwd).performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(page);
        // Changing the password asks for the old one first; the three steps follow in the order
        // the titles are waited for.
        AccountFlows.pwd(flow, "输入原支付密码", "123456");
        AccountFlows.pwd(flow, "设置支付密码", "246810");
        AccountFlows.pwd(flow, "再次输入支付密码", "246810");
        WalletTestSupport.await(flow::isFinishing);
        assertEquals(DigestUtil.getMD5("246810"), s.server.pay.payPasswordMd5);
        // the result left the SDK; the settings page stays
        assertFalse(page.isFinishing());
    }

    @Test
    public void boundMobileAndRiskProtectionRowsChangeAtTheServerAndShowIt() throws Exception {
        s.server.wallet.riskProtect = true;
        WalletManagerActivity page = open().get();
        assertEquals("138****1234", text(page, R.id.tvMaskPhoneNo));

        page.findViewById(R.id.tvModifySecurePhoneNo).performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(page);
        View number = AccountFlows.step(flow, "修改手机号");
        // The hint shows the current mobile masked, first three and last four digits kept, the
        // same form the row uses.
        assertEquals("当前手机号138****1234，请输入新手机号", ((TextView) number.findViewById(R.id.et_risk_pwd)).getHint().toString());
        AccountFlows.text(flow, "修改手机号", "13900005678");
        AccountFlows.code(flow, code("13900005678"));
        // After the new mobile is confirmed with a code sent to it, the page row updates in place,
        // for example 13900005678 shows as 139****5678.
        WalletTestSupport.await(() -> "139****5678".equals(text(page, R.id.tvMaskPhoneNo)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900005678", s.server.wallet.protectPhone);
        assertTrue(flow.isFinishing());

        // the next code goes to the new mobile
        page.findViewById(R.id.tv_forget_pwd).performClick();
        AccountFlows.entrance(page);
        code("13900005678");
        // No new code was recorded for the old mobile, so the forgot-password flow used the
        // changed mobile.
        assertFalse(s.server.account.sentCodes.containsKey("13800001234"));

        // The checkbox is flipped through v_close_gen rather than directly; each click changes
        // freePassProtect at the server and the box follows once the answer arrives.
        CheckBox gen = page.findViewById(R.id.cb_gen_status);
        assertFalse(gen.isChecked());
        page.findViewById(R.id.v_close_gen).performClick();
        WalletTestSupport.await(gen::isChecked);
        assertTrue(s.server.wallet.freePassProtect);
        page.findViewById(R.id.v_close_gen).performClick();
        WalletTestSupport.await(() -> !gen.isChecked());
        assertFalse(s.server.wallet.freePassProtect);

        page.findViewById(R.id.tv_help_self).performClick();
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The self-help row opens a WebViewActivity whose URL ends with the self-service help
        // path.
        assertTrue(help.getStringExtra(WebViewActivity.KEY_URL).endsWith("/help/selfservice.html"));
    }

    @Test
    public void withoutShortPasswordTheRowSetsOneAndAnAddedCardRefreshesOnResume() throws Exception {
        s.server.wallet.hasShortPwd = false;
        s.server.wallet.riskProtect = true;
        ActivityController<WalletManagerActivity> c = open();
        WalletManagerActivity page = c.get();
        // Without a short password the row reads set password and the modify row is hidden; after
        // the flow it reads forgot password and modify shows.
        assertEquals("设置支付密码", text(page, R.id.tv_forget_pwd));
        assertEquals(View.GONE, page.findViewById(R.id.tv_modify_pwd).getVisibility());

        page.findViewById(R.id.tv_forget_pwd).performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(page);
        AccountFlows.code(flow, code("13800001234"));
        AccountFlows.pwd(flow, "设置支付密码", "135790");
        AccountFlows.pwd(flow, "再次输入支付密码", "135790");
        WalletTestSupport.await(() -> "忘记支付密码".equals(text(page, R.id.tv_forget_pwd)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_modify_pwd).getVisibility());
        assertTrue(s.server.wallet.hasShortPwd);

        // The first plain pause and resume after the flow costs one request, a resume after the
        // add-card broadcast another, and a further plain pause and resume none; the idle, sleep
        // and idle give any late request time to arrive before the count is checked.
        int asked = s.server.wallet.requests.size();
        c.pause();
        c.resume();
        WalletTestSupport.await(() -> s.server.wallet.requests.size() == asked + 1);

        c.pause();
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.netease.epay.sdk.add.card.suc"));
        shadowOf(Looper.getMainLooper()).idle();
        c.resume();
        WalletTestSupport.await(() -> s.server.wallet.requests.size() == asked + 2);
        c.pause();
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked + 2, s.server.wallet.requests.size());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theNoCodeLinkOfAnSmsStepOpensItsHelp() throws Exception {
        s.server.wallet.riskProtect = true;
        WalletManagerActivity page = open().get();
        page.findViewById(R.id.tv_forget_pwd).performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(page);
        AccountFlows.step(flow, "输入短信验证码").findViewById(R.id.tv_risk_sms_error).performClick();
        // The no-code link of an SMS step adds a fragment tagged NoSmsFragment to the flow page.
        WalletTestSupport.await(() -> flow.getSupportFragmentManager().findFragmentByTag("NoSmsFragment") != null);
    }
}
