/*
 * Runs a face-based real-name check in two steps. start registers a one-shot activity-result
 * launcher and opens the liveness activity with the stored face result's token. When that activity
 * returns RESULT_OK with data, verify sends the scene and identity through RealnameVerifyTask and
 * passes on the ticket. withFaceResult must be given a non-null result before start, because start
 * and verify both read faceResult. Outcomes reach the callback through onSuccess or onFailure;
 * this class never calls onVerifyDone.
 */
package com.netease.mpay.realname;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.YiDunAliveDetectActivity;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.RealnameVerifyTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the logged-in account's real name by face: once the liveness check
 * (YiDunAliveDetectActivity, with the business token the page gave) passes, RealnameVerifyTask
 * sends the identity the page gave in the page's scene.
 */
public class RealNameVerifier {

    /**
     * What the page asks the face check for: the scene, the identity and the liveness business
     * token.
     */
    public static class FaceResult extends GLFaceDetectData {
        public String scene;
        public String token;

        /** Null when the data is no JSON object or names no identity or token. */
        public static FaceResult parse(String data) {
            try {
                JSONObject json = new JSONObject(data);
                FaceResult result = new FaceResult();
                // A missing scene falls back to "mobile_disabled". The other fields fall back to
                // null so that the check below can spot them.
                result.scene = json.optString("scene", "mobile_disabled");
                result.realname = json.optString("realname", null);
                result.idRegion = json.optString("id_region", null);
                result.idNum = json.optString("id_num", null);
                result.token = json.optString("token", null);
                // Only idNum and token are required; realname and idRegion may stay null. For
                // example, {"id_num":"x"} with no token gives null.
                return result.idNum == null || result.token == null ? null : result;
            } catch (JSONException | NullPointerException e) {
                // Text that is not a JSON object ends up here and gives null.
                return null;
            }
        }
    }

    private final FragmentActivity activity;
    private final String gameId;
    private final String config;
    /**
     * Set by withFaceResult. start and verify dereference it, so it must be set before start.
     */
    private FaceResult faceResult;

    public RealNameVerifier(FragmentActivity activity, String gameId, String config) {
        this.activity = activity;
        this.gameId = gameId;
        this.config = config;
    }

    /**
     * Returns this so the call can chain straight into start.
     */
    public RealNameVerifier withFaceResult(FaceResult faceResult) {
        this.faceResult = faceResult;
        return this;
    }

    public void start(final RealNameCallback callback) {
        // A one-slot array lets the anonymous callback reach the launcher it is being registered
        // with, because a captured local cannot be assigned afterwards.
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        // The nanoTime suffix gives each registration its own key, so repeated starts on the same
        // activity do not collide. Registering without a LifecycleOwner leaves unregistering to
        // the callback.
        launcher[0] = activity.getActivityResultRegistry().register("mpay_realname_face_" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Unregisters first, so the one-shot key is released whatever the outcome.
                        launcher[0].unregister();
                        Intent data = result.getData();
                        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
                            // A cancelled or failed check reports the activity's result_code extra
                            // when there is data, and -1 otherwise.
                            callback.onFailure(data == null ? -1 : data.getIntExtra("result_code", -1), "face check not passed");
                            return;
                        }
                        // Only a passed liveness check goes on to the server.
                        verify(callback);
                    }
                });
        // Throws if withFaceResult was never called, because faceResult.token is read here.
        launcher[0].launch(new Intent(activity, YiDunAliveDetectActivity.class).putExtra("20002", faceResult.token));
    }

    private void verify(final RealNameCallback callback) {
        new RealnameVerifyTask(activity, gameId, config, new TaskCallback<AlipayOrder>() {
            @Override
            public void onSuccess(AlipayOrder result) {
                // The server's ticket is what onSuccess receives as params.
                callback.onSuccess(result.ticket);
            }

            @Override
            public void onError(TaskErrorCode code, String message) {
                // onFailure gets the error enum's ordinal as errCode, so these numbers follow the
                // enum's declaration order.
                callback.onFailure(code.ordinal(), message);
            }
        }).setVerifyData(faceResult.scene, faceResult).execute();
    }
}
