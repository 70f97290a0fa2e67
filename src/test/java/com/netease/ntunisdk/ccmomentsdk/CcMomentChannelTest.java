/*
 * Tests SdkCcMoment, the "ccmoment" screen-recording channel, through the JSON calls a game makes.
 * Every answer the channel sends via SdkMgr's extend-func listener is parsed and appended to
 * answers. call returns the answer added by one call, or null if none came back synchronously.
 * event finds the first ccJsonCallback whose result names a given command. Tests follow the order
 * the channel requires: ccGameRecordInit, ccGameRecordStartCapture for one capture type, then
 * recording, stop, commands and ccGameRecordUnInit. CaptureMgr.GetInstance and GameTextureRotation
 * are static state, so setUp resets the rotation and tearDown exits the channel and removes the
 * listener.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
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
    /**
     * The list is copy-on-write, so event's iteration stays valid even if an answer is appended
     * while it reads.
     */
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SdkCcMoment channel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        // JF_GAMEID comes back as projectID in the init event.
        SdkMgr.getInst().setPropStr("JF_GAMEID", "g42");
        SdkMgr.setExtendFuncListener(json -> {
            try {
                answers.add(new JSONObject(json));
            } catch (Exception e) {
                // An answer that is not JSON fails the test and shows the raw text.
                throw new AssertionError(json, e);
            }
        });
        channel = new SdkCcMoment(activity);
        channel.init(code -> { });
        // Resetting the rotation and clearing the dirty flag means each test starts from known
        // static state, which the waits on isDirty rely on.
        GameTextureRotation.setRotation(-1, -1, -1);
        GameTextureRotation.clearDirty();
    }

    @After
    public void tearDown() {
        channel.exit();
        SdkMgr.setExtendFuncListener(null);
    }

    private JSONObject call(String json, Object... objects) {
        // Only answers added during this call count. Answers that arrive later, such as after
        // screen-capture consent, must be read from answers directly.
        int before = answers.size();
        channel.extendFunc(json, objects);
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    private JSONObject event(String command) {
        // The scan runs from the oldest answer, so the first matching event wins.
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
        // The default -99 makes a missing result fail instead of passing as 0.
        assertEquals(0, answer.optInt("result", -99));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // This polls up to 200 times at 10 ms, about two seconds, then asserts once more, so a
        // condition that never holds fails the test.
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
        // The expected id is the SHA-1 hex of Build.ID, MODEL and HOST joined. The channel's id
        // must equal it once dashes are removed. Its first dash comes after 8 characters and its
        // last part has 20, so of 40 hex digits, 12 lie between them.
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
        // After the JSON come three positional objects. With 90 as the last element of the array,
        // the rotation mode becomes ROTATION_90.
        JSONObject answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1,\"width\":64,\"height\":32,\"frameRate\":50}}",
                7, null, new Object[]{1, 0, 90});
        assertEquals(0, answer.getInt("result"));
        assertNotNull(CaptureMgr.GetInstance());
        assertEquals(Rotation.ROTATION_90, GameTextureRotation.getRotationMode());
        // The dirty flag clearing shows the capture loop has taken up the new rotation.
        waitFor(() -> !GameTextureRotation.isDirty());
    }

    @Test
    public void screenCaptureAsksForConsentAndStartsOnTheProjection() throws Exception {
        init();
        // Screen capture answers nothing at first; it starts a consent activity for result
        // instead.
        assertNull(call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":2,\"width\":64,\"height\":32}}"));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaProjectionUtils.REQUEST_CODE, consent.requestCode);
        android.os.Bundle extras = new android.os.Bundle();
        // The result intent carries a binder under the media-projection extra key, which the
        // channel reads to start the projection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        channel.sdkOnActivityResult(consent.requestCode, Activity.RESULT_OK, new Intent().putExtras(extras));
        // The start answer arrives only now, as a reply to the activity result.
        JSONObject answer = answers.get(answers.size() - 1);
        assertEquals("ccGameRecordStartCapture", answer.getString("methodId"));
        assertEquals(0, answer.getInt("result"));
        assertNotNull(CaptureMgr.GetInstance());
        android.hardware.display.DisplayManager displays = activity.getSystemService(android.hardware.display.DisplayManager.class);
        // A display named "screen" appearing shows the projection's virtual display was created.
        waitFor(() -> java.util.Arrays.stream(displays.getDisplays()).anyMatch(d -> "screen".equals(d.getName())));
    }

    @Test
    public void refusedConsentAnswersWithTheProjectionError() throws Exception {
        init();
        call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":2}}");
        // A cancelled consent with no data must fail the start.
        channel.sdkOnActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        JSONObject answer = answers.get(answers.size() - 1);
        // The failure reports errorCode 1 with an errorMsg beginning "-308", and no capture
        // manager is left.
        assertEquals(1, answer.getInt("errorCode"));
        assertTrue(answer.getString("errorMsg").startsWith("-308"));
        assertNull(CaptureMgr.GetInstance());
    }

    @Test
    public void vulkanCaptureTakesRgbaVkImageAndHardwareBuffers() throws Exception {
        init();
        // At 4 by 2 pixels and 4 bytes each, a frame is 32 bytes, so 32 bytes are accepted and 31
        // return -2.
        JSONObject answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":3,\"width\":4,\"height\":2},"
                + "\"jsonRGBA\":{\"width\":4,\"height\":2}}");
        assertEquals(0, answer.getInt("result"));
        waitFor(() -> !GameTextureRotation.isDirty());
        answer = call("{\"methodId\":\"ccPushRGBA\",\"doNotCallback\":false}", (Object) new byte[32]);
        assertEquals(0, answer.getInt("result"));
        answer = call("{\"methodId\":\"ccPushRGBA\",\"doNotCallback\":false}", (Object) new byte[31]);
        assertEquals(-2, answer.getInt("result"));
        // The channel writes a Method into slot[0]. Invoking it statically with a byte array and
        // an int pushes a frame without any JSON and returns 0.
        Method[] slot = new Method[1];
        call("{\"methodId\":\"ccPushRGBAEfficiently\"}", (Object) slot);
        assertEquals(0, slot[0].invoke(null, new byte[32], 0));

        // jsonVkImage makes the answer carry a non-zero vkImage handle.
        answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":3,\"width\":4,\"height\":2},"
                + "\"jsonVkImage\":{\"vkDevice\":77,\"width\":4,\"height\":2}}");
        assertEquals(0, answer.getInt("result"));
        assertNotEquals(0L, answer.getLong("vkImage"));

        android.hardware.HardwareBuffer buffer = android.hardware.HardwareBuffer.create(4, 2, android.hardware.HardwareBuffer.RGBA_8888, 1,
                android.hardware.HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        // A HardwareBuffer passed as the positional object is also accepted for captureType 3.
        answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":3,\"width\":4,\"height\":2}}", buffer);
        assertEquals(0, answer.getInt("result"));
        assertNotNull(CaptureMgr.GetInstance());
        // releaseCCVkImage answers respCode 0 after the captures above.
        assertEquals(0, call("{\"methodId\":\"releaseCCVkImage\"}").getInt("respCode"));
    }

    private void startTextureCapture() {
        // Texture capture with 5 and two nulls as positional objects; -99 again guards against a
        // missing result.
        JSONObject answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1,\"width\":64,\"height\":32}}",
                5, null, null);
        assertEquals(0, answer.optInt("result", -99));
    }

    private int command(String json) throws Exception {
        // The command JSON is nested under jsonCommand, and the call's result code is returned.
        return call("{\"methodId\":\"ccGameRecordExecuteCommand\",\"jsonCommand\":" + json + "}").getInt("result");
    }

    @Test
    public void recordStopCommandsAndUnInit() throws Exception {
        init();
        startTextureCapture();
        assertEquals(0, call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{\"recordType\":1}}").getInt("result"));
        // A second StartRecord while one is running returns -12.
        assertEquals(-12, call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{\"recordType\":1}}").getInt("result"));
        call("{\"methodId\":\"pushGameVoiceData\"}", (Object) new byte[4096]);
        // Stopping record type 1 after one 4096-byte voice push reports 1 audio frame in
        // NotifyWriteFile.
        assertEquals(0, call("{\"methodId\":\"ccGameRecordStop\",\"recordType\":1}").getInt("respCode"));
        JSONObject written = event("NotifyWriteFile");
        assertEquals(1, written.getInt("recordType"));
        assertEquals(1, written.getInt("audioFrames"));

        // UploadRecord returns -200 before EnableCloudStorage. Once storage is enabled, recordType
        // 0 gives -201, and type 1 succeeds after SetPlayerID.
        assertEquals(-200, command("{\"command\":\"UploadRecord\",\"recordType\":1}"));
        assertEquals(0, command("{\"command\":\"EnableCloudStorage\"}"));
        assertEquals(-201, command("{\"command\":\"UploadRecord\",\"recordType\":0}"));
        assertEquals(0, command("{\"command\":\"SetPlayerID\",\"playerID\":\"p7\"}"));
        assertEquals(0, command("{\"command\":\"UploadRecord\",\"recordType\":1}"));
        // The upload event carries the player id set just before.
        assertEquals("p7", event("NotifyUploadRecord").getString("playerID"));
        assertEquals(0, command("{\"command\":\"MergeVideos\"}"));
        assertEquals(1, event("NotifyMergeVideos").getInt("files"));
        // StopCapture drops the capture manager, so StartRecord returns -11 until StartCapture
        // builds it again; Rewind returns -1.
        assertEquals(0, command("{\"command\":\"StopCapture\"}"));
        assertNull(CaptureMgr.GetInstance());
        assertEquals(-11, call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{}}").getInt("result"));
        assertEquals(0, command("{\"command\":\"StartCapture\"}"));
        assertNotNull(CaptureMgr.GetInstance());
        assertEquals(-1, command("{\"command\":\"Rewind\"}"));

        // After UnInit no capture manager remains, and StartRecord answers respCode 3, the same as
        // before init.
        assertEquals(0, call("{\"methodId\":\"ccGameRecordUnInit\"}").getInt("respCode"));
        assertNull(CaptureMgr.GetInstance());
        assertEquals(3, call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{}}").getInt("respCode"));
    }

    @Test
    public void gameVoiceIsEncodedAndReachesTheRecording() throws Exception {
        init();
        startTextureCapture();
        call("{\"methodId\":\"ccGameRecordStartRecord\",\"jsonParam\":{}}");
        // One JSON push of 4096 bytes with size 1024 and two direct 2048-byte pushes through the
        // method slot end as 3 audio frames in the written file.
        assertEquals(0, call("{\"methodId\":\"pushGameVoiceData\",\"doNotCallback\":false,\"size\":1024}", (Object) new byte[4096])
                .getInt("respCode"));
        Method[] slot = new Method[1];
        call("{\"methodId\":\"pushGameVoiceDataEfficiently\"}", (Object) slot);
        slot[0].invoke(null, new byte[2048], 0);
        slot[0].invoke(null, new byte[2048], 0);
        call("{\"methodId\":\"ccGameRecordStop\",\"recordType\":0}");
        assertEquals(3, event("NotifyWriteFile").getInt("audioFrames"));
    }

    @Test
    public void badParametersAndCallsBeforeInitAreAnsweredWithTheirCodes() throws Exception {
        // Before init, StartCapture answers respCode 3, Init without jsonParam answers 2, and
        // Pause answers 1.
        assertEquals(3, call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1}}").getInt("respCode"));
        assertEquals(2, call("{\"methodId\":\"ccGameRecordInit\"}").getInt("respCode"));
        assertEquals(1, call("{\"methodId\":\"ccGameRecordPause\"}").getInt("respCode"));
        init();
        // After init, an unknown captureType 9 gives respCode 2 with a message ending in
        // "captureType". captureType 3 with no RGBA, image or buffer input also gives 2 and builds
        // no manager.
        JSONObject answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":9}}");
        assertEquals(2, answer.getInt("respCode"));
        assertTrue(answer.getString("respMsg").endsWith("captureType"));
        answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":3}}");
        assertEquals(2, answer.getInt("respCode"));
        assertNull(CaptureMgr.GetInstance());
        // A string where the texture object is expected gives errorCode -1, and Stop without
        // recordType gives respCode 2.
        answer = call("{\"methodId\":\"ccGameRecordStartCapture\",\"jsonParam\":{\"captureType\":1}}", "not a texture", null, null);
        assertEquals(-1, answer.getInt("errorCode"));
        assertEquals(2, call("{\"methodId\":\"ccGameRecordStop\"}").getInt("respCode"));
        // Pushing RGBA data through the static entry point with no RGBA capture running returns
        // -1001.
        assertEquals(-1001, UniCcMomentImplV2.pushGameRGBAData(new byte[4], 0));
    }
}
