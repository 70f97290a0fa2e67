/*
 * Receives the balance loaded for a DepositAmountPage and stores it in selectedAmount. A
 * foreground load then builds the full deposit view, while a background load only rewrites the
 * balance text. Errors go to the page's error handling, where every choice except logout just
 * shows the message as a toast and logout exits to the order result.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.storage.store.ConfigStore;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.core.TaskCallback;

class DepositBalanceCallback implements RealnameTask.RealnameCallback {

    final DepositAmountPage page;
    /**
     * Fixed by loadBalance when the task starts; it decides which view update follows a successful
     * load.
     */
    final boolean inForeground;

    DepositBalanceCallback(DepositAmountPage page, boolean inForeground) {
        this.page = page;
        this.inForeground = inForeground;
    }

    @Override public void onResult(RealnameResponse response) {
        page.selectedAmount = response.balance;
        // The balance answer carries the game's deposit settings: the page reads them stored.
        if (response.depositConfig != null) {
            new ConfigStore(page.activity).saveDepositConfig(response.depositConfig);
        }
        if (inForeground) {
            page.showDepositView();
        } else {
            page.refreshBalanceText();
        }
    }

    @Override public void onError(TaskCallback.TaskErrorCode errorCode, final String message) {
        page.handleTaskError(errorCode, message, new PayBaseActivity.PayActionListener() {
            @Override public void onError() {
                page.toast(message);
            }

            @Override public void onRetry() {
                page.toast(message);
            }

            @Override public void onCancel() {
                page.toast(message);
            }

            @Override
            public void onLogout() {
                page.payController.exitTo(ChannelResultData.Destination.ORDER_RESULT, message);
            }

        });
    }
}
