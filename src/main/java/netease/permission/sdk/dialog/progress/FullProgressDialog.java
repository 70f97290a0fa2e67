/*
 * Shows a full-screen loading dialog with a background image, a gradient progress bar, a
 * percentage label and a description line. The caller constructs it, which records the real screen
 * size, then passes ProgressData to init(ProgressData), then shows it. onCreate applies the stored
 * description and picks the image source: a remote URL goes through Glide, while a local name is
 * decoded from assets or from the file system. Either way the image reaches a target that crops it
 * to the screen's aspect ratio before it becomes the root view's background. Progress updates are
 * posted to the views so that any thread can call them. Every dismiss sends a broadcast and
 * releases the to-game listener held in ListenerUtils, and tip dialogs can be layered on top to
 * report errors.
 */
package netease.permission.sdk.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import netease.permission.sdk.DialogData;
import netease.permission.sdk.ProgressData;
import netease.permission.sdk.ProgressbarApi;
import netease.permission.sdk.R;
import netease.permission.sdk.dialog.GradientProgress;
import netease.permission.sdk.dialog.TipDialog;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.TipDialogListener;
import netease.permission.sdk.dialog.callback.ToGameListener;
import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LogUtils;

public class FullProgressDialog extends Dialog implements ProgressbarApi {

    private static final String TAG = "FullProgressDialog: ";

    private RelativeLayout rootView;
    private FrameLayout secondProgress;
    private GradientProgress gradientProgress;
    private TextView textViewProgress;
    private TextView textViewDescribe;
    private LinearLayout bottomLayout;

    /**
     * Holds ProgressData.picUrl, either a remote address or a local asset or file name; isUrl
     * decides which one it is when the views are set up.
     */
    private String backgroundUrl;
    private String describe;
    private TipDialog tipDialog;

    /**
     * Governs only the back key through onBackPressed, and it starts false, so back does nothing
     * until setDialogCancelable(true) is called.
     */
    private boolean isCancelable = false;
    /**
     * Real screen size in pixels, read once in each constructor and used only by the crop in the
     * image target.
     */
    private int screenWidth;
    private int screenHeight;

    public FullProgressDialog(Context context) {
        super(context);
        // The screen size is read before any image can load, so the crop target always has its
        // width and height.
        getDisplay(context);
    }

