/*
 * Drives the card-adding business end to end under Robolectric. Each test routes "card" with a
 * type and an optional short-password digest, opens the AddCardActivity that this starts, and
 * plays its steps against the fake server owned by WalletTestSupport. Results arrive in s.results
 * through the route callback in the order they are delivered, so assertions index them by
 * position. The cases cover the one-key finish broadcast, a typed card number going through the
 * info and SMS steps, leaving with or without the retention dialog, and picking among one-key
 * banks. Every page started is kept so tearDown can destroy it before the support object closes.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.card.PayAddCard2Fragment;
import com.netease.epay.sdk.pay.ui.card.PayAddCard3Fragment;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpayAddCardTest {
    /**
     * Created fresh for each test and closed after it; it holds the host activity, the fake server
     * and the collected results.
     */
    private WalletTestSupport s;
    /** The pages started: destroyed after the test, so their receivers leave the shared broadcast manager. */
    private final List<ActivityController<AddCardActivity>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        pages.forEach(ActivityController::destroy);
        s.close();
    }

    /**
     * Routes the business, checks that it starts AddCardActivity, and builds that activity through
     * its full lifecycle. The type picks the first step: these tests get OnlyAddCardFragment for
     * 3, and OnlyAddCard1Fragment for 8 when no one-key bank is set. A null pwdA leaves shortPwdA
     * out of the params.
     */
    private AddCardActivity start(int type, String pwdA) throws Exception {
        JSONObject params = new JSONObject().put("type", type);
        if (pwdA != null) {
            params.put("shortPwdA", pwdA);
        }
        ControllerRouter.route("card", s.game, params, s.results::add);
        Intent intent = shadowOf(s.game).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), intent.getComponent().getClassName());
        pages.add(Robolectric.buildActivity(AddCardActivity.class, intent).setup());
        AddCardActivity page = pages.get(pages.size() - 1).get();
        // Opening the page sends two query_ requests. The count must be exactly 2, so a test that
        // starts a second page must clear the request log first.
        WalletTestSupport.await(() -> s.server.wallet.requests.stream().filter(r -> r.startsWith("query_")).count() == 2);
        // the server has the queries: their answers reach the page too
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void oneKeyBoundCardIsAnnouncedSetsTheShortPasswordAndEndsTheBusiness() throws Exception {
        // The server starts without a short password, so the digest passed as shortPwdA is what
        // must end up stored as payPasswordMd5.
        s.server.wallet.hasShortPwd = false;
        String pwdA = DigestUtil.getMD5("112233");
        AddCardActivity page = start(3, pwdA);
        assertTrue(page.getCurrentFragment() instanceof OnlyAddCardFragment);
        List<String> announced = new ArrayList<>();
        // Registered after start, so it hears only the success announcement that the finish
        // broadcast below triggers; "[QP-9]" then shows it fired exactly once.
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("quickPayId"));
            }
        }, new IntentFilter("com.netease.epay.sdk.add.card.suc"));

        Intent done = new Intent("action_one_key_add_card_finish").putExtra("quickPayId", "QP-9");
        LocalBroadcastManager.getInstance(page).sendBroadcast(done);
        // The result is delivered asynchronously, and the idle that follows lets the finish and
        // the announcement run on the main thread.
        WalletTestSupport.await(() -> !s.results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000000", s.results.get(0).code);
        CardActivityEvent event = (CardActivityEvent) s.results.get(0).obj;
        assertEquals("QP-9", event.quickPayId);
        assertTrue(event.isSetPsw && event.isOneKeyAddCard);
        assertEquals("[QP-9]", announced.toString());
        assertEquals(pwdA, s.server.pay.payPasswordMd5);
        assertTrue(page.isFinishing());
    }

    /**
     * A depth-first, pre-order search: it returns the root itself if it matches, otherwise the
     * first match among its descendants, or null. The instanceof test in the loop condition
     * short-circuits, so a plain View never reaches the cast and the loop ends at once.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first fragment of the type whose view already exists, skipping any without a
     * view, so callers can call findViewById on it straight away; returns null if there is none.
     */
    private static <T extends Fragment> T step(AddCardActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void aCardNumberGoesThroughTheCardStepsAndEndsWithTheBoundCard() throws Exception {
        // A number gets a bank only when its first six digits are mapped in cardBins, and that
        // bank must also be in bindPayBanks to be bound.
        s.server.pay.cardBins.put("622588", "CMB");
        s.server.pay.bindPayBanks.add("CMB");
        AddCardActivity page = start(8, null);
        android.view.View first = page.getCurrentFragment().getView();
        EditText number = find(first, EditText.class);
        // Its first six digits, 620000, have no cardBins entry, so the page shows the toast the
        // test waits for and stays on this step.
        number.setText("6200001234567890");
        find(first, Button.class).performClick();
        WalletTestSupport.await(() -> "暂不支持该银行卡，请更换".equals(ShadowToast.getTextOfLatestToast()));
        // The prefix 622588 maps to CMB, which is bindable, so the next click moves on to
        // PayAddCard2Fragment.
        number.setText("6225880099998888");
        find(first, Button.class).performClick();
        // Waiting for item 4 as well as the fragment avoids setting text on an input the layout
        // has not yet added.
        WalletTestSupport.await(() -> step(page, PayAddCard2Fragment.class) != null
                && step(page, PayAddCard2Fragment.class).getInputLayout().getItem(4) != null);
        PayAddCard2Fragment info = step(page, PayAddCard2Fragment.class);
        ((EditText) info.getView().findViewById(R.id.et_addcard_mobile)).setText("13800001111");
        info.getInputLayout().getItem(4).setText("张三");
        info.getInputLayout().getItem(2).setText("110101199001011234");
        info.getView().findViewById(R.id.btn_addcard_next).performClick();

        // no order to pay here: the card is only bound, with its SMS code
        WalletTestSupport.await(() -> step(page, PayAddCard3Fragment.class) != null);
        ((TextView) step(page, PayAddCard3Fragment.class).getView().findViewById(R.id.et_addcard_sms)).setText(s.server.pay.lastSmsCode);
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        assertEquals(s.server.pay.cards.get(0).getString("quickPayId"), ((CardActivityEvent) s.results.get(0).obj).quickPayId);
        // The stored tail is the last four digits of 6225880099998888.
        assertEquals("8888", s.server.pay.cards.get(0).getString("cardNoTail"));
        assertTrue(s.server.pay.payRequests.isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingOffersTheRetentionOrEndsAsTheUsersAbort() throws Exception {
        s.server.wallet.oneKeyBanks.put("CMB", "招商银行");
        // With one one-key bank configured, leaving the type 3 page opens the retention dialog
        // instead of ending the business.
        AddCardActivity page = start(3, null);
        page.back(null);
        Intent retain = shadowOf(page).getNextStartedActivity();
        assertEquals(AddCardDialogActivity.class.getName(), retain.getComponent().getClassName());
        // Opening the dialog ends nothing; the result comes only from its left button.
        assertTrue(s.results.isEmpty());
        Robolectric.buildActivity(AddCardDialogActivity.class, retain).setup().get()
                .getSupportFragmentManager().findFragmentByTag("addCardDialog").getView().findViewById(R.id.btn_left).performClick();
        assertEquals("FC0000", s.results.get(0).code);

        // a second add in the same run
        s.server.wallet.oneKeyBanks.clear();
        s.server.wallet.requests.clear();
        page = start(8, null);
        assertTrue(page.getCurrentFragment() instanceof OnlyAddCard1Fragment);
        // Without one-key banks, going back ends the business directly, so the second result
        // follows at once with no dialog.
        page.back(null);
        assertEquals("FC0000", s.results.get(1).code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theOneKeyButtonLetsThePayerPickAmongTheBanks() throws Exception {
        s.server.wallet.oneKeyBanks.put("CMB", "招商银行");
        s.server.wallet.oneKeyBanks.put("CCB", "建设银行");
        AddCardActivity page = start(3, null);
        ArrayList<android.view.View> oneKey = new ArrayList<>();
        // Finds the one-key entry by its visible text, because the test does not refer to it by
        // view id.
        page.getCurrentFragment().getView().findViewsWithText(oneKey, "一键绑卡", android.view.View.FIND_VIEWS_WITH_TEXT);
        oneKey.get(0).performClick();
        // Either form of picker ends the wait, but the assertions that follow require the
        // AlertDialog list.
        WalletTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || page.getSupportFragmentManager().findFragmentByTag("oneKeyBank") != null);
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no bank list to pick from", banks != null);
        List<CharSequence> names = Arrays.asList(shadowOf(banks).getItems());
        assertEquals(2, names.size());
        // Picks the bank by name rather than by position, so the test holds whatever order the two
        // banks are listed in.
        shadowOf(banks).clickOnItem(names.indexOf("建设银行"));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = page.getSupportFragmentManager().findFragmentByTag("oneKeyBank");
        // The chosen bank reaches the shown fragment as a JSON argument whose bankId is CCB.
        assertEquals("CCB", new JSONObject(shown.getArguments().getString("addcard_support_banks")).getString("bankId"));
    }
}
