package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * What HttpClient tells the caller of a request. success gets the answer parsed into T (the
 * callback's type argument, or targetResponseClass, or what onBodyJson makes of the body).
 */
public interface INetCallback<T> {
    void success(FragmentActivity activity, T t);

    void onResponseArrived();

    boolean onSuggestionError(FragmentActivity activity, String title, NewBaseResponse response, boolean hasBankLogo);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);

    void onRiskBlock(FragmentActivity activity, NewBaseResponse response);

    void onUIChanged(FragmentActivity activity, NewBaseResponse response);

    boolean parseFailureBySelf(NewBaseResponse response);

    T onBodyJson(String msgJson);

    Class targetResponseClass();

    void onLaterDeal(FragmentActivity activity, NewBaseResponse response);

    JSONObject updateRiskParam(FragmentActivity activity, JSONObject params);
}
