/*
 * Tests HttpTools against a local server. A GET, then a POST, then a GET share one session cookie
 * kept in HttpTools.cookieStore, and a busy server is retried while a missing page is not. The
 * static cookie store is cleared around each test so sessions do not carry over.
 */
package com.netease.ybuax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.netease.yyslscn.stubs.YbuaxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {
    private YbuaxServer server;

    @Before
    public void setUp() throws Exception {
        server = new YbuaxServer().start();
        HttpTools.cookieStore.clear();
        HttpTools.init();
    }

    @After
    public void tearDown() {
        server.stop();
        HttpTools.cookieStore.clear();
    }

    @Test
    public void getAndPostShareTheSessionCookie() throws Exception {
        JSONObject first = new JSONObject(HttpTools.HttpRequest("", server.url("/query"), 0));
        String session = first.getString("session");
        assertFalse(session.isEmpty());
        assertEquals(session, HttpTools.GetSessionId("127.0.0.1"));
        assertEquals("", HttpTools.GetSessionId("other.host"));

        JSONObject posted = new JSONObject(HttpTools.HttpRequest("{\"nonce\":\"n1\"}", server.url("/report"), 1));
        assertEquals(session, posted.getString("session"));
        assertEquals("n1", posted.getJSONObject("received").getString("nonce"));

        JSONObject after = new JSONObject(HttpTools.HttpRequest("", server.url("/query"), 0));
        assertEquals(session, after.getString("session"));
        // reports counts the earlier POST, showing the server tied it to the same session.
        assertEquals(1, after.getInt("reports"));
    }

    @Test
    public void busyAnswersAreRetriedAndNotFoundIsNot() throws Exception {
        server.busyFor(2);
        JSONObject answer = new JSONObject(HttpTools.HttpRequest("", server.url("/query"), 0));
        assertEquals(0, answer.getInt("code"));
        // Two busy answers and then a good one: three requests for one call.
        assertEquals(3, server.requestCount());

        assertEquals("", HttpTools.HttpRequest("", server.url("/missing"), 0));
        // The missing page costs a single request and gives an empty string.
        assertEquals(4, server.requestCount());
    }
}