    public FullProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        getDisplay(context);
    }

    protected FullProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        getDisplay(context);
    }

    /**
     * 创建一个target，将加载到的图片按屏幕比例裁剪后设为背景
     */
    private SimpleTarget<Drawable> buildDrawableSimpleTarget() {
        // Each call builds a new target, and only the most recently delivered image becomes the
        // background.
        return new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Bitmap originBitmap = drawableToBitmap(resource);
                float w = originBitmap.getWidth(), h = originBitmap.getHeight();
                float W = (float) screenWidth, H = (float) screenHeight;
                Bitmap newBitmap;
                // Compares the image ratio w/h with the screen ratio W/H by cross-multiplying
                // instead of dividing. For a 1000x1000 image on a 1080x1920 screen, 1000*1920 =
                // 1,920,000 is greater than 1080*1000 = 1,080,000, so the sides are cropped.
                if (w * H > W * h) {
                    // image is wider than the screen: crop left and right
                    float m = (w - W * (h / H)) / 2;
                    newBitmap = Bitmap.createBitmap(originBitmap, (int) m, 0, (int) (w - m * 2), (int) h);
                } else {
                    // image is taller than the screen: crop top and bottom
                    float m = (h - H * (w / W)) / 2;
                    newBitmap = Bitmap.createBitmap(originBitmap, 0, (int) m, (int) w, (int) (h - m * 2));
                }
                BitmapDrawable bitmapDrawable = new BitmapDrawable(newBitmap);
                rootView.setBackgroundDrawable(bitmapDrawable);
            }
        };
    }
    /**
     * Renders the drawable at its intrinsic size into a new bitmap. It picks RGB_565, which has no
     * alpha channel, only when the drawable reports itself opaque, and ARGB_8888 otherwise so that
     * transparency survives.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(0,0,w,h);
        Bitmap bitmap = Bitmap.createBitmap(w,h,drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Decodes an image from a file-system path. It returns null for a blank name, a missing path,
     * a directory, an unreadable file, an I/O error or an out-of-memory error. BitmapFactory also
     * gives null when the bytes are not a decodable image.
     */
    private Bitmap getAppFilePicture(String fileName) {
        LogUtils.debug(TAG + "getAppFilePicture: " + "fileName: " + fileName);
        if (fileName == null || fileName.trim().isEmpty()) {
            return null;
        }
        File file = new File(fileName);
        // 检查文件是否存在且为文件
        if (!file.exists() || !file.isFile()) {
            LogUtils.error(TAG + "File does not exist or is not a file: " + fileName);
            return null;
        }
        // 检查读权限
        if (!file.canRead()) {
            LogUtils.error(TAG + "File is not readable: " + fileName);
            return null;
        }
        // 使用 try-with-resources 确保资源关闭
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // 尝试解析图片
            return BitmapFactory.decodeStream(fileInputStream);
        } catch (IOException e) {
            LogUtils.error(TAG + "Failed to load image from file: " + fileName, e);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG + "Out of memory while loading image: " + fileName, e);
            System.gc();
        }
        return null;
    }
    /**
     * Decodes an image from the APK assets, with the name taken relative to the assets root. It
     * returns null for a blank name, a missing context, a missing asset, a read error or an
     * out-of-memory error.
     */
    private Bitmap getAssetsPicture(String fileName) {
        LogUtils.debug(TAG + "getAssetsPicture: " + "fileName: " + fileName);
        if (fileName == null || fileName.trim().isEmpty()) {
            return null;
        }
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // 使用 try-with-resources 确保 InputStream 关闭
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            LogUtils.error(TAG + "Failed to load image from assets: " + fileName, e);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG + "Out of memory while loading image: " + fileName, e);
            System.gc();
        }
        return null;
    }

    private void getDisplay(Context context) {
        Display display;
        DisplayMetrics dm = new DisplayMetrics();
        // The application context supplies the WindowManager, so the metrics describe the whole
        // display rather than a particular window.
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes the area under the system bars, which matches the full-screen
        // layout. Below API 17 or without a WindowManager, the fields keep the values of a freshly
        // constructed DisplayMetrics.
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display = windowManager.getDefaultDisplay();
            display.getRealMetrics(dm);
        }
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        LogUtils.debug(TAG + "onCreate: width: " + screenWidth + " height: " + screenHeight);
    }

    /**
     * initView must run first because the skin calls style rootView, bottomLayout and the progress
     * views it binds.
     */
    private void init() {
        initView();
        SkinManager.getInstance().applyTypeface(rootView);
        SkinManager.getInstance().setProgressFullscreenMask(getContext(), bottomLayout);
        SkinManager.getInstance().setFullProgressColors(getContext(), textViewDescribe, textViewProgress, gradientProgress);
    }

    /**
     * Reads describe and backgroundUrl, so init(ProgressData) has to be called before the dialog
     * is first shown; values passed later are stored but never applied here.
     */
    private void initView() {
        rootView = findViewById(R.id.netease_uikit_sdk__progress_root_view);
        bottomLayout = findViewById(R.id.netease_uikit_sdk__progress_content);
        secondProgress = findViewById(R.id.netease_uikit_sdk__progress_second);
        gradientProgress = findViewById(R.id.netease_uikit_sdk__gradient_progress);
        textViewProgress = findViewById(R.id.netease_uikit_sdk__progress_text_view);
        textViewDescribe = findViewById(R.id.netease_uikit_sdk__describe_text_view);
        // An empty description hides the text as INVISIBLE, which keeps its space in the layout so
        // the bar below does not move when a description appears later.
        if(TextUtils.isEmpty(describe)) {
            textViewDescribe.setVisibility(View.INVISIBLE);
        } else {
            textViewDescribe.setText(describe);
        }
        // With no picture set, the layout's own background stays in place.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            if (isUrl(backgroundUrl)) {
                setBackgroundFromUrl(backgroundUrl);
            } else {
                setBackgroundFromLocal(backgroundUrl);
            }
        }
    }
    /**
     * 根据URL判断远程图片
     * @param url 图片URL。
     * @return 是否远程图片。
     */
    public static boolean isUrl(String url) {
        return url != null && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("rtsp") || url.toLowerCase().startsWith("mms"));
    }
    /**
     * Lets the window draw into short-edge display cutouts on API 28 and above, then applies
     * immersive flags that hide the status and navigation bars on API 19 and above, or the same
     * flags without immersive mode on API 16 to 18.
     */
    private static void setFullScreen(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);

            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Stays 0 below API 16, so the last call below then clears the system UI visibility flags.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        // setSystemUiVisibility replaces the whole flag set, so on API 28 and above the flags
        // applied here take the place of those set in the cutout block.
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(flags);
    }

    public void callDismiss() {
        this.dismiss();
    }

    /**
     * 关闭时发送广播并释放前往游戏的回调
     */
    @Override
    public void dismiss() {
        // Every dismiss path sends the broadcast first, including callDismiss and the back key.
        sendBroadcast();
        //释放回调
        if (ListenerUtils.toGameListener != null) {
            ListenerUtils.getInstance().releaseToGameListener();
        }
        super.dismiss();
    }

    public void dismissUIOneBtnPermissionDialog() {
        // Only the most recently created tip dialog is held, so any earlier one stays open.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    public void exceptionThenExit(String describe, String confirmBtnTxt, final TipDialogListener callback) {
        // exceptionThenExit and exceptionThenRetry build the same tip dialog. Only the callback
        // the caller passes decides what happens next, and each call replaces the tipDialog
        // reference.
        tipDialog = new TipDialog(getContext());
        DialogData dialogData = new DialogData();
        dialogData.title = "提示";
        dialogData.mainString = confirmBtnTxt;
        dialogData.content = describe;
        tipDialog.show();
        tipDialog.init(dialogData);
        tipDialog.setCallback(callback);
    }

    public void exceptionThenRetry(String describe, String confirmBtnTxt, final TipDialogListener callback) {
        tipDialog = new TipDialog(getContext());
        DialogData dialogData = new DialogData();
        dialogData.title = "提示";
        dialogData.mainString = confirmBtnTxt;
        dialogData.content = describe;
        tipDialog.show();
        tipDialog.init(dialogData);
        tipDialog.setCallback(callback);
    }

    @Override
    public void init(ProgressData data) {
        // Only stores the values; onCreate applies them through initView.
        this.describe = data.describe;
        this.backgroundUrl = data.picUrl;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Dialog's default cancel on back never runs; back dismisses only
        // when setDialogCancelable(true) was called, and dismissing still sends the broadcast.
        if (isCancelable) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures while inflating or styling are reported to ListenerUtils.onException instead of
        // propagating out of show().
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.netease_uikit_sdk__full_progress);
            // 设置窗口尺寸
            getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
            // 背景透明
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Runs after setContentView, because init looks up views by id in the inflated layout.
            init();
            // This does not make the back key close the dialog, since onBackPressed is overridden.
            setCancelable(true);
        }catch (Exception e) {
            ListenerUtils.getInstance().onException(e.toString());
        }
    }

    @Override
    protected void onStart() {
        // Full-screen flags are applied again on every start, so the bars are hidden again when
        // the dialog returns.
        super.onStart();
        //全屏显示，隐藏系统栏
        setFullScreen(getWindow());
    }


    public void sendBroadcast() {
        // Receivers registered for this action learn that the dialog was dismissed.
        Intent intent = new Intent("netease.permission.sdk.broadcast.dismiss");
        getContext().sendBroadcast(intent);
    }

    /**
     * 给外部提供的设置背景图片的方法
     *
     * @param fileName 本地文件地址
     */
    public void setBackgroundFromLocal(String fileName) {
        // The same name is tried first as an asset and then as a file path; if neither decodes,
        // the background is left unchanged.
        Bitmap bitmap = getAssetsPicture(fileName);
        if(bitmap == null) {
            bitmap = getAppFilePicture(fileName);
        }
        if(bitmap == null) {
            return ;
        }
        SimpleTarget<Drawable> simpleTarget = buildDrawableSimpleTarget();
        RequestOptions option = new RequestOptions().centerCrop();
        // Glide delivers the decoded bitmap to the crop target, which then sets it as the
        // background.
        Glide.with(getContext()).load(bitmap).apply(option).into(simpleTarget);
    }

    /**
     * 给外部提供的设置背景图片的方法
     *
     * @param fileUrl 资源文件网络地址
     */
    public void setBackgroundFromUrl(String fileUrl) {
        LogUtils.debug(TAG + "setBackgroundFromUrl: " + "url: " + fileUrl);
        SimpleTarget<Drawable> simpleTarget = buildDrawableSimpleTarget();
        RequestOptions option = new RequestOptions().centerCrop();
        // Loading is asynchronous, so the background appears only when the target's
        // onResourceReady runs.
        Glide.with(getContext()).load(fileUrl).apply(option).into(simpleTarget);
    }

    /**
     * 给外部提供的设置进度描述的方法
     * @param describe 需要显示的描述字符串
     */
    public void setDescribe(String describe) {
        // Unlike the update methods, this changes the view directly, so it must be called on the
        // UI thread after onCreate has bound textViewDescribe.
        if(!TextUtils.isEmpty(describe)) {
            textViewDescribe.setVisibility(View.VISIBLE);
            textViewDescribe.setText(describe);
        } else {
            textViewDescribe.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 给外部提供的设置返回键是否可关闭的方法
     * @param isCancelable 设置是否可以取消
     */
    public void setDialogCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    /**
     * 设置前往游戏的回调
     * @param toGameListener 前往游戏的回调
     */
    public void setToGameListener(ToGameListener toGameListener) {
        // The listener is kept in the ListenerUtils singleton, and dismiss releases it there.
        netease.permission.sdk.dialog.callback.ListenerUtils.getInstance().setToGameListener(toGameListener);
    }

    /**
     * 给外部提供的更新进度的方法
     *
     * @param percent 进度条比例
     */
    @Override
    public void update(final int percent) {
        LogUtils.debug(TAG + String.format(Locale.getDefault(), "update(%d)", percent));
        try {
            // Each change is posted to its view, so update can be called from a worker thread. The
            // second progress container becomes visible on the first update.
            secondProgress.post(new Runnable() {
                @Override
                public void run() {
                    secondProgress.setVisibility(View.VISIBLE);
                }
            });
            gradientProgress.post(new Runnable() {
                @Override
                public void run() {
                    // invalidate after setting the value makes the bar redraw with the new
                    // percentage.
                    gradientProgress.setProgressValue(percent);
                    gradientProgress.invalidate();
                }
            });
            textViewProgress.post(new Runnable() {
                @Override
                public void run() {
                    // A percent of 37 shows as "37%".
                    textViewProgress.setText(percent + "%");
                    textViewProgress.invalidate();
                }
            });
        }catch (Exception e) {
            // If this runs before onCreate has bound the views, the null view throws here, and the
            // exception is reported to onException instead of being thrown to the caller.
            ListenerUtils.getInstance().onException(e.toString());
        }
    }

    /**
     * 给外部提供的更新进度和描述的方法
     *
     * @param describe 需要更新的文件描述字符串
     * @param percent  进度条比例
     */
    @Override
    public void update(final int percent, final String describe) {
        LogUtils.debug(TAG + "describe: "+describe + String.format(Locale.getDefault(), "update(%d)", percent));
        try {
            secondProgress.post(new Runnable() {
                @Override
                public void run() {
                    secondProgress.setVisibility(View.VISIBLE);
                }
            });
            gradientProgress.post(new Runnable() {
                @Override
                public void run() {
                    gradientProgress.setProgressValue(percent);
                    gradientProgress.invalidate();
                }
            });
            textViewDescribe.post(new Runnable() {
                @Override
                public void run() {
                    textViewDescribe.setVisibility(View.VISIBLE);
                    // A trailing space is appended; for instance update(45, "Downloading") shows
                    // "Downloading " and "45%".
                    textViewDescribe.setText(describe + " ");
                    textViewDescribe.invalidate();
                }
            });
            textViewProgress.post(new Runnable() {
                @Override
                public void run() {
                    textViewProgress.setText(percent + "%");
                    textViewProgress.invalidate();
                }
            });
        }catch (Exception e) {
            // Errors while posting are reported through onException, the same as in update(int).
            ListenerUtils.getInstance().onException(e.toString());
        }
    }

    /**
     * [ProgressbarApi] 的空实现
     */
    @Override
    public void update(int percent, int totalFileNum, int currentFileNum) {

    }
}
