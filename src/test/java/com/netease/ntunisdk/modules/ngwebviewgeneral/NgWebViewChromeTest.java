/*
 * Tests the general WebView module on a page hosted by NgWebviewActivity. The checks cover its
 * chrome client, file chooser, preloaded-resource interception and long-press image saving.
 * openHostPage first installs a static host callback that records progress, title and alert events
 * in hooks. It then opens the activity from a WebViewConfig extra and finds the UniWebView in its
 * decor view. Permission requests appear in the inherited moduleCalls list and are answered
 * through onRequestPermissionsResult. Results of started activities are fed back with
 * receiveResult. Image saving goes through a fake media-store provider whose static fields carry
 * the inserted row and target folder between the provider and the assertions.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResourcePreloadingUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** WEB-CHROME, WEB-SAVEIMAGE and WEB-FILES, on a page the UniSDK host opens (not an independent one). */
@RunWith(RobolectricTestRunner.class)
public class NgWebViewChromeTest extends NgWebViewTestBase {
    /**
     * One entry per host hook call, as "<kind> <value>", in the order the chrome client forwarded
     * them.
     */
    private final List<String> hooks = new ArrayList<>();
    private NgWebviewActivity page;
    private UniWebView webView;

    /**
     * The host callback is static on UniWebView, so it is set before the activity is built and its
     * WebView is created. showCamera decides whether the image chooser offers a camera capture;
     * only cameraChooserSharesPhotoFileThroughFileProvider passes true. Each call replaces page
     * and webView.
     */
    private void openHostPage(boolean showCamera) {
        UniWebView.setWebViewCallbackOfUniSDK(new WebViewCallbackOfUniSDK() {
            @Override
            public boolean handleOnProgressChanged(WebView view, int newProgress) {
                hooks.add("progress " + newProgress);
                return true;
            }

            @Override
            public boolean handleOnReceivedTitle(WebView view, String title) {
                hooks.add("title " + title);
                return true;
            }

            @Override
            public boolean handleOnJsAlert(WebView view, String url, String message, JsResult result) {
                hooks.add("alert " + message);
                return true;
            }
        });
        WebViewConfig config = new WebViewConfig();
        config.setFloatView(false);
        config.setFullScreen(true);
        config.setShowCamera(showCamera);
        config.setUrl(server.url("/page/host"));
        Intent intent = new Intent(game, NgWebviewActivity.class).putExtra("webviewParams", config);
        page = Robolectric.buildActivity(NgWebviewActivity.class, intent).setup().get();
        webView = find(page.getWindow().getDecorView(), UniWebView.class);
    }

