/*
 * Sends a real-name verification request with a scene label and identity fields under the
 * authenticated session, silently and in the foreground. The reply is cast to AlipayOrder.
 * setVerifyData must be called before the task runs; otherwise the request carries null name and
 * id fields and the default "on_verify" scene.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.RealnameVerifyRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class RealnameVerifyTask extends AuthenticatedTask {

    private String verifyScene = "on_verify";
    private String realname;
    private String idRegion;
    private String idNum;

    public RealnameVerifyTask(Activity activity, String appId, String gatewayId, TaskCallback<AlipayOrder> listener) {
        super(activity, appId, gatewayId, listener);
        super.setSilent();
        super.setForeground();
    }

    /**
     * Copies the scene and the three identity fields from data, which must be non-null, and
     * returns this so the call can be chained after construction.
     */
    public RealnameVerifyTask setVerifyData(String verifyScene, GLFaceDetectData data) {
        this.verifyScene = verifyScene;
        this.realname = data.realname;
        this.idRegion = data.idRegion;
        this.idNum = data.idNum;
        return this;
    }


    @Override
    protected AlipayOrder execute(BaseTask2.TaskSession session) throws ServerException {
        // The reply is cast to AlipayOrder and goes to the listener through the base task.
        return (AlipayOrder) new ServerCaller(activity, appId, config).send(
                new RealnameVerifyRequest(session.userInfo().sessionToken, account.uid, account.userName, verifyScene, realname, idRegion, idNum));
    }

}
