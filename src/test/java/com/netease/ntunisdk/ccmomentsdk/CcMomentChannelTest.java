package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import com.netease.cc.capture.CaptureMgr;
import com.netease.cc.mediaprojection.MediaProjectionUtils;
import com.netease.cc.utils.texture.GameTextureRotation;
import com.netease.cc.utils.texture.Rotation;
import com.netease.ntunisdk.SdkCcMoment;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Game screen recording, as the game drives it through the "ccmoment" channel. */
@RunWith(RobolectricTestRunner.class)
public class CcMomentChannelTest {
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SdkCcMoment channel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.getInst().setPropStr("JF_GAMEID", "g42");
        SdkMgr.setExtendFuncListener(json -> {
            try {
                answers.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(json, e);
            }
        });
        channel = new SdkCcMoment(activity);
        channel.init(code -> { });
    }

    @After
    public void tearDown() {
        channel.exit();
        SdkMgr.setExtendFuncListener(null);
    }

    private JSONObject call(String json, Object... objects) {
        int before = answers.size();
        channel.extendFunc(json, objects);
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    private JSONObject event(String command) {
        for (JSONObject answer : answers) {
            JSONObject result = answer.optJSONObject("result");
            if ("ccJsonCallback".equals(answer.optString("methodId")) && result != null
                    && command.equals(result.optString("command"))) {
                return result;
            }
        }
        return null;
    }

    private void init() {
        JSONObject answer = call("{\"methodId\":\"ccGameRecordInit\",\"jsonParam\":{\"saveDir\":\"x\"}}");
        assertEquals(0, answer.optInt("result", -99));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void initAddsDeviceInfoAndEventsComeBackAsCcJsonCallback() throws Exception {
        JSONObject answer = call("{\"methodId\":\"ccGameRecordInit\",\"jsonParam\":{}}");
        assertEquals(0, answer.getInt("result"));
        assertEquals(0, answer.getInt("respCode"));
        JSONObject init = event("GameRecordAction");
        assertEquals("Init", init.getString("action"));
        assertEquals("g42", init.getString("projectID"));
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((Build.ID + Build.MODEL + Build.HOST).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        String id = init.getString("deviceId");
        assertEquals(hex.toString(), id.replace("-", ""));
        assertEquals(8, id.indexOf('-'));
        assertEquals(20, id.length() - id.lastIndexOf('-') - 1);
    }

    @Test
    public void gameTextureCaptureTicksItsSourceIntoTheEncoder() throws Exception {
        init();
        JSONObject answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1,\"width\":64,\"height\":32,\"frameRate\":50}}",
                7, null, new Object[]{1, 0, 90});
        assertEquals(0, answer.getInt("result"));
        assertNotNull(CaptureMgr.GetInstance());
        assertEquals(Rotation.ROTATION_90, GameTextureRotation.getRotationMode());
        waitFor(() -> !GameTextureRotation.isDirty());
    }
}
