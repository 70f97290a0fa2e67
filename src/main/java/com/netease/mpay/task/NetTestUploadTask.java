/*
 * Uploads a net test report. start runs the task, buildRequest sends the uid, the token and every
 * parameter value to the report endpoint, and handleResult turns the task's result into the upload
 * callback's success or failure. parseResponse ignores the JSON and returns TRUE, so no field of
 * the server's answer is read.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.Request;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.RequestParams;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends a net test's report to the game's server for the logged-in account.
 */
public class NetTestUploadTask extends BaseTask2 {
    public interface UploadCallback {
        void onFailure();

        void onSuccess();
    }

    private final String uid;
    private final String token;
    private final UploadCallback uploadCallback;
    /**
     * Starts empty, so a task started without setParams sends only the uid and the token.
     */
    private RequestParams params = new RequestParams();

    public NetTestUploadTask(Activity activity, String gameId, String uid, String token, UploadCallback callback) {
        super(activity, gameId, null, null);
        this.uid = uid;
        this.token = token;
        this.uploadCallback = callback;
    }

    public NetTestUploadTask setParams(RequestParams params) {
        this.params = params;
        return this;
    }

    @Override
    public BaseTask2 start() {
        setForeground();
        execute();
        return this;
    }

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        return new ServerCaller(activity, appId, config).send(new UploadRequest(uid, token, params.values));
    }

    private static class UploadRequest extends Request {
        UploadRequest(String uid, String token, Map<String, String> values) {
            super("/mpay/uc/net_test_report");
            put("uid", uid);
            put("token", token);
            // The extra values are put after uid and token, so a key named uid or token in the
            // params is put again after them.
            for (Map.Entry<String, String> value : values.entrySet()) {
                put(value.getKey(), value.getValue());
            }
        }

        @Override
        public Object parseResponse(JSONObject json) {
            return Boolean.TRUE;
        }
    }

    @Override
    protected void handleResult(TaskResult result, TaskCallback callback) {
        // The TaskCallback passed in is ignored, and uploadCallback is called on either outcome
        // without a null check, so it must be non-null.
        if (result.success) {
            uploadCallback.onSuccess();
        } else {
            uploadCallback.onFailure();
        }
    }
}
