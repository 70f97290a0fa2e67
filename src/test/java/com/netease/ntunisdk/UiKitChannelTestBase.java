/*
 * Base class for the UiKit channel tests. Setup starts the SdkMgr core, collects the channel's
 * answers as parsed JSON, runs the beforeInit hook, and then builds and initialises SdkUiKit on
 * the activity. Teardown exits the channel and resets the library's static state: skin and icon
 * type, the UIKitSDK singleton, the ListenerUtils callbacks and Glide. This keeps dialogs and
 * listeners from one test out of the next.
 */
package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;

import com.bumptech.glide.Glide;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import netease.permission.sdk.UIKitSDK;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.skin.SkinManager;

/**
 * The game as the UiKit channel sees it: the UniSDK core started, a listener for the channel's answers,
 * and the channel built on the game's activity and initialised.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UiKitChannelTestBase {
    protected Activity activity;
    protected SdkUiKit uiKit;
    protected final List<JSONObject> answers = new ArrayList<>();
    /**
     * Stays -1 until the channel's init callback fires.
     */
    protected int initCode = -1;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.setExtendFuncListener(json -> {
            try {
                answers.add(new JSONObject(json));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        // Runs after the core and listener exist but before the channel is built, so props a
        // subclass sets are in place when init reads them.
        beforeInit();
        uiKit = new SdkUiKit(activity);
        uiKit.init(code -> initCode = code);
        // Runs the work init posted to the main looper before any test step.
        idle();
    }

    /** Props the game sets before it initialises the channel. */
    protected void beforeInit() {
    }

    @After
    public void resetStatics() throws Exception {
        uiKit.exit();
        SdkMgr.setExtendFuncListener(null);
        SkinManager.getInstance().loadSkinPackage(activity, "");
        SkinManager.getInstance().setIconType(0);
        // The private static singleton field is set to null by reflection, so the next test's
        // channel creates a new UIKitSDK.
        Field instance = UIKitSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These listeners are held on a singleton and would otherwise still point at this test's
        // channel.
        ListenerUtils l = ListenerUtils.getInstance();
        l.releaseToGameListener();
        l.releaseFinishDecompressListener();
        l.releaseParseResourceFinishListener();
        l.releaseCheckboxListener();
        l.releaseTipDialogListener();
        l.releaseUIDialogListener();
        l.releaseProgressUpdateListener();
        Glide.tearDown();
    }

    /**
     * Runs only the tasks already due on the main looper; the clock does not move forward.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected JSONObject lastAnswer() {
        return answers.get(answers.size() - 1);
    }

    /**
     * Takes alternating keys and values, all as strings, so numbers such as a progress of "50"
     * reach the channel as strings. An odd count throws ArrayIndexOutOfBoundsException.
     */
    protected static String json(String... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return o.toString();
    }
}
