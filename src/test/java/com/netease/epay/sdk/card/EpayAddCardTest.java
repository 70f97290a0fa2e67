package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpayAddCardTest {
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    private AddCardActivity start(int type, String pwdA) throws Exception {
        JSONObject params = new JSONObject().put("type", type);
        if (pwdA != null) {
            params.put("shortPwdA", pwdA);
        }
        ControllerRouter.route("card", s.game, params, s.results::add);
        AddCardActivity page = s.started(s.game, AddCardActivity.class);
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
        s.server.wallet.hasShortPwd = false;
        String pwdA = DigestUtil.getMD5("112233");
        AddCardActivity page = start(3, pwdA);
        assertTrue(page.getCurrentFragment() instanceof OnlyAddCardFragment);
        List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("quickPayId"));
            }
        }, new IntentFilter("com.netease.epay.sdk.add.card.suc"));

        Intent done = new Intent("action_one_key_add_card_finish").putExtra("quickPayId", "QP-9");
        LocalBroadcastManager.getInstance(page).sendBroadcast(done);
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

    @Test
    public void leavingOffersTheRetentionOrEndsAsTheUsersAbort() throws Exception {
        s.server.wallet.oneKeyBanks.put("CMB", "招商银行");
        AddCardActivity page = start(3, null);
        page.back(null);
        assertEquals(AddCardDialogActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.results.isEmpty());
        page.finish();
        ControllerRouter.destroyAll();

        s.server.wallet.oneKeyBanks.clear();
        s.server.wallet.requests.clear();
        page = start(8, null);
        assertTrue(page.getCurrentFragment() instanceof OnlyAddCard1Fragment);
        page.back(null);
        assertEquals("FC0000", s.results.get(0).code);
        assertTrue(page.isFinishing());
    }
}
