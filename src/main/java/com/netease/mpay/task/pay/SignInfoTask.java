package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.SignInfoRequest;
import com.netease.mpay.server.request.pay.signpay.SignMethodsRequest;
import com.netease.mpay.server.response.SignInfoResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.AccountTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches sign methods first, then sign info. A failure in either call fails the whole task.
 */
public class SignInfoTask extends AccountTask<SignInfoTask.SignInfoData> {

    public SignInfoTask(Activity activity, String urlPrefix, String tag, TaskCallback callback) {
        super(activity, urlPrefix, tag, callback);
        enableProgress();
    }

    @Override
    protected SignInfoData doAccountRequest(TaskContext taskContext) throws ServerException {
        SignInfoData signInfo = new SignInfoData();
        signInfo.signMethods = new ServerClient(activity, urlPrefix, tag).send(new SignMethodsRequest(taskContext.getSession().userId, accountInfo.token));
        signInfo.signInfo = new ServerClient(activity, urlPrefix, tag).send(new SignInfoRequest(taskContext.getSession().userId, accountInfo.accountId, accountInfo.token));
        return signInfo;
    }

    public static class SignInfoData {
        public SignMethodsResp signMethods;
        public SignInfoResp signInfo;

        /**
         * Marks the item whose id matches as selected and clears the flag on all others. Null
         * items are skipped.
         */
        public void selectItem(int selectedItemId) {
            if (null != signInfo && null != signInfo.items) {
                for (SignInfoResp.SignItem item : signInfo.items) {
                    if (null != item) {
                        item.selected = item.id == selectedItemId;
                    }
                }
            }
        }

        /**
         * Removes only the first item with a matching id.
         */
        public void removeItem(int removedItemId) {
            if (null != signInfo && null != signInfo.items) {
                for (SignInfoResp.SignItem item : signInfo.items) {
                    if (null != item) {
                        if (item.id == removedItemId) {
                            signInfo.items.remove(item);
                            // Returning right after the removal keeps the for-each loop from
                            // stepping over the changed list, which would throw
                            // ConcurrentModificationException.
                            return;
                        }
                    }
                }
            }
        }

    }
}
