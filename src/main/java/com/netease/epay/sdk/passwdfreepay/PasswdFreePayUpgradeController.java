/*
 * Route "passwdFreePayUpgrade": before a password-free pay, offers to raise the password-free
 * limit when the server has a higher one for an order over it (query_passwd_free_upgrade.htm).
 * Accepted, the limit is raised (upgrade_passwd_free_limit.htm) and the business ends with
 * "000000", so the pay goes on; declined, it ends with "FC2208", the pay going to the common
 * cashier. Without an offer it ends with "000000" at once. params: useH5cScene (the offer is never
 * made in an H5C page here, so the result names no h5cScene).
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class PasswdFreePayUpgradeController extends BaseController {

    public PasswdFreePayUpgradeController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        final FragmentActivity act = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("query_passwd_free_upgrade.htm", new JsonBuilder().build(), false, act, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject offer) {
                if (act == null || !offer.optBoolean("canUpgrade")) {
                    deal(new BaseEvent("000000", null));
                } else {
                    offer(act, offer.optString("currentLimit"), offer.optString("upgradeLimit"));
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                deal(new BaseEvent(response.retcode, response.retdesc));
            }
        });
    }

    private void offer(final FragmentActivity act, final String currentLimit, final String upgradeLimit) {
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return "本次支付超出免密支付额度" + currentLimit + "元，是否将额度提升至" + upgradeLimit + "元？";
            }

            @Override
            public String getLeft() {
                return "去收银台支付";
            }

            @Override
            public String getRight() {
                return "提升额度";
            }

            @Override
            public void leftClick() {
                deal(new BaseEvent("FC2208", "用户选择收银台支付"));
            }

            @Override
            public void rightClick() {
                JSONObject body = new JsonBuilder().build();
                LogicUtil.jsonPut(body, "upgradeLimit", upgradeLimit);
                HttpClient.startRequest("upgrade_passwd_free_limit.htm", body, false, act, new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object answer) {
                        deal(new BaseEvent("000000", null));
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        deal(new BaseEvent(response.retcode, response.retdesc));
                    }
                });
            }
        }), act);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
