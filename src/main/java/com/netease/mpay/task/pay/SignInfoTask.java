/*
 * Fetches the sign methods and the existing sign items for the current account as a foreground
 * authenticated task, and returns both in one SignInfoData holder. The caller then uses that
 * holder to mark one item as selected or to drop one item by id. Both helpers change the fetched
 * response's item list in place.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.SignInfoRequest;
import com.netease.mpay.server.request.pay.signpay.SignMethodsRequest;
import com.netease.mpay.server.response.SignInfoResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.AuthenticatedTask;
import com.netease.mpay.task.core.TaskCallback;

public class SignInfoTask extends AuthenticatedTask {

    public SignInfoTask(Activity activity, String urlPrefix, String tag, TaskCallback callback) {
        super(activity, urlPrefix, tag, callback);
        setForeground();
    }

    @Override
    protected SignInfoData execute(TaskSession taskContext) throws ServerException {
        SignInfoData signInfo = new SignInfoData();
        // The two requests run one after the other, and there is no catch. If the first one throws
        // a ServerException, the second request is never sent and the exception leaves execute.
        signInfo.signMethods = new ServerCaller(activity, appInfo, serverUrl).request(new SignMethodsRequest(taskContext.getDevice().devId, account.token));
        signInfo.signInfo = new ServerCaller(activity, appInfo, serverUrl).request(new SignInfoRequest(taskContext.getDevice().devId, account.uid, account.token));
        return signInfo;
    }

    public static class SignInfoData {
        public SignMethodsResp signMethods;
        public SignInfoResp signInfo;

        public void selectItem(int selectedItemId) {
            if (null != signInfo && null != signInfo.items) {
                for (SignInfoResp.SignItem item : signInfo.items) {
                    if (null != item) {
                        // Each non-null item is reassigned, so any earlier selection is cleared.
                        // If several items share the chosen id, all of them end up selected.
                        item.selected = item.id == selectedItemId;
                    }
                }
            }
        }

        public void removeItem(int removedItemId) {
            if (null != signInfo && null != signInfo.items) {
                for (SignInfoResp.SignItem item : signInfo.items) {
                    if (null != item) {
                        if (item.id == removedItemId) {
                            // The return comes right after the removal, so the loop never
                            // continues over the changed list. Only the first matching item is
                            // removed.
                            signInfo.items.remove(item);
                            return;
                        }
                    }
                }
            }
        }

    }
}
