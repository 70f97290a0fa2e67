/*
 * Shows a fragment that lets the user reorder the default pay methods for password-free pay, then
 * reports the outcome and closes. The outcome goes back as an activity result when no
 * password-free agreement id was passed; otherwise it goes to
 * SetPasswdFreePaySequenceController.dealResult. The fragment drives the flow through its
 * callbacks. setInitSequence seeds currentSequence. Each onPaySequenceChanged replaces
 * currentSequence and, when an id is present, posts the new order to the server. Back, close and
 * error all end the activity.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.SetPasswdFreePaySequenceController;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaySequenceUpdateActivity extends FragmentDialogActivity implements PaySequenceFragment.OnPaySequenceAction {

    private List<DefaultPaySequence> paySequence;
    private List<DefaultPaySequence> currentSequence;
    private boolean showClose, showBack;
    private String passwdFreePayId;

    /**
     * The list is copied into an ArrayList so it can travel as a Serializable extra; initData
     * reads it back under the same key.
     */
    private static void start(Activity context, String passwdFreePayId, List<DefaultPaySequence> paySequence, boolean showClose, boolean showBack) {
        Intent intent = new Intent(context, PaySequenceUpdateActivity.class);
        intent.putExtra("extra_key_passwd_free_pay_id", passwdFreePayId);
        intent.putExtra("extra_key_show_close", showClose);
        intent.putExtra("extra_key_show_back", showBack);
        intent.putExtra("extra_key_pay_sequence", new ArrayList<>(paySequence));

        // 无免密协议id时通过页面结果返回
        if (TextUtils.isEmpty(passwdFreePayId)) {
            // With no agreement id there is nothing to save on the server, so the caller gets the
            // reordered list from the extra_key_pay_sequence result under request code 4097.
            context.startActivityForResult(intent, 4097);
        } else {
            context.startActivity(intent);
        }

    }

    public static void startWithBackIcon(Activity context, String passwdFreePayId, List<DefaultPaySequence> paySequence) {
        start(context, passwdFreePayId, paySequence, false, true);
    }

    public static void startWithCloseIcon(Activity context, String passwdFreePayId, List<DefaultPaySequence> paySequence) {
        start(context, passwdFreePayId, paySequence, true, false);
    }


    @Override
    public void back(View view) {
        super.back(view);
        // Reports currentSequence, the latest order the fragment reported, rather than the list
        // received in the extras.
        sendSuccessCallback(this.currentSequence);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        // A missing or empty list is treated as bad input: it is reported to Sentry and the
        // activity finishes through the failure path before any fragment is shown.
        if (paySequence == null || paySequence.isEmpty()) {
            ExceptionUtil.uploadSentry("EP2111", "paySequence为空PaySequenceUpdateActivity");
            sendFailedCallback("参数非法");
            return;
        }

        LogicUtil.showFragmentInActivity(PaySequenceFragment.newInstance(paySequence, showClose, showBack), this);
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.passwdFreePayId = intent.getStringExtra("extra_key_passwd_free_pay_id");
            this.showClose = intent.getBooleanExtra("extra_key_show_close", false);
            this.showBack = intent.getBooleanExtra("extra_key_show_back", false);
            this.paySequence = (List<DefaultPaySequence>) intent.getSerializableExtra("extra_key_pay_sequence");
        }
    }

    private void sendFailedCallback(String msg) {
        if (TextUtils.isEmpty(passwdFreePayId)) {
            this.setResult(RESULT_CANCELED);
        } else {
            // With an agreement id, failure is delivered with code FC2202 and the fragment's
            // message.
            SetPasswdFreePaySequenceController.dealResult(new ControllerResult("FC2202", msg));
        }
        this.finish();
    }

    private void sendSuccessCallback(List<DefaultPaySequence> paySequence) {
        if (TextUtils.isEmpty(passwdFreePayId)) {
            Intent intent = new Intent();
            ArrayList<DefaultPaySequence> sequenceArrayList = new ArrayList<>(paySequence);
            intent.putExtra("extra_key_pay_sequence", sequenceArrayList);
            this.setResult(RESULT_OK, intent);
        } else {
            // Success carries no list here, because each change was already posted to the server
            // in onPaySequenceChanged.
            SetPasswdFreePaySequenceController.dealResult(new ControllerResult("000000", ""));
        }
        this.finish();
    }


    @Override
    public void onError(String msg) {
        sendFailedCallback(msg);
    }

    @Override
    public void onListPageClose(List<DefaultPaySequence> paySequence) {
        sendSuccessCallback(paySequence);
    }

    @Override
    public void onPaySequenceChanged(List<DefaultPaySequence> newSequence) {
        // Only a change in item ids or their order goes further; the same ids in the same order do
        // nothing.
        if (!checkSequenceChanged(newSequence)) {
            return;
        }

        currentSequence = newSequence;
        LogUtil.i("onPaySequenceChanged: " + newSequence);
        // Without an agreement id the new order is only kept locally and is returned when the page
        // closes.
        if (TextUtils.isEmpty(passwdFreePayId)) {
            return;
        }
        JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "passwdFreePayId", passwdFreePayId);
        LogicUtil.jsonPut(jo, "updateType", "SEQUENCE");
        LogicUtil.jsonPut(jo, "defaultPaySequence", new JSONArray(collectPaySequence()));

        // The request's success callback is empty, so nothing here reacts to the server's answer.
        HttpClient.startRequest("update_passwd_free_pay.htm", jo, false, this, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity context, Object result) {
            }
        });

    }

    /**
     * Maps currentSequence to its ids in order, for example items with ids a, b gives ["a","b"];
     * callers must set currentSequence first, as onPaySequenceChanged does just before.
     */
    List<String> collectPaySequence() {
        List<String> paySeq = new ArrayList<>();
        for (DefaultPaySequence sequence : this.currentSequence) {
            paySeq.add(sequence.id);
        }
        return paySeq;
    }

    /**
     * A null on either side or a size difference counts as changed; otherwise ids are compared by
     * position, so old [a,b] against new [b,a] differs at index 0 and returns true.
     */
    private boolean checkSequenceChanged(List<DefaultPaySequence> newSequence) {
        if (this.currentSequence == null || newSequence == null) {
            return true;
        }

        if (this.currentSequence.size() != newSequence.size()) {
            return true;
        }

        for (int i = 0; i < this.currentSequence.size(); i++) {
            DefaultPaySequence oldItem = this.currentSequence.get(i);
            DefaultPaySequence newItem = newSequence.get(i);
            if (!oldItem.id.equals(newItem.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setInitSequence(List<DefaultPaySequence> paySequence) {
        // Sets the baseline that the first onPaySequenceChanged is compared against.
        this.currentSequence = paySequence;
    }

}
