/*
 * Exercises the SDK's network and image code against an EpayServerStandIn server whose host is set
 * in the epaysdk.testHost property. It covers HttpClient answers and failures, including bad
 * signatures, unknown endpoints and a response parser set through SdkInit. It also covers
 * BitmapDownloader joining and cancelling, NetLoadImageView loading into BitmapCache, and
 * FileDownloader success and failure. request() wraps HttpClient.startRequest with a callback that
 * records either the success body or the failure response, then runs the main looper until one of
 * them arrives.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.image.BitmapCache;
import com.netease.epay.sdk.base.image.BitmapDownloader;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.network.FileDownloader;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONObject;

import epay.image.ImageSize;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpayNetTest {
    private EpayServerStandIn server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        EpayTestSupport.reset();
        server = EpayTestSupport.server();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        EpayTestSupport.reset();
    }

    /** Sends the request through HttpClient; gives the success body or the failure the callback saw. */
    private Object[] request(String url, JSONObject body) throws Exception {
        // Slot 0 holds the success body and slot 1 the failure response; exactly one of them is
        // filled per request.
        final Object[] got = new Object[2];
        HttpClient.startRequest(url, body, false, activity, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity act, JSONObject result) {
                got[0] = result;
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                // Calling super keeps the default failure handling, which shows the toast that the
                // first test asserts.
                super.onUnhandledFail(act, response);
                got[1] = response;
            }
        });
        EpayTestSupport.await(() -> got[0] != null || got[1] != null);
        return got;
    }

    /**
     * Builds a device-registration body with the phone model and the given uuid; device(null)
     * yields a body that the server rejects with 020001.
     */
    private JSONObject device(String uuid) throws Exception {
        JSONObject body = new JSONObject().put("deviceInfo", new JSONObject().put("model", BaseConstants.PHONE_MODEL_NAME));
        LogicUtil.jsonPut(body, "uuid", uuid);
        return body;
    }

    @Test
    public void requestsReachTheServerAndAnswersAreChecked() throws Exception {
        JSONObject ok = (JSONObject) request("device_regist.htm", device("u1"))[0];
        // A 32-character device id matches the length of an MD5 hex string, as in the device id
        // check of EpayInitRegisterTest.
        assertEquals(32, ok.getString("deviceId").length());

        NewBaseResponse failed = (NewBaseResponse) request("device_regist.htm", device(null))[1];
        assertEquals("020001", failed.retcode);
        assertEquals("设备信息不完整", ShadowToast.getTextOfLatestToast());

        // When the server signs its answers with a secret other than BaseConstants.SECRET_CODE,
        // the client rejects the answer with FC0006 instead of passing the body on.
        server.replySecret = "not-the-secret";
        NewBaseResponse badSign = (NewBaseResponse) request("device_regist.htm", device("u1"))[1];
        assertEquals("FC0006", badSign.retcode);

        // An endpoint the server does not know yields FC0004.
        NewBaseResponse badData = (NewBaseResponse) request("no_such_endpoint.htm", new JSONObject())[1];
        assertEquals("FC0004", badData.retcode);

        server.replySecret = EpayTestSupport.SECRET;
        // The parser gets each URL with its raw answer and rewrites only device_regist.htm
        // answers, returning null for other URLs. For example, "deviceId":"abc" becomes
        // "deviceId":"p-abc", which the success body then shows.
        new SdkInit.Builder().setResponseParser((url, answer) -> url.equals("device_regist.htm")
                ? answer.replace("\"deviceId\":\"", "\"deviceId\":\"p-") : null).build().trigger(activity);
        assertTrue(((JSONObject) request("device_regist.htm", device("u1"))[0]).getString("deviceId").startsWith("p-"));
    }

    @Test
    public void aCancelledDownloaderThatJoinedAnotherIsNotTold() throws Exception {
        final String[] told = new String[2];
        // The socket has a backlog of one and is never accepted from, so both downloads of the
        // same URL stay pending until the socket closes at the end of this block.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/img/1x1.png";
            for (int i = 0; i < 2; i++) {
                final int which = i;
                BitmapDownloader downloader = new BitmapDownloader(activity);
                downloader.start(url, new BitmapDownloader.BitmapDownloadListener() {
                    @Override
                    public void onSuccess(String u, Bitmap bitmap) {
                        told[which] = "success";
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        told[which] = "failed";
                    }
                }, new ImageSize(1, 1));
                // Only the second downloader is cancelled, after it has started on the same URL
                // the first one is still loading.
                if (which == 1) {
                    downloader.cancel();
                }
            }
        }
        // Closing the socket ends the pending download, so the first listener is told, while the
        // cancelled second one must stay silent.
        EpayTestSupport.await(() -> told[0] != null);
        assertNull(told[1]);
    }

    @Test
    public void netLoadImageViewShowsTheDownloadedImage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NetLoadImageView view = new NetLoadImageView(host);
        // The view gets a 40x30 size, and the cache key checked below is built from the URL
        // together with these two dimensions.
        host.setContentView(view, new FrameLayout.LayoutParams(40, 30));
        final String url = "http://" + server.getHost() + "/img/40x30.png";
        final Bitmap[] loaded = new Bitmap[1];
        view.setOnLoadImageListener(new BitmapDownloader.BitmapDownloadListener() {
            @Override
            public void onSuccess(String u, Bitmap bitmap) {
                loaded[0] = bitmap;
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        });
        view.setImageUrl(url);
        // Laying the view out gives it its size before the downloaded image is shown.
        view.layout(0, 0, 40, 30);
        EpayTestSupport.await(() -> loaded[0] != null);
        assertEquals(loaded[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertNotNull(BitmapCache.getInstance().getBitmap(EpayBitmapUtil.createImageKey(url, 40, 30)));

        final String[] failed = new String[1];
        new BitmapDownloader(host).start("ftp://nowhere/x.png", new BitmapDownloader.BitmapDownloadListener() {
            @Override
            public void onSuccess(String u, Bitmap bitmap) {
            }

            @Override
            public void onFailed(String errorMsg) {
                failed[0] = errorMsg;
            }
        }, null);
        // A non-http URL is reported to the listener before start returns, so no await is needed
        // here.
        assertTrue(failed[0].startsWith("FileUrl is not a http url"));

        final Object[] file = new Object[2];
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            public void onSuccess(File f) { file[0] = f; }
            public void onFailed(String errMsg) { file[1] = errMsg; }
        };
        File target = new File(host.getCacheDir(), "lic.png");
        new FileDownloader(1024).download(url, target, listener);
        EpayTestSupport.await(() -> file[0] != null);
        assertEquals(target, file[0]);
        // A length over 8 bytes shows that a real file body was written to the target.
        assertTrue(target.length() > 8);
        // Once the server is stopped, the same download must end in the failure callback.
        server.stop();
        new FileDownloader(1024).download(url, target, listener);
        EpayTestSupport.await(() -> file[1] != null);
    }
}
