package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MpayPayCheckstand3Test {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        AccountStorage storage = new AccountStorage(support.game, MpayPayTestSupport.GAME);
        UserConfig config = storage.configStore().getUserConfig();
        config.payUiMode = ServerHelper.PayTypeChecker.PAY_UI_3;
        storage.configStore().saveUserConfig(config);
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /** Pay type 3 opens checkstand 3: the selected channel's amount shows and its pay button opens the channel page. */
    @Test
    public void payTypeThreeCheckstandPaysThroughTheSelectedChannel() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipay", "weixinpayqr");
        Intent intent = support.startPay(support.params(order, null, false));
        final MpayPayActivity host = MpayPayTestSupport.host(intent);
        assertEquals(ActivityLauncher.ActivityTarget.SelectPayChannel3Activity, IntentData.getActivityTarget(host.getIntent()));
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand3) != null
                && host.findViewById(R.id.netease_mpay__pay_checkstand3).getVisibility() == View.VISIBLE);
        assertEquals("Gems", ((TextView) host.findViewById(R.id.netease_mpay__product_name)).getText().toString());
        assertEquals("¥6", ((TextView) host.findViewById(R.id.netease_mpay__order_amount_real)).getText().toString());

        // Alipay picked from the list: the pay button opens its channel page.
        final ViewGroup list = host.findViewById(R.id.netease_mpay__pay_channel_selector3);
        list.findViewWithTag("alipay").performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.netease_mpay__pay).getVisibility());
        host.findViewById(R.id.netease_mpay__pay).performClick();
        MpayPayTestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.AlipayActivity, PayRequestBuilder.getTarget(page.intent));

        // The channel page (issue 12) reports the order paid: the game gets success.
        ChannelResultData paid = new ChannelResultData(ChannelResultData.Destination.ORDER_RESULT, 0, PaymentResult.SUCCESS, null);
        shadowOf(host).receiveResult(page.intent, IntentResult.CODE_CHANNEL, new Intent().putExtras(paid.toBundle()));
        assertTrue(host.isFinishing());
        ChannelResultData result = MpayPayTestSupport.resultOf(host);
        assertEquals(ChannelResultData.Destination.GAME, result.destination);
        assertEquals(0, result.resultCode);
    }
}