    /**
     * Builds chooser parameters with a single accept type, open mode and capture enabled. No
     * title, filename hint or intent is given, so the module must build its own picker intent.
     */
    private static WebChromeClient.FileChooserParams chooser(final String accept) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            @Override
            public boolean isCaptureEnabled() {
                return true;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void chromeHandsEventsToHostAndAsksCameraAndLocationThroughModules() {
        openHostPage(false);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The three events are sent in a known order, so the recorded list must match them one to
        // one.
        chrome.onProgressChanged(webView, 60);
        chrome.onReceivedTitle(webView, "Notice");
        chrome.onJsAlert(webView, server.url("/page/host"), "hello", null);
        assertEquals(java.util.Arrays.asList("progress 60", "title Notice", "alert hello"), hooks);

        // H5 face verification asks for a video: camera permission first, then the front camera
        final List<Uri[]> picked = new ArrayList<>();
        // picked::add serves as the Uri[] callback. onShowFileChooser returns true to take over
        // the chooser, and picked stays empty until a result is delivered.
        assertTrue(chrome.onShowFileChooser(webView, picked::add, chooser("video/*")));
        // The module's permission request is the last entry in moduleCalls. It must name the
        // camera permission and carry the face-verification camera tag.
        String request = moduleCalls.get(moduleCalls.size() - 1);
        assertTrue(request, request.contains("android.permission.CAMERA") && request.contains("webOldModeFaceVerifyCamera"));
        // The test grants camera with request code 1 and location with request code 2. Only after
        // the grant does the activity start the video capture checked below.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri video = Uri.parse("content://media/external/video/media/9");
        // The capture result carries the video's content URI as its data, and that single URI is
        // what the page's callback must receive.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, picked.get(0));

        final List<String> geo = new ArrayList<>();
        // The origin prompt is held until the location permission is granted, so geo must still be
        // empty after the request.
        chrome.onGeolocationPermissionsShowPrompt("https://map.example", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                geo.add(origin + " " + allow + " " + retain);
            }
        });
        assertTrue(moduleCalls.get(moduleCalls.size() - 1).contains("android.permission.ACCESS_FINE_LOCATION"));
        assertTrue(geo.isEmpty());
        page.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the callback must get the origin with allow true and retain false.
        assertEquals(Collections.singletonList("https://map.example true false"), geo);
    }

    @Test
    public void cameraChooserSharesPhotoFileThroughFileProvider() {
        openHostPage(true);
        final List<Uri[]> picked = new ArrayList<>();
        // With showCamera on, an image chooser starts a chooser intent for result with
        // FILE_CHOOSER_REQUEST. Its first initial intent is the camera capture.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, chooser("image/*")));
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UniWebView.FILE_CHOOSER_REQUEST, started.requestCode);
        Intent camera = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a URI from the module's FileProvider authority instead of a raw
        // file path.
        assertEquals("com.netease.yyslscn.ngwebview.fileprovider", photo.getAuthority());

        // A camera result with RESULT_OK and null data still yields the photo URI that was handed
        // to the camera as its output.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, picked.get(0));
        // The image chooser uses a different request code from face verification's video request,
        // so the two results are not mixed up.
        assertTrue(WBH5FaceVerifySDK.VIDEO_REQUEST != started.requestCode);
    }

    @Test
    public void requestsForPreloadedResourcesAreAnsweredFromLocalFiles() throws Exception {
        openHostPage(false);
        File logo = new File(game.getCacheDir(), "logo.png");
        // Four known bytes, so the intercepted response's length can be checked exactly.
        Files.write(logo.toPath(), new byte[]{1, 2, 3, 4});
        String pageUrl = server.url("/page/preload");
        // The config maps a page URL to a list of local files to serve for that page. Here
        // /page/preload maps to the one logo file.
        ResourcePreloadingUtil.parseConfig("{\"" + pageUrl + "\":[\"" + logo.getAbsolutePath() + "\"]}");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Starting the configured page injects the bridge script, which defines
        // window.postMsgToNative.
        client.onPageStarted(webView, pageUrl, null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.postMsgToNative"));

        // A subresource with the same file name as a preloaded file is answered locally as
        // image/png. Reading into an 8-byte buffer returns 4, the whole file.
        WebResourceResponse response = client.shouldInterceptRequest(webView, request(server.url("/static/logo.png")));
        assertEquals("image/png", response.getMimeType());
        try (InputStream in = response.getData()) {
            assertEquals(4, in.read(new byte[8]));
        }
        // A name with no local file gives null, which lets the WebView fetch it over the network.
        assertNull(client.shouldInterceptRequest(webView, request(server.url("/static/other.png"))));
        // The preload config is process-wide, so it is emptied so later tests do not pick it up.
        ResourcePreloadingUtil.parseConfig("{}");
    }

    /**
     * A minimal subresource GET request with no headers, used only so shouldInterceptRequest can
     * read its URL.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** The device's media store, which Robolectric does not have: rows in memory, files in a folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Folder where saved images are written, set by saveLongPressedImage before each use.
         */
        static File dir;
        /**
         * The last row the app inserted. It stays null if the app never inserts, which the
         * not-found test relies on.
         */
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // The new row's URI always ends in id 1. The output stream supplier is registered for
            // the images URI with id 1, so writes to the returned URI land in file().
            return ContentUris.withAppendedId(uri, 1);
        }

        /**
         * Only valid after insert, since it reads the display name from the inserted values.
         */
        static File file() {
            return new File(dir, inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns one row holding the saved file's absolute path. The projection
            // must have exactly one column, or addRow rejects the one-value row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file().getAbsolutePath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Long-presses the page's image at the path, confirms the save dialog and waits for the toast. */
    private void saveLongPressedImage(String path) throws Exception {
        // The provider's static state is reset before each save, so an earlier test's row cannot
        // satisfy this one's assertions.
        MediaStoreProvider.dir = game.getFilesDir();
        MediaStoreProvider.inserted = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Robolectric's resolver opens streams itself rather than through the provider
        shadowOf(game.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
                    try {
                        return new FileOutputStream(MediaStoreProvider.file());
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
        openHostPage(false);
        String image = server.url(path);
        // The shadow's hit test reports an image at the given URL, which is what the long-click
        // handler looks up.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // Robolectric's WebView has no engine to turn a long press into the view's long click
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.widget.TextView sure = dialog.findViewById(R.id.sure_tv);
        assertEquals(game.getString(R.string.uni_wv_save_image_sure), sure.getText().toString());
        long now = SystemClock.uptimeMillis();
        // A down and an up touch event at (1, 1) on the confirm text stand in for a tap. The
        // dialog must close after them.
        sure.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sure.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(!dialog.isShowing());
        // The download and save run off the test thread, so the test waits until a result toast
        // appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void longPressedImageIsSavedToTheAlbumAfterConfirm() throws Exception {
        saveLongPressedImage("/image/8x6.png");
        assertEquals(game.getString(R.string.uni_wv_save_image_success_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("image/png", MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("Pictures/"));
        byte[] saved = Files.readAllBytes(new File(MediaStoreProvider.dir,
                MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).toPath());
        // A saved PNG starts with the byte 0x89 followed by 'P', so the stored bytes are the
        // downloaded image itself.
        assertEquals(0x89, saved[0] & 0xff);
        assertEquals('P', saved[1]);
    }

    @Test
    public void longPressedImageThatIsNotFoundIsNotSavedAndTheUserIsTold() throws Exception {
        saveLongPressedImage("/image/nope.png");
        assertEquals(game.getString(R.string.uni_wv_save_image_fail_tip), ShadowToast.getTextOfLatestToast());
        // When the download fails, no row is inserted into the media store.
        assertNull(MediaStoreProvider.inserted);
    }
}
