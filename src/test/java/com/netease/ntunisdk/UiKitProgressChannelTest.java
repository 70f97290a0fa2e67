/*
 * Exercises the progress dialogs that the game controls through extendFunc. showProgressDialog
 * picks the dialog class by type (icon, text or fullscreen), updateProgress and
 * setDialogParameters change the dialog currently held, and dismissProgressDialog closes it and
 * answers closeStatus. Idle is run before views are read, because changes reach the dialog only
 * after the main looper runs. The last tests check how the channel keeps its reference: after a
 * dismiss it lets go, while a dialog shown straight after a dismiss still receives updates and can
 * be closed.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import netease.permission.sdk.R;
import netease.permission.sdk.callback.CommonListenerUtils;
import netease.permission.sdk.dialog.progress.FullProgressDialog;
import netease.permission.sdk.dialog.progress.IconProgressDialog;
import netease.permission.sdk.dialog.progress.TextProgressDialog;

/** UNI-UIKIT-PROGRESS and UNI-UIKIT-INIT without a skin: the game's progress dialogs through extendFunc. */
public class UiKitProgressChannelTest extends UiKitChannelTestBase {

    private static String text(Dialog d, int id) {
        // This reads the current text of the view with the given id, which must be a TextView.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Without the optional durationPBAnimate the bar animates and the popup background is set. */
    private static void assertBarAndBackground(Dialog dialog) {
        // The second bar must hold an eight-frame AnimationDrawable, and the content view must
        // have a background; both are set when durationPBAnimate is absent.
        ImageView bar = dialog.findViewById(R.id.netease_uikit_sdk__progress_second_bar);
        assertTrue(bar.getDrawable() instanceof AnimationDrawable);
        assertEquals(8, ((AnimationDrawable) bar.getDrawable()).getNumberOfFrames());
        assertNotNull(dialog.findViewById(R.id.netease_uikit_sdk__progress_content).getBackground());
    }

    @Test
    public void iconDialogShowsFollowsProgressAndCloses() {
        // Init without a skin must have reported code 0 before any dialog is requested.
        assertEquals(0, initCode);
        // iconUrl points to a file that does not exist, and the dialog is still expected to show
        // with its title.
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "icon", "iconUrl", "/no/such/icon.png",
                "title", "更新资源", "desc", "正在下载"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IconProgressDialog);
        assertTrue(dialog.isShowing());
        assertBarAndBackground(dialog);
        assertEquals("更新资源", text(dialog, R.id.netease_uikit_sdk__progress_title));

        // Progress and file counts are passed as strings. In the icon dialog, 40 is shown as "40%"
        // and 2 of 5 as "2/5" in the progress1 views.
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "40", "currentFileNum", "2", "totalFileNum", "5"));
        uiKit.extendFunc(json("methodId", "setDialogParameters", "type", "title", "title", "解压资源"));
        // The new icon comes under picUrl, as in TestData.TestChangeIcon.
        final List<String> errors = new ArrayList<>();
        // The common listener is attached only around the icon change, to prove that picUrl is
        // accepted without an error report; releasing it right after keeps it from catching later
        // calls.
        CommonListenerUtils.getInstance().setCommonListener((code, type, msg) -> errors.add(type + " " + msg));
        uiKit.extendFunc(json("methodId", "setDialogParameters", "type", "icon", "picUrl", "/no/such/other.png"));
        CommonListenerUtils.getInstance().releaseCommonListener();
        // An empty list prints as "[]", so any collected error shows up in the failure message.
        assertEquals("[]", errors.toString());
        idle();
        // All three changes are read only after one idle, so each must survive the ones queued
        // after it.
        assertEquals("40%", text(dialog, R.id.netease_uikit_sdk__dialog_progress1_left_percent));
        assertEquals("2/5", text(dialog, R.id.netease_uikit_sdk__dialog_progress1_right_percent));
        assertEquals("解压资源", text(dialog, R.id.netease_uikit_sdk__progress_title));

        uiKit.extendFunc(json("methodId", "dismissProgressDialog"));
        idle();
        assertFalse(dialog.isShowing());
        // closeStatus true in the dismiss answer confirms the channel closed a dialog it held.
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("closeStatus"));

        // The dismiss broadcast reached the channel: it let go of the dialog, so a second dismiss closes nothing.
        int count = answers.size();
        // An unchanged answer count means the second dismiss produced no answer at all.
        uiKit.extendFunc(json("methodId", "dismissProgressDialog"));
        assertEquals(count, answers.size());
    }

    @Test
    public void textDialogCountsFilesAndRejectsBadProgress() {
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "text", "title", "更新", "desc", "下载中"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextProgressDialog);
        assertTrue(dialog.isShowing());
        assertBarAndBackground(dialog);

        // The text dialog uses the progress2 views: 30 becomes "30%" and 3 of 10 becomes "3/10".
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "30", "currentFileNum", "3", "totalFileNum", "10"));
        idle();
        assertEquals("30%", text(dialog, R.id.netease_uikit_sdk__dialog_progress2_left_percent));
        assertEquals("3/10", text(dialog, R.id.netease_uikit_sdk__dialog_progress2_right_percent));

        // Out of range, not a number, or more files done than there are: the dialog keeps what it shows.
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "130"));
        // "5a" does not parse as a number.
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "5a"));
        // Here the percent is valid but 11 of 10 files is not, and the whole update is dropped,
        // including the 60.
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "60", "currentFileNum", "11", "totalFileNum", "10"));
        idle();
        // The percent still reads 30%, the last accepted value.
        assertEquals("30%", text(dialog, R.id.netease_uikit_sdk__dialog_progress2_left_percent));

        uiKit.extendFunc(json("methodId", "dismissProgressDialog"));
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("closeStatus"));
    }

    @Test
    public void textDialogOpenedWithoutDescShowsTheContentSetLater() {
        // The dialog opens with an empty desc, so its message view is checked to become visible
        // once content arrives.
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "text", "title", "更新", "desc", ""));
        idle();
        uiKit.extendFunc(json("methodId", "setDialogParameters", "type", "content", "content", "解压中"));
        idle();
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.netease_uikit_sdk__progress_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("解压中", ((TextView) message).getText().toString());
    }

    @Test
    public void fullscreenDialogReportsShowUpdateAndClose() {
        // isCancelable is passed as the string "true", and backgroundUrl names a file that is not
        // checked here.
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "fullscreen", "desc", "下载中... ",
                "backgroundUrl", "test.png", "isCancelable", "true"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FullProgressDialog);
        assertTrue(dialog.isShowing());
        // Unlike the other types, the fullscreen show answers showStatus true.
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("showStatus"));
        assertEquals("下载中... ", text(dialog, R.id.netease_uikit_sdk__describe_text_view));

        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "60"));
        uiKit.extendFunc(json("methodId", "setDialogParameters", "type", "content", "content", "合成中... "));
        idle();
        // A progress of 60 makes the second bar visible and shows "60%" in its text view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.netease_uikit_sdk__progress_second).getVisibility());
        assertEquals("60%", text(dialog, R.id.netease_uikit_sdk__progress_text_view));
        assertEquals("合成中... ", text(dialog, R.id.netease_uikit_sdk__describe_text_view));

        uiKit.extendFunc(json("methodId", "dismissProgressDialog"));
        idle();
        assertFalse(dialog.isShowing());
        // The close answer is tagged with the dismissProgressDialog methodId so the game can match
        // it.
        assertEquals("dismissProgressDialog", lastAnswer().optString("methodId"));
        assertTrue(lastAnswer().optJSONObject("result").optBoolean("closeStatus"));
    }

    @Test
    public void aProgressShownRightAfterADismissFollowsAndCloses() {
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "text", "title", "下载", "desc", "1/2"));
        idle();
        // The game shows the next step's dialog as soon as the first is dismissed, before the dismiss broadcast arrives.
        uiKit.extendFunc(json("methodId", "dismissProgressDialog"));
        // The second show is sent before idling, so it runs before the dismiss of the first dialog
        // has fully arrived.
        uiKit.extendFunc(json("methodId", "showProgressDialog", "type", "text", "title", "解压", "desc", "2/2"));
        idle();
        // The latest dialog is the second one, the one the channel must now be holding.
        Dialog second = ShadowDialog.getLatestDialog();
        uiKit.extendFunc(json("methodId", "updateProgress", "progress", "50"));
        idle();
        // Reading 50% in the second dialog shows that the late dismiss of the first did not clear
        // the channel's hold on the new one.
        assertEquals("50%", text(second, R.id.netease_uikit_sdk__dialog_progress2_left_percent));
        uiKit.extendFunc(json("methodId", "dismissProgressDialog"));
        idle();
        assertFalse(second.isShowing());
    }
}
