/*
 * Holds a WebView subclass set up from a WebViewConfig and used by both the activity host and the
 * floating host. The constructor applies the settings and installs UniWebViewHandler as the page
 * client, UniWebChromeClient as the chrome client and a long-press handler for images. The chrome
 * client stores the page's pending requests here through the static access methods at the end:
 * file chooser callbacks, the camera PermissionRequest and the geolocation callback. The host
 * later completes them by passing its activity and permission results to handleActivityResult and
 * onRequestPermissionsResult, which answer and clear them. The bridge script is built once per
 * view, and script results for the game go out through the JsRunner the host sets.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.DownloadUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SaveImageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * The web view both NgWebviewActivity and NgWebviewProxy2 show. It applies the config (user agent
 * suffix, initial scale, background), injects the JS bridge through UniWebViewHandler, answers the
 * page's file chooser, camera and location requests through UniWebChromeClient, and offers to save
 * a long-pressed image.
 */
public class UniWebView extends WebView {
    private static final String TAG = "UniSDK UniWebView";
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";
    /**
     * This request code is shared by the plain picker and the camera picker. handleActivityResult
     * claims only this code, after the face-verify check.
     */
    public static final int FILE_CHOOSER_REQUEST = 0x1201;
    /** Set whenever the page opens a picker, so the host knows the next result belongs to it. */
    public static boolean mPickImgByHtml = false;

    /** Receives what a script run for the game (or the resize notice) returns. */
    public interface JsRunner {
        void executeJS(String result);
    }

    private final WebViewConfig mWebViewConfig;
    private final UniWebViewHandler mHandler;
    /** The UniSDK host's hooks, offered each page event first; set by the host before it opens pages. */
    private static WebViewCallbackOfUniSDK sWebViewCallbackOfUniSDK;
    private JsRunner mJsRunner;
    private String mInjectedJs;
    private String mGeolocationOrigin;
    private GeolocationPermissions.Callback mGeolocationCallback;
    private ValueCallback<Uri> mUploadMessage;
    private String mAcceptType;
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebChromeClient.FileChooserParams mFileChooserParams;
    private PermissionRequest mPermissionRequest;
    private Uri mCameraUri;

