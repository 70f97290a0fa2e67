/*
 * Requests the demotion config with an empty JSON body. A successful answer is stored in
 * BaseData.sCfgData before the caller hears of it. A failure answer goes to onFail instead.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Fetches the demotion rules (get_demote_cfg.htm) into BaseData.sCfgData.
 */
public class GetDemoteCfgBiz {
    public interface Callback {
        void onSuccess(DemoteCfgData data);

        void onFail();
    }

    public void execute(FragmentActivity activity, final Callback callback) {
        HttpClient.startRequest("get_demote_cfg.htm", new JsonBuilder().build(), false, activity, new NetCallback<DemoteCfgData>() {
            @Override
            public void success(FragmentActivity activity, DemoteCfgData data) {
                // Stored before the callback runs, so the callback can already read
                // BaseData.sCfgData.
                BaseData.sCfgData = data;
                callback.onSuccess(data);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // On failure, sCfgData keeps its earlier value.
                callback.onFail();
                return true;
            }
        }, false);
    }
}
