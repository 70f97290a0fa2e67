/*
 * Drives the one-key bank-card binding: CardBankDetailFragment shows a bank's card types, and its
 * next button opens the bank's form in CardBankWebViewActivity. When the host resumes, it receives
 * the bound quick pay id through IShortPwdConfig. The "face" route is replaced by PassingFace,
 * which records its params and returns a verify id. WalletTestSupport provides the server; its
 * wallet flags identityVerified, bankSigned and bindBlocked choose the answers, and it records
 * each request.
 */
package com.netease.epay.sdk.base_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_card.ui.CardBankWebViewActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpayCardOneKeyTest {
    /**
     * Static because the router creates PassingFace by class name, so its instances can only
     * report through a shared list.
     */
    static final List<String> faces = new ArrayList<>();
    private WalletTestSupport s;

    /** The page that binds (AddCardActivity's part): takes the bound card. */
    public static class BindHost extends SdkActivity implements IShortPwdConfig {
        String boundQuickPayId;

        @Override
        protected void onCreateSdkActivity(Bundle savedInstanceState) {
            setContentView(new android.widget.FrameLayout(this));
        }

        @Override
        public void setShortPwd(String quickPayId) {
            boundQuickPayId = quickPayId;
        }
    }

    /** Route "face" as the one-key page calls it: a passed check with its verify id. */
    public static class PassingFace extends BaseController {
        public PassingFace(JSONObject params, ControllerCallback callback) {
            super(params, callback);
        }

        /**
         * Records the params it was started with, then exits with 000000 and verifyId LV-1 in the
         * result's extra object.
         */
        @Override
        public void start(Context context) {
            faces.add(params.toString());
            JSONObject other = new JSONObject();
            com.netease.epay.sdk.base.util.LogicUtil.jsonPut(other, "verifyId", "LV-1");
            exitByCallBack(new ControllerResult("000000", "", other, null));
        }

        @Override
        public void deal(BaseEvent event) {
        }
    }

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
        faces.clear();
        s.server.wallet.oneKeyBanks.put("CMB", "招商银行");
        ControllerRouter.initCtrlManifest(Collections.singletonMap("face", PassingFace.class.getName()));
    }

    @After
    public void tearDown() {
        // Restores the face route to FaceController, so later tests do not get PassingFace.
        ControllerRouter.initCtrlManifest(Collections.singletonMap("face", "com.netease.epay.sdk.face.controller.FaceController"));
        CardBankWebViewActivity.formClosed = false;
        s.close();
    }

    /**
     * Shows the fragment for bank CMB with a DEBIT and a CREDIT card type, the CREDIT one selected
     * by default, and runs the looper so the fragment's view exists.
     */
    private CardBankDetailFragment open(ActivityController<BindHost> host) throws Exception {
        JSONObject bank = new JSONObject().put("bankId", "CMB").put("bankName", "招商银行").put("bankCardList", new JSONArray()
                .put(new JSONObject().put("bankId", "CMB").put("bankName", "招商银行").put("cardType", "DEBIT").put("supportGateSign", true))
                .put(new JSONObject().put("bankId", "CMB").put("bankName", "招商银行").put("cardType", "CREDIT").put("supportGateSign", true).put("defaultSelect", true)));
        CardBankDetailFragment fragment = CardBankDetailFragment.newInstance(bank.toString());
        fragment.show(host.get().getSupportFragmentManager(), "oneKey");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void chosenCardTypeGoesToTheBankFormAndTheBoundCardComesBackOnResume() throws Exception {
        s.server.wallet.identityVerified = true;
        ActivityController<BindHost> host = Robolectric.buildActivity(BindHost.class).setup();
        CardBankDetailFragment page = open(host);
        ViewGroup types = page.getView().findViewById(R.id.bank_card_choose);
        // Child 1, the CREDIT type, starts out selected because of defaultSelect; clicking child 0
        // then chooses DEBIT.
        assertTrue(types.getChildAt(1).findViewById(R.id.rl_item_bank_card).isSelected());
        types.getChildAt(0).performClick();
        page.getView().findViewById(R.id.btn_bank_next).performClick();
        WalletTestSupport.await(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Intent form = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CardBankWebViewActivity.class.getName(), form.getComponent().getClassName());
        // The form intent's bankForm extra points at the form of bank CMB.
        assertTrue(form.getStringExtra("bankForm").contains("/bank/CMB"));

        // Closing the form and then marking CMB as signed on the server means the pause and resume
        // that follow are what fetch the bound card, whose quick pay id starts with QP.
        Robolectric.buildActivity(CardBankWebViewActivity.class, form).setup().get().finish();
        s.server.wallet.bankSigned.add("CMB");
        host.pause();
        host.resume();
        WalletTestSupport.await(() -> host.get().boundQuickPayId != null);
        assertTrue(host.get().boundQuickPayId.startsWith("QP"));
    }

    @Test
    public void unverifiedAccountPassesAFaceCheckFirstAndABlockedOneIsTold() throws Exception {
        ActivityController<BindHost> host = Robolectric.buildActivity(BindHost.class).setup();
        CardBankDetailFragment page = open(host);
        page.getView().findViewById(R.id.btn_bank_next).performClick();
        WalletTestSupport.await(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        // The unverified account first goes through the face route once, with
        // unverified_identityInParam in its params, and the second request recorded carries the
        // livenessId LV-1 that PassingFace returned.
        assertEquals(1, faces.size());
        assertTrue(faces.get(0).contains("unverified_identityInParam"));
        assertTrue(s.server.wallet.requests.get(1).contains("\"livenessId\":\"LV-1\""));

        // Consumes the form intent from the first click so the second click starts from an empty
        // queue.
        shadowOf(host.get()).getNextStartedActivity();
        // With binding blocked, the second click shows an OnlyMessageFragment tagged
        // securityDialog instead of opening the form.
        s.server.wallet.bindBlocked = true;
        page.getView().findViewById(R.id.btn_bank_next).performClick();
        WalletTestSupport.await(() -> host.get().getSupportFragmentManager().findFragmentByTag("securityDialog") != null);
        OnlyMessageFragment tip = (OnlyMessageFragment) host.get().getSupportFragmentManager().findFragmentByTag("securityDialog");
        assertNotNull(tip);
    }
}
