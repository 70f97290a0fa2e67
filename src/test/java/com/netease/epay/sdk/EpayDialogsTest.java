/*
 * Robolectric tests of the SDK's dialog fragments shown in a FragmentDialogActivity: message
 * dialogs with their buttons and links, failure suggestions, no-SMS help, the delayed loading view
 * and content inside the mock dialog frame. shown idles the main looper so pending fragment work
 * runs, then looks the fragment up by tag; clicks records the order in which callback buttons
 * fire.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.PwdErrorTipFragment;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.wallet.AccountFlows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpayDialogsTest {
    /**
     * Host activity, built fresh in setUp for each test.
     */
    public static class DialogHost extends FragmentDialogActivity {
    }

    /**
     * Content fragment whose view is a text inside MockDialogFragmentLayout; the loading test
     * checks that the text ends up as the first child of fl_content.
     */
    public static class Content extends SdkFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setText("内容");
            return new MockDialogFragmentLayout(getContext(), text);
        }
    }

    private final List<String> clicks = new ArrayList<>();
    private DialogHost host;

    @Before
    public void setUp() {
        EpayTestSupport.reset();
        host = Robolectric.buildActivity(DialogHost.class).setup().get();
    }

    @After
    public void tearDown() {
        EpayTestSupport.reset();
    }

    /**
     * Null both when no fragment has the tag and when it has no view, which is how the tests see
     * that a dialog has closed.
     */
    private View shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = host.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /**
     * Every dialog from this callback shows code FC1 and the same title; a null link means no link
     * text.
     */
    private TwoBtnFragCallback callback(final String msg, final String link) {
        return new TwoBtnFragCallback() {
            public String getMsg() { return msg; }
            public String getCode() { return "FC1"; }
            public String getTitle() { return "提示"; }
            public void leftClick() { clicks.add("left"); }
            public void rightClick() { clicks.add("right"); }
            public String getTextLinkTitle() { return link; }
            public void linkTitleClick() { clicks.add("link"); }
        };
    }

    @Test
    public void messageDialogsShowTheirTextAndAnswerTheirButtons() {
        // The tag passed to shown is the fragment's simple class name, which the test relies on
        // showFragmentInActivity using.
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(callback("余额不足", null)), host);
        View v = shown("TwoButtonMessageFragment");
        // The message is shown with its code in parentheses after it.
        assertEquals("余额不足(FC1)", ((TextView) v.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("提示", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        v.findViewById(R.id.btn_right).performClick();
        assertNull(shown("TwoButtonMessageFragment"));

        LogicUtil.showFragmentInActivity(VerticalTwoButtonMessageFragment.getInstance(callback("换卡", null)), host);
        shown("VerticalTwoButtonMessageFragment").findViewById(R.id.btn_left).performClick();
        assertNull(shown("VerticalTwoButtonMessageFragment"));

        // The link title is part of the message and becomes a clickable span there; clicking it
        // runs linkTitleClick and closes the dialog.
        LogicUtil.showFragmentInActivity(PwdErrorTipFragment.getInstance(callback("密码错误，忘记密码", "忘记密码"), true), host);
        v = shown("PwdErrorTipFragment");
        Spanned text = (Spanned) ((TextView) v.findViewById(R.id.tv_msg)).getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(v);
        // The right, left and link clicks of the three dialogs, in that order.
        assertEquals(List.of("right", "left", "link"), clicks);
        assertNull(shown("PwdErrorTipFragment"));

        final String[] answered = new String[2];
        // The callback gets the code and the message with the code appended, the same form the
        // dialog text uses.
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("FC2", "出错了", (code, msg) -> {
            answered[0] = code;
            answered[1] = msg;
        }), host);
        v = shown("OnlyMessageFragment");
        assertEquals("知道了", ((TextView) v.findViewById(R.id.btn_confirm)).getText().toString());
        v.findViewById(R.id.btn_confirm).performClick();
        assertEquals("FC2", answered[0]);
        assertEquals("出错了(FC2)", answered[1]);
    }

    @Test
    public void suggestionsOfAFailureShowAndCloseToTheCallback() {
        // operationResp is read into retcode, as asserted below; one suggestion has a URL, the
        // other has none.
        NewBaseResponse response = SdkGson.getGson().fromJson("{\"operationResp\":\"FC3\",\"detailMsg\":\"银行卡异常\","
                + "\"suggestActions\":[{\"title\":\"知道了\"},{\"title\":\"换卡\",\"url\":\"http://127.0.0.1/card\"}]}", NewBaseResponse.class);
        final NewBaseResponse[] unhandled = new NewBaseResponse[1];
        NetCallback<Object> callback = new NetCallback<Object>() {
            public void success(FragmentActivity activity, Object o) { }
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse r) { unhandled[0] = r; }
        };
        // true means the error was handled by showing SuggestActionFragment, with one button per
        // suggestion.
        assertTrue(callback.onSuggestionError(host, null, response, false));
        View v = shown("SuggestActionFragment");
        assertEquals("银行卡异常", ((TextView) v.findViewById(R.id.tv_titlemsg_msg)).getText().toString());
        LinearLayout buttons = v.findViewById(R.id.btnContainer);
        assertEquals(2, buttons.getChildCount());
        // The first suggestion, which has no URL, passes the response to onUnhandledFail, closes
        // the dialog and records triggerSuggestAction with the error code.
        buttons.getChildAt(0).performClick();
        assertEquals("FC3", unhandled[0].retcode);
        assertNull(shown("SuggestActionFragment"));
        boolean tracked = false;
        for (Watch w : PacManHelper.takeAll()) {
            tracked |= "triggerSuggestAction".equals(w.action) && "FC3".equals(w.errorCode);
        }
        assertTrue(tracked);
    }

    @Test
    public void noSmsHelpFitsEachTypeAndLinksToModifyPhone() throws Exception {
        // Types 1 to 8 each show non-empty help; only TYPE_BANKSEND shows the hint, TYPE_DCEP has
        // its own title, and TYPE_EPAYSEND links to changing the phone number.
        for (int type = 1; type <= 8; type++) {
            LogicUtil.showFragmentInActivity(NoSmsFragment.getInstance(type, "13800000000"), host);
            View v = shown("NoSmsFragment");
            TextView content = v.findViewById(R.id.tvContent);
            assertFalse("type " + type, content.getText().toString().isEmpty());
            assertEquals(type == NoSmsFragment.TYPE_BANKSEND, v.findViewById(R.id.tvHint).getVisibility() == View.VISIBLE);
            if (type == NoSmsFragment.TYPE_DCEP) {
                assertEquals("支付帮助", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
            }
            if (type == NoSmsFragment.TYPE_EPAYSEND) {
                Spanned text = (Spanned) content.getText();
                // The link opens the account flow, whose modify-phone step shows the current
                // number in its input hint.
                text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
                View number = AccountFlows.step(AccountFlows.entrance(host), "修改手机号");
                assertEquals("当前手机号13800000000，请输入新手机号", ((TextView) number.findViewById(R.id.et_risk_pwd)).getHint().toString());
            }
            v.findViewById(R.id.btn_nosms_confirm_c).performClick();
            assertNull(shown("NoSmsFragment"));
        }
    }

    @Test
    public void loadingShowsLateAndContentSitsInTheMockDialog() {
        // The loading view stays hidden for the 500 ms delay; idling 600 ms passes it, and the
        // LoadingDelayAction events record hide, then show.
        LoadingFragment.newInstance("pay.htm", 500).show(host);
        View v = shown("LoadingFragment");
        // Before the delay pwv is gone, the outer loading frame is visible and its inner part is
        // invisible, so space is kept but nothing shows.
        assertEquals(View.GONE, v.findViewById(R.id.pwv).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_dlv_loading).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.rl_loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_loading).getVisibility());
        List<String> delays = new ArrayList<>();
        for (Watch w : PacManHelper.takeAll()) {
            if ("LoadingDelayAction".equals(w.action)) {
                delays.add(w.errorDes);
            }
        }
        assertEquals(List.of("hide", "show"), delays);

        // The content is placed inside fl_content within fragment_content; hiding the current
        // fragment removes fl_content again.
        host.showContentFragment(new Content(), false);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = host.findViewById(R.id.fragment_content);
        ViewGroup window = content.findViewById(R.id.fl_content);
        assertEquals("内容", ((TextView) window.getChildAt(0)).getText().toString());
        host.hideCurrentFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.findViewById(R.id.fl_content));
    }

    @Test
    public void showingUnderTheTagOfADialogJustClosedDoesNotCrash() {
        // Shown with show() under a fixed tag rather than through showFragmentInActivity.
        TwoButtonMessageFragment.getInstance(callback("余额不足", null)).show(host.getSupportFragmentManager(), "confirm");
        shown("confirm").findViewById(R.id.btn_right).performClick();
        // shown again before the closed dialog's removal has run
        TwoButtonMessageFragment.getInstance(callback("余额不足", null)).show(host.getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first dialog's click was recorded, and idling through the second show did not
        // throw.
        assertEquals(List.of("right"), clicks);
    }
}
