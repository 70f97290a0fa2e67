/*
 * Tests the dialogs SdkUiKit shows for progress, error, tip and checkbox requests. Each test sends
 * requests through extendFunc, idles the main looper and takes the newest dialog from
 * ShadowDialog. It then reads TextViews by resource id, presses buttons and checks which dialogs
 * are still showing and what the last JSON answer says. The error tests also check how an error
 * dialog blocks and then closes the progress dialog beneath it.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import netease.permission.sdk.R;
import netease.permission.sdk.dialog.TipDialog;
import netease.permission.sdk.dialog.UIOneBtnPermissionDialog;
import netease.permission.sdk.dialog.UITwoBtnPermissionDialog;

/** UNI-UIKIT-ERROR and UNI-UIKIT-TIP: error prompts over progress dialogs, tip and checkbox dialogs. */
public class UiKitDialogChannelTest extends UiKitChannelTestBase {

    /**
     * Fails with a ClassCastException or NullPointerException if the id is not a TextView in that
     * dialog.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * A down event and an up event at the same point, 10 ms apart; the tests press the tip
     * dialog's main button this way and never with performClick.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The icon path points at no file, so the dialog is shown without a loaded icon.
     */
    private Dialog showIconProgress() {
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "icon", "iconUrl", "/no/such/icon.png",
                "title", "更新", "desc", "下载中"));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void errorRetryKeepsProgressAndExitClosesIt() {
        Dialog progress = showIconProgress();
        uiKit.extendFunc(json("methodId", "showErrorDialog", "type", "retry", "message", "网络错误", "btnText", "重试"));
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof UIOneBtnPermissionDialog);
        assertEquals("网络错误", text(error, R.id.netease_uikit_sdk__dialog_ui_one_button_content));
        assertEquals("重试", text(error, R.id.netease_uikit_sdk__dialog_ui_one_btn));

        // While the error shows, the game's other calls are dropped.
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "50"));
        idle();
        // The percentage text stays empty because the update was dropped while the error dialog
        // was open.
        assertEquals("", text(progress, R.id.netease_uikit_sdk__dialog_progress1_left_percent));

        // Retry closes only the error dialog, keeps the progress dialog showing and answers status
        // true.
        error.findViewById(R.id.netease_uikit_sdk__dialog_ui_one_btn).performClick();
        idle();
        assertFalse(error.isShowing());
        assertTrue(progress.isShowing());
        assertEquals("showErrorDialog", lastAnswer().optString("methodId"));
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("status"));

        // With the error closed, the update now applies and shows "50%". An exit error then closes
        // both the error and the progress dialog.
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "50"));
        uiKit.extendFunc(json("methodId", "showErrorDialog", "type", "exit", "message", "空间不足", "btnText", "退出"));
        idle();
        assertEquals("50%", text(progress, R.id.netease_uikit_sdk__dialog_progress1_left_percent));
        Dialog exit = ShadowDialog.getLatestDialog();
        // Each showErrorDialog builds a new dialog rather than reusing the earlier one.
        assertNotSame(error, exit);
        exit.findViewById(R.id.netease_uikit_sdk__dialog_ui_one_btn).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(progress.isShowing());
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("status"));
    }

    @Test
    public void fullscreenErrorIsATipDialog() {
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "fullscreen", "desc", "下载中", "backgroundUrl", ""));
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        uiKit.extendFunc(json("methodId", "showErrorDialog", "type", "exit", "message", "未知错误", "btnText", "知道了"));
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        // Over a fullscreen progress dialog, the error appears as a TipDialog with a fixed title
        // instead of a one-button dialog.
        assertTrue(error instanceof TipDialog);
        assertEquals("提示", text(error, R.id.netease_uikit_sdk__dialog_tip_title));
        assertEquals("未知错误", text(error, R.id.netease_uikit_sdk__dialog_tip_content));

        touch(error.findViewById(R.id.netease_uikit_sdk__dialog_tip_main_button));
        idle();
        assertFalse(error.isShowing());
        assertFalse(progress.isShowing());
        JSONObject answer = lastAnswer();
        assertEquals("showErrorDialog", answer.optString("methodId"));
        assertTrue(answer.optJSONObject("result").optBoolean("status"));
    }

    @Test
    public void tipDialogReportsButtonAndCheckbox() {
        uiKit.extendFunc(json("methodId", "showTipDialog", "title", "提示", "content", "已经为您准备好了新版本",
                "mainString", "立即更新", "secondaryString", "取消", "checkBoxString", "此版本不再提示"));
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        assertTrue(tip.isShowing());
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("showStatus"));
        assertEquals("此版本不再提示", text(tip, R.id.netease_uikit_sdk__dialog_tip_check_box_content));

        // The checkbox is ticked before the main button is pressed, so the answer carries isCheck
        // true along with status true.
        tip.findViewById(R.id.netease_uikit_sdk__dialog_tip_check_box_button).performClick();
        touch(tip.findViewById(R.id.netease_uikit_sdk__dialog_tip_main_button));
        idle();
        assertFalse(tip.isShowing());
        JSONObject result = lastAnswer().optJSONObject("result");
        assertTrue(result.optBoolean("status"));
        assertTrue(result.optBoolean("isCheck"));

        uiKit.extendFunc(json("methodId", "showTipDialog", "title", "提示", "content", "更新失败", "mainString", "确定"));
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // Without secondaryString and checkBoxString, the secondary button and checkbox layouts
        // are GONE.
        assertEquals(View.GONE, second.findViewById(R.id.netease_uikit_sdk__dialog_tip_secondary_button_layout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.netease_uikit_sdk__dialog_tip_check_box_layout).getVisibility());
        // dismissTipDialog closes the dialog from the game's side and answers closeStatus true.
        uiKit.extendFunc(json("methodId", "dismissTipDialog"));
        idle();
        assertFalse(second.isShowing());
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("closeStatus"));
    }

    @Test
    public void tipDialogAnswerKeepsTheGamesRequestWhenUniFixIsOn() {
        // The feature is set on the core after the old channel exits and before a new one is built
        // and initialised. With it on, the answer echoes the request's methodId and channel.
        uiKit.exit();
        SdkMgr.getInst().setFeature("FEATURE_HAS_CHANNEL_UNIFIX", true);
        uiKit = new SdkUiKit(activity);
        uiKit.init(code -> initCode = code);
        uiKit.extendFunc(json("methodId", "showTipDialog", "channel", "uikit", "title", "提示", "content", "更新失败", "mainString", "确定"));
        idle();
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.netease_uikit_sdk__dialog_tip_main_button));
        idle();
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("status"));
        assertEquals("showTipDialog", lastAnswer().optString("methodId"));
        assertEquals("uikit", lastAnswer().optString("channel"));
    }

    @Test
    public void checkboxDialogsAnswerEachPressOnItsRequest() {
        uiKit.extendFunc(json("methodId", "showCheckboxDialog", "btnNum", "2", "content", "允许访问存储？",
                "positive", "允许", "negative", "拒绝", "checkbox", "{\"id\":1}"));
        idle();
        Dialog two = ShadowDialog.getLatestDialog();
        assertTrue(two instanceof UITwoBtnPermissionDialog);
        assertEquals("允许访问存储？", text(two, R.id.netease_uikit_sdk__dialog_ui_content));
        assertEquals("拒绝", text(two, R.id.netease_uikit_sdk__dialog_ui_btn_negative));
        // A request that shows nothing leaves the open dialog's answer alone.
        uiKit.extendFunc(json("methodId", "showCheckboxDialog", "btnNum", "3", "content", "误发",
                "positive", "是", "negative", "否", "checkbox", "x"));
        // Pressing negative answers status false with the first request's content, because the
        // btnNum 3 request showed nothing and did not replace it.
        two.findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_negative).performClick();
        idle();
        assertFalse(two.isShowing());
        assertEquals("允许访问存储？", lastAnswer().optString("content"));
        assertFalse(lastAnswer().optJSONObject("result").optBoolean("status", true));

        uiKit.extendFunc(json("methodId", "showCheckboxDialog", "btnNum", "1", "content", "请开启存储权限",
                "positive", "好的", "negative", "", "checkbox", "不再提示"));
        idle();
        Dialog one = ShadowDialog.getLatestDialog();
        assertTrue(one instanceof UIOneBtnPermissionDialog);
        assertEquals("好的", text(one, R.id.netease_uikit_sdk__dialog_ui_one_btn));
        one.findViewById(R.id.netease_uikit_sdk__dialog_ui_one_btn).performClick();
        idle();
        assertFalse(one.isShowing());
        assertEquals("showCheckboxDialog", lastAnswer().optString("methodId"));
        assertEquals("请开启存储权限", lastAnswer().optString("content"));
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("status"));
        // Exactly two answers overall, one per button press: showing the checkbox dialogs and the
        // btnNum 3 request sent none.
        assertEquals(2, answers.size());
    }
}
