/*
 * Web page for ecard payment. Its onCreate creates the controller, sets the channel name as the
 * title, enables the back button and loads the ECARD_PAY link for the intent's game, user and
 * order. Closing the window and any load error both close the flow to the order result.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.widget.webview.PayWebViewActivity;

public class EcardPayActivity extends PayWebViewActivity {
    /**
     * Set in onCreate after super.onCreate. closeWindow and onLoadError call it without a null
     * check, so it must be set before either of them can run.
     */
    private PayFlowController payController;

    public EcardPayActivity(FragmentActivity activity) {
        super(activity);
    }

    private void setupEcardPage() {
        setBackButton(true);
        loadLink(new LinkType(activity, ((PayIntent) intentData).getGameId(), ((PayIntent) intentData).getLaunchConfig(), LinkType.WebLinkMode.ECARD_PAY)
                .withOrderId(((PayIntent) intentData).orderId));
    }

    private void setupTitle() {
        String title = ((PayIntent) intentData).channel.name;
        super.setPageTitle(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    public void closeWindow() {
        payController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
    }

    @Override
    protected WebViewParams createWebViewParams() {
        return new WebViewParams(((PayIntent) intentData).getGameConfig()).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payController = new PayFlowController(activity, intentData);
        setupTitle();
        setupEcardPage();
    }

    /**
     * Every error code is handled the same way: the page closes to the order result without
     * retrying.
     */
    @Override
    public void onLoadError(int errCode) {
        payController.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
    }
}