    public UniWebView(Context context, WebViewConfig webViewConfig) {
        super(context);
        mWebViewConfig = webViewConfig;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (!TextUtils.isEmpty(webViewConfig.getAdditionalUserAgent())) {
            // The suffix is appended to the default user agent as it is, with no separator added,
            // so any space must come from the config.
            settings.setUserAgentString(settings.getUserAgentString() + webViewConfig.getAdditionalUserAgent());
        }
        if (webViewConfig.getLoadingScale() > 0) {
            // A scale of 1.5 becomes 150 percent, and the int cast truncates, so 1.234 becomes
            // 123. A scale of zero or below keeps the WebView's default.
            setInitialScale((int) (webViewConfig.getLoadingScale() * 100));
        }
        if (!TextUtils.isEmpty(webViewConfig.getBackgroundColor())) {
            try {
                setBackgroundColor(Color.parseColor(webViewConfig.getBackgroundColor()));
            } catch (IllegalArgumentException e) {
                NgWebviewLog.e(TAG, "backgroundColor: " + e.getMessage());
            }
        }
        // The same handler object also receives the answer of the resize check in onSizeChanged.
        mHandler = new UniWebViewHandler(this);
        setWebViewClient(mHandler);
        setWebChromeClient(new UniWebChromeClient(this));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                // Returning false for anything that is not an image leaves the long press to the
                // default handling.
                if (result == null || (result.getType() != HitTestResult.IMAGE_TYPE
                        && result.getType() != HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    return false;
                }
                showSaveImageDialog(result.getExtra());
                return true;
            }
        });
    }

    public static void setWebViewCallbackOfUniSDK(WebViewCallbackOfUniSDK callback) {
        sWebViewCallbackOfUniSDK = callback;
    }

    public void setJsRunner(JsRunner jsRunner) {
        mJsRunner = jsRunner;
    }

    public static JsRunner getJsRunner(WebView webView) {
        // This gives null for any other WebView, or when no runner was set.
        return webView instanceof UniWebView ? ((UniWebView) webView).mJsRunner : null;
    }

    /** The bridge script from the assets, followed by the game's customJS; read once. */
    public static String getInjectedJs(WebView webView) {
        if (!(webView instanceof UniWebView)) {
            // Any other WebView gets an empty script.
            return "";
        }
        UniWebView uniWebView = (UniWebView) webView;
        // The script is built on the first call and cached per view. If the asset cannot be read,
        // the cache holds only the customJS and the read is not tried again.
        if (uniWebView.mInjectedJs == null) {
            StringBuilder js = new StringBuilder();
            try (InputStream in = webView.getContext().getAssets().open(NTWKJSBridgeJS);
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[2048];
                int len;
                // The asset is copied in 2048-byte chunks until read returns -1, then decoded as
                // UTF-8.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                js.append(out.toString("UTF-8"));
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "getInjectedJs Exception: " + e.getMessage());
            }
            if (!TextUtils.isEmpty(uniWebView.mWebViewConfig.getCustomJS())) {
                js.append('\n').append(uniWebView.mWebViewConfig.getCustomJS());
            }
            uniWebView.mInjectedJs = js.toString();
        }
        return uniWebView.mInjectedJs;
    }

    public void onExecuteJsText(String jsText) {
        evaluateJavascript(jsText, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                NgWebviewLog.i(TAG, "onExecuteJsText onReceiveValue: " + result);
                if (mJsRunner != null) {
                    mJsRunner.executeJS(result);
                }
            }
        });
    }

    /** Hands the game's answer to the page's callback registered under cbId. */
    public void onJsCallback(String cbId, String json) {
        // cbId is quoted as a JS string and json is inserted raw, so json must be a valid JS
        // expression. For cbId cb1 and json {"a":1} the script is callbackToWeb("cb1", {"a":1}).
        // The leading check keeps a page without the bridge from throwing.
        evaluateJavascript("window.NTWKJSBridge && window.NTWKJSBridge.callbackToWeb(" + JSONObject.quote(cbId) + ", "
                + json + ")", null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Every size change asks the page whether it defines ngwebviewResizeEnd, and the answer
        // goes to ResizeScriptCallback with this view's client.
        evaluateJavascript("typeof(window.ngwebviewResizeEnd)", new ResizeScriptCallback(mHandler));
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    // ---- file chooser, camera, location and face verification ----

    private void openFileChooser(String[] acceptTypes, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String type = acceptTypes == null || acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0]) ? "*/*" : acceptTypes[0];
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        HookManager.startActivityForResult(getActivity(), Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    /** The picker with a camera entry: the photo goes to a cache file shared through NgWebviewFileProvider. */
    private void openCameraChooser(int mode, String[] acceptTypes, String acceptType) {
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0]) ? acceptTypes[0]
                : TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
        content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        Intent chooser = Intent.createChooser(content, null);
        try {
            File dir = new File(getContext().getCacheDir(), "ngwebview");
            // The result of mkdirs is not checked, so an existing directory is fine.
            dir.mkdirs();
            // The photo file is named with the current milliseconds under the cache's ngwebview
            // folder. Its URI uses the authority formed from the package name plus
            // ".ngwebview.fileprovider".
            mCameraUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".ngwebview.fileprovider",
                    new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        } catch (Exception e) {
            // Without a camera URI the picker still opens, only without the camera entry, and a
            // tip is shown.
            mCameraUri = null;
            Toast.makeText(getContext(), LanguageUtil.cameraTip, Toast.LENGTH_SHORT).show();
        }
        HookManager.startActivityForResult(getActivity(), chooser, FILE_CHOOSER_REQUEST);
    }

    public void tencentOldModeFaceVerify() {
        WBH5FaceVerifySDK.getInstance().recordVideo(getActivity());
    }

    public void handleOnCameraPermissionRequest() {
        if (mPermissionRequest != null) {
            // The page is granted only RESOURCE_VIDEO_CAPTURE, whatever it asked for. The request
            // is then cleared so it is answered once.
            mPermissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
            mPermissionRequest = null;
        }
    }

    /** The host hands on its activity results; true when one belonged to this web view. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // When the face-verify SDK takes the result, both pending file callbacks are cleared here
        // without this view answering them.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            mFilePathCallback = null;
            mUploadMessage = null;
            return true;
        }
        // Any other request code belongs to someone else, and false tells the host to keep
        // looking.
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return false;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // Clip data (several picks) wins over a single data URI. When neither is present, the
            // camera photo at mCameraUri is used.
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                results = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    results[i] = clip.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (mCameraUri != null) {
                results = new Uri[]{mCameraUri};
            }
        }
        // On cancel or empty results the callback gets null, which still completes the page's
        // pending file input.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(results);
        } else if (mUploadMessage != null) {
            // The older single-file callback receives only the first pick.
            mUploadMessage.onReceiveValue(results == null ? null : results[0]);
        }
        // Everything is cleared so the next chooser starts fresh.
        mFilePathCallback = null;
        mUploadMessage = null;
        mCameraUri = null;
        mPickImgByHtml = false;
        // true is returned for any FILE_CHOOSER_REQUEST result, even when no callback was pending.
        return true;
    }

    /** The permission module asked on the host activity; its answer continues the page's request. */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // The two arrays are walked together up to the shorter length.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                if (mPermissionRequest != null) {
                    if (granted) {
                        handleOnCameraPermissionRequest();
                    } else {
                        mPermissionRequest.deny();
                        mPermissionRequest = null;
                    }
                } else if (mFilePathCallback != null || mUploadMessage != null) {
                    if (granted) {
                        // With no camera PermissionRequest pending but a file callback waiting, a
                        // granted camera permission starts the face-verify recording.
                        tencentOldModeFaceVerify();
                    } else {
                        // A refusal is fed to handleActivityResult as a cancelled VIDEO_REQUEST
                        // result.
                        handleActivityResult(WBH5FaceVerifySDK.VIDEO_REQUEST, Activity.RESULT_CANCELED, null);
                    }
                }
            } else if (permissions[i].contains("LOCATION") && mGeolocationCallback != null) {
                // Any permission whose name contains "LOCATION" answers the stored geolocation
                // request, with retain set to false.
                mGeolocationCallback.invoke(mGeolocationOrigin, granted, false);
                mGeolocationCallback = null;
                // Returning here means a result holding both fine and coarse location answers the
                // page only once.
                return;
            }
        }
    }

    // ---- save a long-pressed image ----

    private void showSaveImageDialog(final String imageUrl) {
        // Both buttons dismiss the dialog, and only the confirm button goes on to save.
        final SaveImageConfirmDialog dialog = new SaveImageConfirmDialog(getContext());
        dialog.showOfConfirmAndCancelDialog(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.destroy();
                saveImage(imageUrl);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.destroy();
            }
        });
    }

    private void saveImage(String imageUrl) {
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        // The file name is the last path segment, so a URL whose path ends in /img/cat.jpg?w=200
        // gives cat.jpg.
        String name = Uri.parse(imageUrl).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
            // Through new File(name).getName() any directory part is dropped, and "." or ".." are
            // refused, so the download stays inside the cache directory.
            if (".".equals(name) || "..".equals(name)) {
                name = null;
            }
        }
        // When no usable name is left, "image.png" is used. A second save with the same name
        // reuses the same cache path.
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? "image.png" : name);
        DownloadUtil.download(imageUrl, file.getAbsolutePath(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadFailed(String errorMessage) {
                NgWebviewLog.e(TAG, "save image download failed: " + errorMessage);
                toast(main, context, LanguageUtil.saveImageFailTip);
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                SaveImageUtil.save(context, SaveImageUtil.Type.IMAGE, filePath, null, new SaveImageUtil.OnSaveResultListener() {
                    @Override
                    public void onResult(SaveImageUtil.SaveResult saveResult, String errmsg) {
                        // Success is judged only by a non-null SaveResult, and errmsg is not
                        // shown.
                        toast(main, context, saveResult != null ? LanguageUtil.saveImageSuccessTip : LanguageUtil.saveImageFailTip);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }
        });
    }

    private static void toast(Handler main, final Context context, final String text) {
        // The toast is posted to the main looper so it shows whichever thread the download or save
        // listener calls from.
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- members UniWebChromeClient reaches ----

    static WebViewCallbackOfUniSDK access$1000(UniWebView v) {
        // These static bridges let UniWebChromeClient read this view's config and hooks, store the
        // page's pending requests and open the pickers. This one ignores v and returns the hook
        // shared by all views.
        return sWebViewCallbackOfUniSDK;
    }

    static WebViewConfig access$1100(UniWebView v) {
        return v.mWebViewConfig;
    }

    static void access$002(UniWebView v, String origin) {
        v.mGeolocationOrigin = origin;
    }

    static void access$102(UniWebView v, GeolocationPermissions.Callback callback) {
        v.mGeolocationCallback = callback;
    }

    static void access$2302(UniWebView v, ValueCallback<Uri> uploadMsg) {
        v.mUploadMessage = uploadMsg;
    }

    static void access$2402(UniWebView v, String acceptType) {
        v.mAcceptType = acceptType;
    }

    static void access$2500(UniWebView v, int mode, String[] acceptTypes, String acceptType) {
        v.openCameraChooser(mode, acceptTypes, acceptType);
    }

    static void access$2600(UniWebView v, String acceptType) {
        // A single accept type is wrapped into an array and always opened for a single pick.
        v.openFileChooser(new String[]{acceptType}, false);
    }

    static void access$2702(UniWebView v, ValueCallback<Uri[]> filePathCallback) {
        v.mFilePathCallback = filePathCallback;
    }

    static void access$2802(UniWebView v, WebChromeClient.FileChooserParams params) {
        v.mFileChooserParams = params;
    }

    static void access$2900(UniWebView v, String[] acceptTypes, boolean multiple) {
        v.openFileChooser(acceptTypes, multiple);
    }

    static void access$3002(UniWebView v, PermissionRequest request) {
        v.mPermissionRequest = request;
    }
}
