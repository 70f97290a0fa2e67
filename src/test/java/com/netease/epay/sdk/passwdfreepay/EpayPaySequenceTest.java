/*
 * Tests the pay-sequence editor, PaySequenceUpdateActivity. When it is routed with a
 * passwdFreePayId, each move is saved to the server's passwdFreeSequences, and the close icon or
 * the back key ends the business with 000000; an empty list fails at once with FC2202. When it is
 * opened by startWithBackIcon with no id, the editor saves nothing and instead returns the
 * reordered list as the activity result of request 4097.
 */
package com.netease.epay.sdk.passwdfreepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.ui.PaySequenceUpdateActivity;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpayPaySequenceTest {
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
     * Each row in ll_pay_sequence is a ViewGroup; clicking its child at index 1 moves that row up
     * one place. Row indexes count from 0.
     */
    private static void moveUp(PaySequenceUpdateActivity page, int row) {
        ViewGroup rows = page.findViewById(R.id.ll_pay_sequence);
        ((ViewGroup) rows.getChildAt(row)).getChildAt(1).performClick();
    }

    @Test
    public void agreementOrderIsSavedOnEachMoveAndTheCloseIconEndsTheBusiness() throws Exception {
        // The server starts with the same order as the params, so a change in the saved order
        // proves the move reached it.
        s.server.wallet.passwdFreeSequences.put("PF1", Arrays.asList("balance", "card1"));
        JSONObject params = new JSONObject().put("passwdFreePayId", "PF1").put("defaultPaySequence", new JSONArray()
                .put(new JSONObject().put("id", "balance").put("title", "余额"))
                .put(new JSONObject().put("id", "card1").put("title", "招商银行储蓄卡")));
        ControllerRouter.route("setPasswdFreePaySequence", s.game, params, s.results::add);
        PaySequenceUpdateActivity page = s.started(s.game, PaySequenceUpdateActivity.class);
        // Runs the queued main-thread work so the rows exist before moveUp reads them.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 1 holds card1, so moving it up saves the order [card1, balance].
        moveUp(page, 1);
        // Waiting on the server shows the save happens on the move itself, before the page is
        // closed.
        WalletTestSupport.await(() -> s.server.wallet.passwdFreeSequences.get("PF1").get(0).equals("card1"));
        ((FragmentTitleBar) page.findViewById(R.id.ftb)).getCloseView().performClick();
        assertEquals("000000", s.results.get(0).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBackKeyEndsTheBusinessAsTheBackIconDoes() throws Exception {
        JSONObject params = new JSONObject().put("passwdFreePayId", "PF1").put("defaultPaySequence", new JSONArray()
                .put(new JSONObject().put("id", "balance").put("title", "余额")));
        ControllerRouter.route("setPasswdFreePaySequence", s.game, params, s.results::add);
        PaySequenceUpdateActivity page = s.started(s.game, PaySequenceUpdateActivity.class);
        // The back key needs no move first; a one-item list is enough for the page to open and
        // then end.
        page.onBackPressed();
        assertEquals("000000", s.results.get(0).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAgreementTheOrderComesBackAsTheResultOfRequest4097() {
        List<DefaultPaySequence> list = new ArrayList<>(Arrays.asList(
                new DefaultPaySequence("balance", "余额"), new DefaultPaySequence("card1", "储蓄卡"), new DefaultPaySequence("card2", "信用卡")));
        // A null id means there is no agreement to save to, so the list goes back to s.game as a
        // result.
        PaySequenceUpdateActivity.startWithBackIcon(s.game, null, list);
        ShadowActivity.IntentForResult forResult = shadowOf(s.game).getNextStartedActivityForResult();
        assertEquals(4097, forResult.requestCode);
        // The host only records the start request, so the test builds the page from the recorded
        // intent itself.
        PaySequenceUpdateActivity page = Robolectric.buildActivity(PaySequenceUpdateActivity.class, forResult.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 holds card2; moving it up swaps it with card1, giving [balance, card2, card1].
        moveUp(page, 2);
        ((FragmentTitleBar) page.findViewById(R.id.ftb)).getBackView().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("[balance, card2, card1]", data.getSerializableExtra("extra_key_pay_sequence").toString());
        // This path sends no wallet request, in line with the null id.
        assertTrue(s.server.wallet.requests.isEmpty());
    }

    @Test
    public void emptyOrderFailsTheBusinessWithFC2202() throws Exception {
        JSONObject params = new JSONObject().put("passwdFreePayId", "PF1").put("defaultPaySequence", new JSONArray());
        // The empty defaultPaySequence is rejected while the page starts, so both the result and
        // the finishing state are already set when the next lines check them.
        ControllerRouter.route("setPasswdFreePaySequence", s.game, params, s.results::add);
        PaySequenceUpdateActivity page = s.started(s.game, PaySequenceUpdateActivity.class);
        assertEquals("FC2202", s.results.get(0).code);
        assertTrue(page.isFinishing());
    }
}
