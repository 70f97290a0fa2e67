/*
 * Drives the card-selection step of adding a bank card. It reads the supported-bank JSON from the
 * fragment arguments into bank, and it tracks the card the user picks. On done, a card that
 * supports gateway signing is sent to the query_bank_form.htm request and the returned form opens
 * in CardBankWebViewActivity; any other card gets a two-button dialog. A failed query may show an
 * alert or a security dialog, or it may start a face-verification route. That route's verifyId is
 * cached as livenessId and sent with the repeated query. initArguments must run before changeCard
 * or getHelpAddress can do anything, and initRealNameInfo must run first for goRealName to send
 * identity data.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_card.ui.CardBankWebViewActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardBankDetailPresenter {
    public static final String RISK_FACE_AUDITING = "auditing";
    protected CardBankDetailFragment host;
    /**
     * Written by setSelectedCard, which also copies it into the static SupportAddBank.payCard;
     * next() and queryBankForm read it.
     */
    public SupportBankCard card;
    protected SupportAddBank bank;
    protected SdkActivity actv;
    protected String supportBanksJson;
    /**
     * Set from the face route's result and added to the bank-form request only when non-empty.
     */
    protected String livenessId;
    /**
     * Null until initRealNameInfo is called; goRealName forwards both values to the face route.
     */
    private String certNo, trueName;
    AddCardOpenLogic openLogic;

    /**
     * host must be an SdkFragment already attached to an SdkActivity, because the activity is
     * captured once here and used for every request and route.
     */
    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
        actv = (SdkActivity) ((SdkFragment) host).getActivity();
        openLogic = new AddCardOpenLogic(host, this);
    }


    public void setShortPwd(String shortPwd) {
        // Finds an activity, via FrameworkActivityManager, that matches the IShortPwdConfig
        // predicate and hands it the short password.
        IShortPwdConfig iShortPwdConfig = (IShortPwdConfig) FrameworkActivityManager.getInstance().findFirstTop(activity -> activity instanceof IShortPwdConfig);
        iShortPwdConfig.setShortPwd(shortPwd);
    }

    public boolean isIdentified() {
        IdentityInfo identityInfo = BaseData.identityInfo;
        return identityInfo != null && identityInfo.identified;

    }

    /**
     * Returns true only for retcode 050003 whose riskType.faceType is set and differs from
     * "auditing". For example, faceType "auditing" returns false.
     */
    public boolean containRiskFace(NewBaseResponse response) {
        if (TextUtils.equals("050003", response.retcode)) {
            String faceType = response.riskType.faceType;
            if (faceType != null && !TextUtils.equals(RISK_FACE_AUDITING, faceType)) {
                return true;

            }
        }
        return false;
    }

    /**
     * When there are no arguments, bank stays null, so changeCard does nothing and getHelpAddress
     * returns null.
     */
    public void initArguments() {
        Bundle args = ((SdkFragment) host).getArguments();
        if (args != null) {
            supportBanksJson = args.getString("addcard_support_banks");
            bank = SdkGson.getGson().fromJson(supportBanksJson, SupportAddBank.class);
            host.updataCardChooseLayout(bank);
        }
    }

    public void initRealNameInfo(String certNo, String trueName) {
        this.certNo = certNo;
        this.trueName = trueName;
    }

    /**
     * The static copy lets code outside this presenter read the current choice without a reference
     * to it.
     */
    public void setSelectedCard(SupportBankCard card) {
        this.card = card;
        SupportAddBank.payCard = card;
    }

    public JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }

    /**
     * A null card shows nothing. The right button closes the dialog through onDialogBackPressed
     * and then calls jumpToAddCard1; the left button only records tracking.
     */
    private void showAddCard1Fragment(final SupportBankCard card) {
        if (card != null) {
            TwoButtonMessageFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return ((SdkFragment) host).getString(R.string.epaysdk_onekey_addcard_unsupport_tip, card.bankName + card.getBankTypeName(), card.getChangeCardType());
                }

                @Override
                public String getRight() {
                    return ((SdkFragment) host).getString(R.string.epaysdk_onekey_addcard_num_tip);
                }

                @Override
                public void leftClick() {
                    host.trackData("changePop", "quitButton", "click");

                }

                @Override
                public void rightClick() {
                    host.trackData("changePop", "changeButton", "click");
                    host.onDialogBackPressed();
                    jumpToAddCard1();
                }
            });
            twoButtonMessageFragment.show(((SdkFragment) host).getFragmentManager(), "addCardWarning");
        }

    }

    /**
     * When bank has no further card to offer, the dialog is shown for the card currently selected.
     */
    public void changeCard() {
        if (bank == null) {
            return;
        }
        SupportBankCard card = bank.getNextCard();
        if (card != null) {
            host.updateShowCard(card);
        } else {
            showAddCard1Fragment(this.card);
        }
    }

    public ArrayList<SignAgreementInfo> getCurrentSignAgreementInfos() {
        // The list is copied so that inserting the chosen card's agreement leaves
        // bank.showAgreementInfo unchanged. For example, bank agreements [A, B] and card agreement
        // C give [C, A, B].
        ArrayList<SignAgreementInfo> result = bank != null && bank.showAgreementInfo != null ? new ArrayList<>(bank.showAgreementInfo) : new ArrayList<>();
        if (card != null) {
            SignAgreementInfo chosenCardAgreement = card.agreementInfo;
            if (chosenCardAgreement != null) {
                result.add(0, chosenCardAgreement);
            }
        }
        return result;
    }

    public void doneClick() {
        next();
    }


    protected void next() {
        // Nothing is selected yet, so done has no effect.
        if (card == null)
            return;
        // Only gateway-sign cards go on to the bank form; other cards get the dialog for the chosen
        // card.
        if (card.supportGateSign) {
            // 网关签
            go2BankForm();

        } else {
            showAddCard1Fragment(card);

        }
    }

    /**
     * Requires card to be non-null, because its bankId is always added. The body starts from the
     * biz-type JSON and adds livenessId only after a face verification has produced one.
     */
    public <T> void queryBankForm(String queryType, INetCallback<T> callback) {

        JSONObject json = getJsonForCard();
        if (!TextUtils.isEmpty(livenessId)) {
            LogicUtil.jsonPut(json, "livenessId", livenessId);
        }
        LogicUtil.jsonPut(json, "queryType", queryType);
        LogicUtil.jsonPut(json, "bankId", card.bankId);
        HttpClient.startRequest("query_bank_form.htm", json, false, actv, callback);
    }


    public String getHelpAddress() {
        return bank != null ? bank.helpAddress : null;
    }

    public void jumpToAddCard1() {
    }

    /**
     * Failure handling runs in order: parseFailureBySelf may consume the response first; otherwise
     * onUnhandledFail shows a security dialog or falls back to default handling plus FAILED
     * tracking.
     */
    public void go2BankForm() {
        queryBankForm("BANK_FORM", new AbsNetCallback<QueryBankFormInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                if ("050023".equals(response.retcode)) {
                    host.showSecurityDialog(response.retdesc);
                } else {
                    super.onUnhandledFail(activity, response);
                    final Map<String, String> map = new HashMap<>();
                    map.put("result", "FAILED");
                    map.put("errorSource", "after");
                    map.put("errorCode", response.retcode);
                    map.put("errorMsg", response.retdesc);
                    map.put("frid", clientRequestId);
                    host.trackData(null,"bankPage", "callResult", map);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true marks the failure as handled. Codes in the alert list get an
                // error alert; any other code is handled only when needFaceVerify starts a face
                // check.
                if (ErrorConstant.alertErrorList.contains(response.retcode)) {
                    host.showErrorAlert(response.retcode, response.retdesc);
                    return true;
                }
                return needFaceVerify(response);
            }

            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo info) {

                // Success is tracked before the form is checked, so an empty form is still
                // recorded as SUCCESS.
                final HashMap<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                map.put("frid", clientRequestId);
                host.trackData(null,"bankPage", "callResult", map);

                // A missing form only reports an error and leaves the user on this page.
                if (info != null && info.bankForm != null) {
                    CardBankWebViewActivity.launch(((SdkFragment) host).getActivity(), null, info.bankForm, true, bank.bankName, true, getHelpAddress(), false);
                } else {
                    ExceptionUtil.uploadSentry("EP1501_P", "一键绑卡获取银行表单为空");
                }
            }
        });
    }

    /**
     * Only a user who is not yet identified and gets a risk-face response is routed, with the
     * fixed scene type.
     */
    public boolean needFaceVerify(NewBaseResponse response) {
        if (!(isIdentified()) && containRiskFace(response)) {

            String sceneType = "unverified_identityInParam";
            goRealName(sceneType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the face route finishes, the verify id is cached whatever the outcome; only on success
     * does next() run again, repeating the bank-form query with livenessId attached.
     */
    protected void goRealName(String sceneType) {
        JSONObject json = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(json, "sceneType", sceneType);
        LogicUtil.jsonPut(json, "certNo", certNo);
        LogicUtil.jsonPut(json, "trueName", trueName);
        ControllerRouter.route("face",actv, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                cacheFaceVerifyId(result);
                if (result.isSuccess) {
                    next();
                }
            }
        });
    }

    /**
     * optString gives an empty string when verifyId is absent; that replaces any earlier id, and
     * queryBankForm then leaves it out.
     */
    protected void cacheFaceVerifyId(ControllerResult result) {
        JSONObject otherParams = result.otherParams;
        if (otherParams != null) {
            livenessId = otherParams.optString("verifyId");
        }

    }

    /**
     * Forwards the host's resume to openLogic.
     */
    public void hostResume(){
        openLogic.hostResume();

    }

}
