package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.WalletTestSupport;
import com.netease.epay.sdk.wallet.ui.WalletManagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EpayWalletManageTest {
    private static final String[] FLOWS = {"resetPwd", "modifyPwd", "close_risk", "modifyPhone"};
    static final List<String> routed = new ArrayList<>();
    /** What the flows answer: code, and for modifyPhone the new masked phone. */
    static String answerCode = "000000";
    static Object answerObj;

    private WalletTestSupport s;

    /** The settings flows as the screen routes them: records the params, answers at once. */
    public static class FlowController extends BaseController {
        public FlowController(JSONObject params, ControllerCallback callback) {
            super(params, callback);
        }

        @Override
        public void start(Context context) {
            routed.add(params.toString());
            ControllerResult result = new ControllerResult(answerCode, "");
            result.obj = answerObj;
            exitByCallBack(result);
        }

        @Override
        public void deal(BaseEvent event) {
        }
    }

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
        Map<String, String> manifest = new HashMap<>();
        for (String flow : FLOWS) {
            manifest.put(flow, FlowController.class.getName());
        }
        ControllerRouter.initCtrlManifest(manifest);
        routed.clear();
        answerCode = "000000";
        answerObj = null;
    }

    @After
    public void tearDown() {
        Map<String, String> manifest = new HashMap<>();
        for (String flow : FLOWS) {
            manifest.put(flow, "no.such.Controller");
        }
        ControllerRouter.initCtrlManifest(manifest);
        s.close();
    }

    private ActivityController<WalletManagerActivity> open() throws InterruptedException {
        ActivityController<WalletManagerActivity> c = Robolectric.buildActivity(WalletManagerActivity.class).setup();
        WalletTestSupport.await(() -> c.get().findViewById(R.id.fl_close_gen).getVisibility() == View.VISIBLE);
        return c;
    }

    @Test
    public void rowsShowTheAccountAndRouteTheirFlows() throws Exception {
        s.server.wallet.riskProtect = true;
        WalletManagerActivity page = open().get();
        assertEquals("忘记支付密码", ((TextView) page.findViewById(R.id.tv_forget_pwd)).getText().toString());
        assertEquals("138****1234", ((TextView) page.findViewById(R.id.tvMaskPhoneNo)).getText().toString());

        page.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals("{\"isFromH5\":false,\"pwdType\":1}", routed.get(0));

        answerObj = "139****5678";
        page.findViewById(R.id.tvModifySecurePhoneNo).performClick();
        assertEquals("{\"verifyPhone\":\"138****1234\"}", routed.get(1));
        assertEquals("139****5678", ((TextView) page.findViewById(R.id.tvMaskPhoneNo)).getText().toString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        CheckBox gen = page.findViewById(R.id.cb_gen_status);
        page.findViewById(R.id.v_close_gen).performClick();
        assertEquals("{\"type\":2}", routed.get(2));
        assertTrue(gen.isChecked());
        answerCode = "FC0000";
        page.findViewById(R.id.v_close_gen).performClick();
        assertEquals("{\"type\":1}", routed.get(3));
        assertTrue(gen.isChecked());

        page.findViewById(R.id.tv_help_self).performClick();
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra(WebViewActivity.KEY_URL).endsWith("/help/selfservice.html"));
    }

    @Test
    public void withoutShortPasswordTheRowSetsOneAndAnAddedCardRefreshesOnResume() throws Exception {
        s.server.wallet.hasShortPwd = false;
        s.server.wallet.riskProtect = true;
        ActivityController<WalletManagerActivity> c = open();
        WalletManagerActivity page = c.get();
        assertEquals("设置支付密码", ((TextView) page.findViewById(R.id.tv_forget_pwd)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_modify_pwd).getVisibility());

        page.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals("{\"isFromH5\":false,\"pwdType\":2}", routed.get(0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_modify_pwd).getVisibility());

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
}
