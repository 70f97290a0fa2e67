/*
 * Stands in for a browser running the cashier page. fetch downloads the page whose URL the
 * cashier's WebView last loaded, and payButton pulls out the JSON a pay button would pass to the
 * bridge. webView and bridge reach the WebView and the JavaScript interface it registered, so a
 * test can call the bridge directly. await then runs the main looper until the outcome of that
 * call arrives.
 */
package com.netease.ntunisdk.paylib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the cashier's page would do in a browser, done by the test (Robolectric's WebView runs no page). */
public final class CashierPages {
    private CashierPages() {
    }

    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded once at the end, so a multi-byte UTF-8 character split across two 1 KB reads
            // still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    /** The JSON the cashier page's button for payType hands to UniPayBridge.pay. */
    public static JSONObject payButton(String cashierPage, String payType) throws Exception {
        Matcher m = Pattern.compile("data-pay='([^']*)'").matcher(cashierPage);
        while (m.find()) {
            // Entities are undone with &amp; last, so an attribute holding &amp;quot; becomes the
            // literal &quot; rather than a double quote.
            JSONObject json = new JSONObject(m.group(1).replace("&quot;", "\"").replace("&#39;", "'")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            if (payType.equals(json.getString("pay_type"))) {
                return json;
            }
        }
        // Reached when no button's pay_type matches; a button with no pay_type makes getString
        // throw JSONException instead.
        throw new AssertionError("no " + payType + " button in " + cashierPage);
    }

    public static WebView webView(UniH5PayActivity cashier) {
        // Assumes the cashier's WebView is the first child of the content view.
        return (WebView) ((android.view.ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static UniH5PayActivity.PayBridge bridge(UniH5PayActivity cashier) {
        return (UniH5PayActivity.PayBridge) shadowOf(webView(cashier)).getJavascriptInterface(
                UniH5PayActivity.BRIDGE_NAME);
    }

    /** Runs the main looper until the condition holds (work of other threads lands there), at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Unlike NgWebViewTestBase.waitFor, a timeout here fails the test. The condition is
            // checked before each looper run, so a condition already true returns at once without
            // idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
