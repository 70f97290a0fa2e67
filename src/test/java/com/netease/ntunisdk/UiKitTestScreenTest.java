/*
 * Presses SecondActivity's buttons one after another and checks the dialog each sample opens. Each
 * dialog is then closed by its negative button, the back key or the tip's main button before the
 * next press. press clicks a button, runs the main looper five seconds ahead so delayed posts take
 * effect, and returns the newest dialog. reset clears UIKitSDK's static instance by reflection,
 * releases both dialog listeners and tears Glide down, so no singleton state outlives the test.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.uikit.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import netease.permission.sdk.R;
import netease.permission.sdk.UIKitSDK;
import netease.permission.sdk.dialog.TipDialog;
import netease.permission.sdk.dialog.UITwoBtnPermissionDialog;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.progress.FullProgressDialog;

/** UNI-UIKIT-TESTSCREEN: each of SecondActivity's twelve buttons runs its TestData sample through SdkUiKit. */
@RunWith(RobolectricTestRunner.class)
public class UiKitTestScreenTest {
    private SecondActivity screen;

    private Dialog press(int buttonId) {
        screen.findViewById(buttonId).performClick();
        // Advancing the paused main looper by five seconds runs every task posted with a delay up
        // to that point, such as a sample's later progress or dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ShadowDialog.getLatestDialog();
    }

    /** The tip dialog's main button, which answers to touch: down, then up. */
    private static void pressMain(Dialog d) {
        // The main button reacts to touch events rather than to performClick, so a down and then
        // an up event are sent at point 0,0.
        android.view.View main = d.findViewById(R.id.netease_uikit_sdk__dialog_tip_main_button);
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(d.isShowing());
    }

    /** The back key, as the progress dialogs' samples let the user close them. */
    private static void back(Dialog d) {
        // This is the Dialog's own back handling, so a dialog that is not cancelable would stay
        // open and fail the check.
        d.onBackPressed();
        assertFalse(d.isShowing());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @After
    public void reset() throws Exception {
        // The field is private and static, so it is made accessible and set on a null target.
        Field instance = UIKitSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ListenerUtils.getInstance().releaseTipDialogListener();
        ListenerUtils.getInstance().releaseUIDialogListener();
        Glide.tearDown();
    }

    @Test
    public void everyButtonRunsItsSample() {
        // SdkMgr is initialised with a plain activity before the screen is built, because every
        // sample goes through SdkUiKit.
        SdkMgr.init(Robolectric.buildActivity(Activity.class).setup().get());
        screen = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // ids[i] holds the id of button i + 1.
        int[] ids = {com.netease.yyslscn.R.id.btn, com.netease.yyslscn.R.id.btn2, com.netease.yyslscn.R.id.btn3,
                com.netease.yyslscn.R.id.btn4, com.netease.yyslscn.R.id.btn5, com.netease.yyslscn.R.id.btn6,
                com.netease.yyslscn.R.id.btn7, com.netease.yyslscn.R.id.btn8, com.netease.yyslscn.R.id.btn9,
                com.netease.yyslscn.R.id.btn10, com.netease.yyslscn.R.id.btn11, com.netease.yyslscn.R.id.btn12};

        Dialog d = press(ids[0]);
        assertTrue(d instanceof UITwoBtnPermissionDialog);
        assertEquals("钱会来想访问您的相机权限", text(d, R.id.netease_uikit_sdk__dialog_ui_content));
        // The first sample's camera prompt is closed through its negative button.
        d.findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_negative).performClick();
        assertFalse(d.isShowing());

        // Buttons 2 and 8 both open the fullscreen dialog, already at 10% with the same content
        // text after the idle.
        for (int i : new int[]{1, 7}) {
            d = press(ids[i]);
            assertTrue(d instanceof FullProgressDialog);
            assertEquals("10%", text(d, R.id.netease_uikit_sdk__progress_text_view));
            assertEquals("合成中... ", text(d, R.id.netease_uikit_sdk__describe_text_view));
            back(d);
        }

        // Button 3 only needs to show a fullscreen dialog.
        d = press(ids[2]);
        assertTrue(d instanceof FullProgressDialog);
        assertTrue(d.isShowing());
        back(d);

        // Button 4 reaches 10% within the idle; its dialog type is not checked.
        d = press(ids[3]);
        assertEquals("10%", text(d, R.id.netease_uikit_sdk__progress_text_view));
        back(d);

        d = press(ids[4]);
        assertTrue(d instanceof FullProgressDialog);
        // Button 5's fullscreen dialog has already closed within the five idle seconds.
        assertFalse(d.isShowing());

        // Buttons 6 and 7 both show a tip with the same content text.
        for (int i : new int[]{5, 6}) {
            d = press(ids[i]);
            assertTrue(d instanceof TipDialog);
            assertEquals("未知错误", text(d, R.id.netease_uikit_sdk__dialog_tip_content));
            pressMain(d);
        }

        // The expected check-box text for buttons 9 to 11: only button 9 has any, and the other
        // two are empty.
        String[] tips = {"此版本不再更新", "", ""};
        for (int i = 8; i <= 10; i++) {
            d = press(ids[i]);
            assertTrue(d instanceof TipDialog);
            assertTrue(d.isShowing());
            assertEquals(tips[i - 8], text(d, R.id.netease_uikit_sdk__dialog_tip_check_box_content));
            pressMain(d);
        }

        d = press(ids[11]);
        assertTrue(d instanceof TipDialog);
        // Button 12's tip dialog is no longer showing after the idle.
        assertFalse(d.isShowing());
    }
}
