/*
 * Tests the proxy that sends HTTP requests through the game. NetProxyManager turns a URL into a
 * UniNetProxyRequest message to the game. The game's UniNetProxyResponse, carrying the same
 * x-rpc-id, comes back through SdkMgr.ntExtendFunc, and the matching callback gets the code,
 * headers and body. A timer on each request ends it with a timeout if no answer comes. setUp
 * installs a listener that captures every message to the game, so tests can read each request and
 * answer it.
 */
package com.netease.unisdk.netproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.netease.ntunisdk.SdkNetProxy;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetProxyManagerTest {
    private final List<String> toGame = new ArrayList<>();
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Each call is stored as code, headers JSON text and body, in that order.
     */
    private final NetProxyCallback callback = (code, headers, body) -> results.add(new Object[]{code, headers, body});

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.setExtendFuncListener(toGame::add);
        // The SdkNetProxy channel is initialised for every test; its init result is not checked.
        new SdkNetProxy(activity).init(code -> { });
    }

    @After
    public void tearDown() {
        // Cleared so the listener holding this test's list does not outlive the test.
        SdkMgr.setExtendFuncListener(null);
    }

    /** What the game does with a UniNetProxyRequest: sends it on, and answers the channel with the reply. */
    private void gameAnswers(String rpcId, String body) throws Exception {
        // The x-rpc-id header echoes the request's, so the reply can be matched to its pending
        // request. The body is Base64, like the request's post body.
        JSONObject responseData = new JSONObject()
                .put("headers", new JSONObject().put("x-rpc-id", rpcId).put("content-type", "text/plain"))
                .put("response_body", Base64.encodeToString(body.getBytes("UTF-8"), Base64.DEFAULT));
        SdkMgr.getInst().ntExtendFunc(new JSONObject().put("methodId", "UniNetProxyResponse")
                .put("channel", "netproxy").put("responseData", responseData).toString());
    }

    @Test
    public void requestGoesToTheGameAndItsResponseReachesTheCallback() throws Exception {
        NetProxyManager.getInstance().request("http://api.game.test:8080/v1/items?a=1&b=2", "POST", null,
                "hello", 5000, callback);

        assertEquals(1, toGame.size());
        JSONObject request = new JSONObject(toGame.get(0));
        assertEquals("UniNetProxyRequest", request.getString("methodId"));
        JSONObject data = request.getJSONObject("requestData");
        // The URL is split into the path without its query, the host with its port, the scheme,
        // and one querystring entry per parameter; for ?a=1&b=2 that gives a=1 and b=2.
        assertEquals("/v1/items", data.getString("uri"));
        assertEquals("api.game.test:8080", data.getString("host"));
        assertEquals("http", data.getString("protocol"));
        assertEquals("POST", data.getString("method"));
        assertEquals("1", data.getJSONObject("querystring").getString("a"));
        assertEquals("2", data.getJSONObject("querystring").getString("b"));
        String body = new String(Base64.decode(data.getString("post_body"), Base64.DEFAULT), "UTF-8");
        assertEquals("hello", body);

        String rpcId = data.getJSONObject("headers").getString("x-rpc-id");
        gameAnswers(rpcId, body.toUpperCase());
        // The answer reaches the callback during ntExtendFunc, with no looper run needed.
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        assertEquals(rpcId, new JSONObject((String) results.get(0)[1]).getString("x-rpc-id"));
        assertEquals("HELLO", results.get(0)[2]);

        // the answer stopped the timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, results.size());
    }

    @Test
    public void unansweredRequestTimesOutAndALateAnswerIsDropped() throws Exception {
        NetProxyManager.getInstance().request("https://api.game.test/v1/ping", "GET", new JSONObject(), null, 1000,
                callback);
        String rpcId = new JSONObject(toGame.get(0)).getJSONObject("requestData").getJSONObject("headers")
                .getString("x-rpc-id");

        // 900 ms is short of the 1000 ms limit and a further 200 ms passes it, so the timeout
        // fires between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, results.size());
        assertEquals(RequestTimer.CODE_TIMEOUT, results.get(0)[0]);
        assertNull(results.get(0)[2]);

        // The rpc id no longer has a pending request, so the late answer adds no second result.
        gameAnswers(rpcId, "late");
        assertEquals(1, results.size());
    }

    @Test
    public void badUrlIsRefusedWithoutReachingTheGame() {
        NetProxyManager.getInstance().request("not a url", "GET", null, null, 1000, callback);
        assertTrue(toGame.isEmpty());
        // A URL that cannot be parsed is answered at once with code 2, and no message is sent to
        // the game.
        assertEquals(2, results.get(0)[0]);
    }
}
