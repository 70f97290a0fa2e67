/*
 * Runs the risk controller through ControllerRouter with a hand-built risk response and checks
 * what it reports back into the WalletTestSupport result list. Each test sets one field of a
 * RiskChallengeType, and that field decides which fragment RiskActivity shows, as the casts in the
 * tests show. The helper route either returns early when the controller answered at once or builds
 * the RiskActivity the game activity was asked to start. The tests then work that fragment and
 * wait on the server object's recorded requests, on toasts or on results. A fresh
 * WalletTestSupport per test, closed afterwards, keeps routers and static SDK data from carrying
 * over.
 */
package com.netease.epay.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;
import com.netease.epay.sdk.risk.ui.RiskTipsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpayRiskTest {
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * Returns null when the router has already reported a result synchronously, as with the null
     * type and retcode 060001 below, because then no activity was started and s.started would
     * fail; otherwise it builds the started RiskActivity from the recorded intent and drains the
     * main looper so its first fragment is attached before the caller reads it.
     */
    private RiskActivity route(RiskChallengeType type, String retcode) {
        NewBaseResponse<Object> response = new NewBaseResponse<>(retcode, "需要验证");
        response.riskType = type;
        JSONObject intercepted = new JSONObject();
        // The empty JSONObject is passed as the intercepted request; the callback appends every
        // controller result to s.results, which the tests poll with await.
        ControllerRouter.route("risk", s.game, ControllerJsonBuilder.getRiskJson(intercepted, response, "pay"), s.results::add);
        if (!s.results.isEmpty()) {
            return null;
        }
        RiskActivity page = s.started(s.game, RiskActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void riskNoticeAcceptedByTheServerAnswersSuccess() throws Exception {
        RiskChallengeType type = new RiskChallengeType();
        type.riskNotice = new RiskNotice();
        type.riskNotice.riskNoticeToken = "tok-1";
        type.riskNotice.riskNoticeMsg = "本次交易存在风险";
        // With only riskNotice set the page shows RiskTipsFragment; clicking btn_right sends a
        // request whose path starts with risk_challenge.htm, and the answer both reports 000000
        // and finishes the page.
        RiskActivity page = route(type, "050003");
        RiskTipsFragment tips = (RiskTipsFragment) WalletTestSupport.content(page);
        tips.getView().findViewById(com.netease.epay.sdk.risk.R.id.btn_right).performClick();
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        assertTrue(s.server.wallet.requests.get(0).startsWith("risk_challenge.htm"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void passwordChallengeStaysOnAWrongPasswordAndPassesOnTheRightOne() throws Exception {
        RiskChallengeType type = new RiskChallengeType();
        // Setting pwd, even to an empty string, is what leads to RiskLongPwdFragment, as the cast
        // below requires.
        type.pwd = "";
        RiskActivity page = route(type, "050003");
        RiskLongPwdFragment pwd = (RiskLongPwdFragment) WalletTestSupport.content(page);
        EditText et = pwd.getView().findViewById(com.netease.epay.sdk.risk.R.id.et_risk_pwd);
        et.setText("654321");
        pwd.getView().findViewById(com.netease.epay.sdk.risk.R.id.btn_risk_confirm).performClick();
        // Waiting for exactly one request and then idling lets the refusal of the wrong password
        // be handled before checking that nothing was reported, so the page stayed open for a
        // retry; the second request must carry the MD5 digest of the right password.
        WalletTestSupport.await(() -> s.server.wallet.requests.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.results.isEmpty());
        et.setText("123456");
        pwd.getView().findViewById(com.netease.epay.sdk.risk.R.id.btn_risk_confirm).performClick();
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        assertTrue(s.server.wallet.requests.get(1).contains(DigestUtil.getMD5("123456")));
    }

    @Test
    public void smsChallengeAsksForTheCodeRefusesAWrongOneAndPassesTheRightOne() throws Exception {
        RiskChallengeType type = new RiskChallengeType();
        type.smsContent = "138****1234";
        RiskActivity page = route(type, "050003");
        RiskSmsFragment sms = (RiskSmsFragment) WalletTestSupport.content(page);
        // The SMS fragment asks for a code by itself; the test reads the code the server object
        // recorded as the user would read it from the message.
        WalletTestSupport.await(() -> s.server.pay.lastSmsCode != null);
        String code = s.server.pay.lastSmsCode;
        EditText et = sms.getView().findViewById(com.netease.epay.sdk.risk.R.id.et_risk_sms);
        // Picks a wrong code that always differs from the real one: 000000, or 111111 when the
        // real code happens to be 000000; no button is clicked, so filling the field alone submits
        // it.
        et.setText(code.equals("000000") ? "111111" : "000000");
        WalletTestSupport.await(() -> "验证未通过，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(s.results.isEmpty());
        et.setText(code);
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
    }

    @Test
    public void answersOtherThanSuccessOrNegativeCodesBecome050002() throws Exception {
        // Retcode 060001 with no challenge type gets its answer synchronously without opening a
        // page, so the result is read without await.
        route(null, "060001");
        assertEquals("050002", s.results.get(0).code);

        s.results.clear();
        RiskChallengeType type = new RiskChallengeType();
        type.shortPwd = "";
        // A shortPwd challenge is opened only to be left through back(null), which must also end
        // as 050002 and finish the page.
        RiskActivity page = route(type, "050003");
        page.back(null);
        assertEquals("050002", s.results.get(0).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBackKeyOnAChallengeEndsItAsTheUsersAbort() throws Exception {
        RiskChallengeType type = new RiskChallengeType();
        type.pwd = "";
        RiskActivity page = route(type, "050003");
        // The system back key on a password challenge reports the same 050002 code as back(null),
        // synchronously, and finishes the page.
        page.onBackPressed();
        assertEquals("050002", s.results.get(0).code);
        assertTrue(page.isFinishing());
    }
}
