/*
 * Hosts the add-card flow and picks its first page from the configured type. On creation it
 * registers a local receiver for the end of one-key card binding and starts background requests
 * for retention info, identity info, demotion rules and the account's short-password status. The
 * retention response is kept and is read only when exit is intercepted, to decide whether to show
 * a retain dialog. When the one-key broadcast arrives, setShortPwd closes any retain dialog and
 * broadcasts the new card. It sets a short pay password if one is needed, then addCardNextStep
 * reports to the card controller and finishes the activity.
 */
package com.netease.epay.sdk.card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade , RedirectHandler, IShortPwdConfig, IAddCardPage {
    protected static final String INTENT_IS_FIND_PWD = "intent_AddCard_isforgetPwd";
    /**
     * Built lazily by getConfig and stays null until the first call, so read it through getConfig
     * rather than directly.
     */
    AddCardConfig config;
    /**
     * Maps only the listed redirect codes to OnlyAddCardFragment; every other code yields null.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class<?> getRedirectPageByCode(String code) {
            switch (code) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return OnlyAddCardFragment.class;
            }
            return null;
        }
    };

    // 一键绑卡结束广播
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent or missing extras still calls setShortPwd(null), which closes a
            // retain dialog but then stops, because the id is empty.
            if (intent != null && intent.getExtras() != null) {
                String quickPayId = intent.getExtras().getString("quickPayId");
                setShortPwd(quickPayId);
            } else {
                setShortPwd(null);
            }
        }
    };

    @Override
    public AddCardConfig getConfig() {
        if (config == null) {
            Intent intent = getIntent();
            // Falls back to type 3 when there is no intent or no "type" extra; the result is
            // cached, so later intent changes have no effect.
            int type = intent != null ? intent.getIntExtra("type", 3) : 3;
            config = AddCardConfig.getAddCardConfigByType(type);
        }
        return config;
    }

    @Override
    public Fragment getFirstFragment() {
        // Type 8 starts on OnlyAddCard1Fragment; every other type starts on OnlyAddCardFragment.
        if (getConfig().type == 8) {
            return new OnlyAddCard1Fragment();
        }
        return new OnlyAddCardFragment();
    }

    @Override
    public void handleRedirect(String redirectCode, String redirectMsg) {
        // The tracking event is recorded before delegating, so every redirect is logged even when
        // no page is mapped for its code.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", redirectCode, redirectMsg);
        redirectHandler.handleRedirect(redirectCode, redirectMsg);
    }

    @Override
    public boolean isRedirectOccur(String code) {
        return redirectHandler.isRedirectOccur(code);
    }

    @Override
    protected void onCreateSdkActivity(Bundle bundle) {
        super.onCreateSdkActivity(bundle);
        // Registered on the application context's LocalBroadcastManager and unregistered in
        // onDestroy, so only in-process broadcasts reach it.
        IntentFilter intentFilter = new IntentFilter("action_one_key_add_card_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, intentFilter);
        // These requests run without blocking the page; their results are only stored for later
        // use.
        queryRetentionInfo();
        queryIdentityInfo();
        AddOrVerifyCardController controller = (AddOrVerifyCardController)ControllerRouter.getController("card");
        if (controller != null) {
            // Type 3 applies the addCardDegrade rule and type 4 the addCardUpgradeDegrade rule;
            // other types, or no registered controller, skip the demotion config.
            if (controller.type == 3) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardDegrade);
                    }
                    @Override
                    public void onFail() {}
                });
            } else if (controller.type == 4) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardUpgradeDegrade);
                    }
                    @Override
                    public void onFail() {}
                });
            }
        }

        // The account is queried only while the flag is unset; a success can only set it to true,
        // never back to false.
        if (!BaseData.hasShortPwd) {
            JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
            HttpClient.startRequest("get_account_info.htm", jsonObject, false, this, new NetCallback<AccountInfoDto>() {
                @Override
                public void success(FragmentActivity content, AccountInfoDto accountInfoDto) {
                    AccountInfoDto.Info account = accountInfoDto.accountInfo;
                    if (account != null) {
                        if (account.hasShortPwd) {
                            BaseData.hasShortPwd = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    @Override
    public void back(View view) {
        // Leaving OnlyAddCard3Fragment asks for confirmation first; every other page goes straight
        // to the default back.
        boolean authCodeExit = getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof OnlyAddCard3Fragment;

        if (authCodeExit) {
            showAuthCodeExitDialog(view);
        } else {
            super.back(view);
        }
    }

    private void showAuthCodeExitDialog(View view) {
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            @Override
            public void leftClick() {
                // Calls the superclass back directly, because calling back(view) here would find
                // the same fragment and open this dialog again.
                AddCardActivity.super.back(view);
            }

            @Override
            public void rightClick() {

            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    /**
     * Stays null until the query succeeds, so a failed or slow request makes interceptExit fall
     * back to the default exit.
     */
    private QueryRetentionInfos retentionInfos = null; // 查询挽留信息响应

    private void queryRetentionInfo() { // 查询挽留信息
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        // payType is added to the request only for the preAuth pay type.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }
        HttpClient.startRequest("query_retention_info.htm", jsonObject, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity content, QueryRetentionInfos queryRetentionInfos) {
                // 只有当用户真正点了返回，才会去识别该值，所以这里先把有用的API响应信息存在本地
                retentionInfos = queryRetentionInfos;
            }

            @Override
            public void onUnhandledFail(FragmentActivity content, NewBaseResponse response) {
                // 不做失败处理，不影响之后添卡流程。
            }
        }, false);
    }

    @Override
    public void interceptExit() { // 拦截退出，用于用户点击返回时，可以弹出挽留弹窗
        // With no retention data the default exit runs unchanged.
        if (retentionInfos == null || retentionInfos.retentionInfos == null) {
            super.interceptExit();
        } else {
            Fragment fragment = getCurrentFragment();
            // On AddCardFragment the retain dialog opens with the stored response passed as its
            // string form. Its one-key option reuses the fragment captured here.
            if (fragment instanceof AddCardFragment) {
                AddCardDialogActivity.startActivity(this, CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                    @Override
                    public void onExit() {
                        realExit();
                    }

                    @Override
                    public void onOneKeyBind() {
                        ((AddCardFragment)fragment).jumpToOneKeyAddCardBankList();
                    }

                    @Override
                    public void onQueryCard() {
                        if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                            WebViewDialogActivity.startActivity(AddCardActivity.this, BaseData.queryCardGuideUrl);
                        }
                    }

                    @Override
                    public void onAddCard() {

                    }
                }, retentionInfos.toString()));
            }
            // On AddCard1Fragment the dialog is skipped and the page exits at once.
            if (fragment instanceof AddCard1Fragment) {
                // 跳过弹窗，直接退出
                realExit();
            }
        }
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE customCode) {
        // Forwards the exit code to the card controller; nothing happens if no controller is
        // registered.
        AddOrVerifyCardController controller = (AddOrVerifyCardController)ControllerRouter.getController("card");
        if (controller != null) {
            controller.deal(new BaseEvent(customCode, this));
        }
    }

    public void queryIdentityInfo() {
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        // Success stores the response in BaseData for other pages; a failure leaves the previous
        // value in place.
        HttpClient.startRequest("query_identity_info.htm", jsonObject, false, this, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity content, QueryIdentityInfo queryIdentityInfo) {
                BaseData.queryIdentityInfo = queryIdentityInfo;
            }

            @Override
            public void onUnhandledFail(FragmentActivity content, NewBaseResponse response) {
            }
        });
    }

    @Override
    public void setShortPwd(String quickPayId) {
        // The bind may have been started from the retain dialog, so that dialog and any activities
        // above it are closed first.
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            // 关闭挽留弹窗
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }
        // A null or empty id ends here, and the activity stays open.
        if (!TextUtils.isEmpty(quickPayId)) { // quickPayId不为空，才进行下一步
            // The success broadcast goes out before the password step, so listeners learn of the
            // new card whatever that step returns.
            Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // 需要设置快捷密码
            AddOrVerifyCardController controller = (AddOrVerifyCardController)ControllerRouter.getController("card");
            if (controller != null && controller.isNeedSetShortPwd()) {
                String pwdA = controller.getA(); // A 可能已有值，也可能为空
                // With a stored value, the short password is set directly, using an encode factor
                // from the top bus, and the request's outcome is passed on to addCardNextStep.
                if (!TextUtils.isEmpty(pwdA)) {
                    JSONObject jsonObject = new JsonBuilder().build();
                    LogicUtil.jsonPut(jsonObject, "shortPayPwd", pwdA);
                    LogicUtil.jsonPut(jsonObject, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));

                    HttpClient.startRequest("set_short_pay_pwd.htm", jsonObject, false, this, new SetPwdNetCallBack(this) {
                        @Override
                        protected void goNextStep(boolean isSuc) {
                            addCardNextStep(isSuc, quickPayId);
                        }
                    });
                } else {
                    // Without a stored value, the setPwd controller is routed after a 200 ms
                    // delay, and its success flag becomes addCardNextStep's isSetPsw.
                    new Handler().postDelayed(() -> {
                        ControllerRouter.route("setPwd", AddCardActivity.this,
                                ControllerJsonBuilder.getSetPwdJson(false, false, null, 1), new ControllerCallback() {
                                    @Override
                                    public void dealResult(ControllerResult result) {
                                        addCardNextStep(result.isSuccess, quickPayId);
                                    }
                                });
                    }, 200);
                }
            } else {
                // When no short password is needed, or no controller is registered, the step
                // counts as done with isSetPsw true.
                addCardNextStep(true, quickPayId);
            }
        }
    }

    private void addCardNextStep(boolean isSetPsw, String quickPayId) {
        CardActivityEvent baseEvent = new CardActivityEvent();
        baseEvent.quickPayId = quickPayId;
        baseEvent.isSetPsw = isSetPsw;
        baseEvent.isOneKeyAddCard = true;
        // Reports code "000000" with a CardActivityEvent marked as one-key; the activity finishes
        // even when no controller receives it.
        BaseEvent event = new BaseEvent("000000", "", this);
        event.obj = baseEvent;
        AddOrVerifyCardController controller = (AddOrVerifyCardController)ControllerRouter.getController("card");
        if (controller != null) {
            controller.deal(event);
        }
        this.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // The "oneKeyAddCardResult" handler type is registered before every activity launched from
        // here, so it is in place when a hybrid page opens.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        super.startActivity(intent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
}
