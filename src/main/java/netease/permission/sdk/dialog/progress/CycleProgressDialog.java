/*
 * Shows a circular progress dialog whose percentage text is driven by a ProgressUpdateListener
 * registered with the ListenerUtils singleton. onCreate gives the window a transparent background
 * and no title, inflates the layout, binds the views, registers the listener and starts the
 * spinning animations. onStart registers a listener again and onStop releases it, so progress
 * reaches the dialog only while it is started. The listener's begin callback restarts the
 * animations. Each update callback posts the new percentage to the text view, so a caller on
 * another thread still changes the text on the UI thread.
 */
package netease.permission.sdk.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import netease.permission.sdk.ProgressData;
import netease.permission.sdk.ProgressBarAnimations;
import netease.permission.sdk.ProgressbarApi;
import netease.permission.sdk.R;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.ProgressUpdateListener;

public class CycleProgressDialog extends Dialog implements ProgressbarApi {

    // views
    private TextView title, description, percentText;
    /**
     * circleMove and circleIcon carry the two rotating animations; percentText shows the latest
     * percentage.
     */
    private ImageView circleBackground, circleMove, circleIcon;

    public CycleProgressDialog(Context context) {
        super(context);
    }

    public CycleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CycleProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void init(ProgressData data) {
    }

    @Override
    public void update(final int percent, String message) {
    }

    @Override
    public void update(int percent) {
    }

    @Override
    public void update(final int percent, final int currentFileNum, final int totalFileNum) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.netease_uikit_sdk__cycle_progress);
        // setUp needs the content view already set, because findViews looks the ids up inside it.
        setUp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is registered on every start to pair with the release in onStop, so a
        // dialog that is stopped and shown again receives progress again.
        registerProgressListener();
    }

    @Override
    protected void onStop() {
        ListenerUtils.getInstance().releaseProgressUpdateListener();
        super.onStop();
    }

    private void startAnimations() {
        // Both animations need circleMove and circleIcon bound, so this runs only after findViews.
        ProgressBarAnimations.startRoundMiddleAnimation(circleMove);
        ProgressBarAnimations.startRoundOnAnimation(circleIcon);
    }

    private void registerProgressListener() {
        ProgressUpdateListener progressUpdateListener = new ProgressUpdateListener() {
            @Override
            public void begin() {
                startAnimations();
            }

            @Override
            public void update(final int progressPercent) {
                // post moves the text change onto the UI thread; a value of 42 shows as "42%".
                percentText.post(new Runnable() {
                    @Override
                    public void run() {
                        // update view
                        percentText.setText(progressPercent + "%");
                    }
                });
            }

            @Override
            public void update(final int progressPercent, int total, int current) {
                percentText.post(new Runnable() {
                    @Override
                    public void run() {
                        // update view
                        percentText.setText(progressPercent + "%");
                    }
                });
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Returning false reports the message as not handled here.
                return false;
            }
        };
        ListenerUtils.getInstance().setProgressUpdateListener(progressUpdateListener);
    }

    private void setUp() {
        // Views are found first because the listener callbacks and the animations dereference
        // percentText, circleMove and circleIcon.
        findViews();
        initData();
        registerProgressListener();
        startAnimations();
    }

    private void initData() {
    }

    private void findViews() {
        title = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress3_title);
        description = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress3_desc);
        circleBackground = (ImageView) findViewById(R.id.netease_uikit_sdk__dialog_progress3_pb_circle_background);
        circleMove = (ImageView) findViewById(R.id.netease_uikit_sdk__dialog_progress3_pb_circle_move);
        circleIcon = (ImageView) findViewById(R.id.netease_uikit_sdk__dialog_progress3_pb_circle_icon);
        percentText = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress3_pb_circle_percent);
    }

}
