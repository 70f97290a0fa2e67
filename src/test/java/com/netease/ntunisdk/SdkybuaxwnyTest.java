/*
 * Tests the Sdkybuaxwny channel's startEmulatorDetect and GetEmulatorResult requests. The
 * channel's answers arrive through the SdkMgr listener on a blocking queue, possibly from another
 * thread. The detection result is also written to the core's EmulatorDetectResult int prop, which
 * the tests poll, using -2 to mean unset. The JF_GAMEID prop must be set before detection; without
 * it no answer arrives and the prop stays unset.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkybuaxwnyTest {
    /**
     * A blocking queue lets the test wait, with a timeout, for an answer sent from any thread.
     */
    private final LinkedBlockingQueue<String> toGame = new LinkedBlockingQueue<>();
    private SdkBase core;
    private Sdkybuaxwny channel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = SdkMgr.init(activity);
        SdkMgr.setExtendFuncListener(toGame::add);
        channel = new Sdkybuaxwny(activity);
        channel.init(code -> { });
    }

    @After
    public void tearDown() {
        SdkMgr.setExtendFuncListener(null);
    }

    /**
     * Sends the request with a waittime of 10 and waits up to 10 seconds for the answer; a timeout
     * fails with "no answer".
     */
    private JSONObject detect(String nonce) throws Exception {
        channel.extendFunc(new JSONObject().put("methodId", "startEmulatorDetect").put("nonce", nonce)
                .put("waittime", 10).toString());
        String answer = toGame.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return new JSONObject(answer);
    }

    private void awaitProp(int expected) throws InterruptedException {
        // Polls the prop every 10 ms for up to 5 seconds, then asserts, because the prop may be
        // written after the answer is sent.
        long end = System.currentTimeMillis() + 5000;
        while (core.getPropInt("EmulatorDetectResult", -2) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(expected, core.getPropInt("EmulatorDetectResult", -2));
    }

    @Test
    public void startEmulatorDetectAnswersTheNativeResultAndSetsTheProp() throws Exception {
        core.setPropStr("JF_GAMEID", "g42");

        JSONObject device = detect("n1");
        assertEquals(0, device.getInt("result"));
        assertEquals("g42", device.getString("gameid"));
        assertEquals("n1", device.getString("nonce"));
        awaitProp(0);

        // After this build fingerprint is set, the same request answers 1 instead of 0, and the
        // prop follows.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals(1, detect("n2").getInt("result"));
        awaitProp(1);

        // GetEmulatorResult answers the latest result, 1 here, without running detection again.
        channel.extendFunc("{\"methodId\":\"GetEmulatorResult\"}");
        assertEquals(1, new JSONObject(toGame.poll(10, TimeUnit.SECONDS)).getInt("result"));
    }

    @Test
    public void withoutGameIdNothingIsDetected() throws Exception {
        channel.extendFunc(new JSONObject().put("methodId", "startEmulatorDetect").put("nonce", "n3").toString());
        // No answer within 500 ms counts as none, and the prop keeps the -2 default.
        assertEquals(null, toGame.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(-2, core.getPropInt("EmulatorDetectResult", -2));
    }
}
