/*
 * Acts as the user on the step fragments that account flows show inside CommonEntranceActivity,
 * finding each step by a TextView whose whole text equals a given title instead of by fragment
 * class. entrance builds the activity a page started, step waits until some attached fragment's
 * view tree shows the title, and pwd, code and text fill that step's input. Every wait goes
 * through WalletTestSupport.await, so a step that never appears fails after its timeout.
 */
package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.robolectric.Robolectric;

/** Plays the user on the pages of the account businesses: each step is found by its title. */
public final class AccountFlows {
    private AccountFlows() {
    }

    /** The entrance page the activity started, set up as Android would. */
    public static CommonEntranceActivity entrance(Activity from) throws InterruptedException {
        // The entrance is started asynchronously after a click or a server answer, so this waits
        // with peek, which leaves the intent in place, before getNextStartedActivity consumes it.
        WalletTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonEntranceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();
    }

    /** The view of the dialog whose title (or other text) is shown, once it is there. */
    public static View step(FragmentActivity page, String title) throws InterruptedException {
        View[] found = new View[1];
        // The one-element array lets the lambda hand the found view out, since a lambda can only
        // capture effectively final locals.
        WalletTestSupport.await(() -> (found[0] = find(page, title)) != null);
        return found[0];
    }

    private static View find(FragmentActivity page, String title) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // Fragments being removed are skipped so an outgoing step that still shows the same
            // title is not matched; the first match in the fragment manager's order wins.
            if (f.getView() != null && !f.isRemoving() && shows(f.getView(), title)) {
                return f.getView();
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // Matches the whole text exactly and searches depth first; for a view that is not a
        // ViewGroup the loop condition fails at once, so a leaf only checks itself.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the digits to the six-cell grid without clicking anything, so the step relies on the
     * filled grid to move on.
     */
    public static void pwd(FragmentActivity page, String title, String digits) throws InterruptedException {
        ((GridPasswordView) step(page, title).findViewById(R.id.gpv_risk_shorty)).appendPassword(digits);
    }

    public static void code(FragmentActivity page, String code) throws InterruptedException {
        ((EditText) step(page, "输入短信验证码").findViewById(R.id.et_risk_sms)).setText(code);
    }

    /**
     * Unlike pwd and code, this step has a separate confirm button, so the text is set first and
     * then btn_risk_confirm is clicked.
     */
    public static void text(FragmentActivity page, String title, String text) throws InterruptedException {
        View step = step(page, title);
        ((EditText) step.findViewById(R.id.et_risk_pwd)).setText(text);
        step.findViewById(R.id.btn_risk_confirm).performClick();
    }
}
