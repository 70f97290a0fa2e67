/*
 * Route "card": adds a bank card. params: type (3 the usual add, 8 by card number only, 4 an
 * upgrade), shortPwdA (the short password's digest when the payer already typed one). Its start
 * opens AddCardActivity; the page's outcome ends the business with the CardActivityEvent as the
 * result's object.
 */
package com.netease.epay.sdk.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class AddOrVerifyCardController extends BaseController {
    public final int type;
    private final String pwdA;

    public AddOrVerifyCardController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        type = this.params.optInt("type", 3);
        pwdA = this.params.optString("shortPwdA", null);
    }

    public static JsonBuilder getJsonForCard() {
        return new JsonBuilder().addBizType();
    }

    /**
     * A card bound by an account without a short password goes on to set one.
     */
    public boolean isNeedSetShortPwd() {
        return !BaseData.hasShortPwd;
    }

    public String getA() {
        return TextUtils.isEmpty(pwdA) ? null : pwdA;
    }

    @Override
    public void start(Context context) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        JumpUtil.go2Activity(context, AddCardActivity.class, extras);
    }

    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
