/*
 * Hosts one page chosen by the intent's target. onCreate makes the page, stores it in the
 * delegate, and then runs it through four steps in a fixed order: window style, intent parsing,
 * creation and applying the parsed data. Each later lifecycle callback, back press, new intent,
 * configuration or focus change, permission answer and state save reaches the page after the
 * framework's own handling, and only while a page exists. An activity result goes first to a
 * callback registered for its request code, which is used once, and otherwise to the page.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;

/**
 * A host activity: it shows the page its intent names (the target) and hands the page every
 * lifecycle event, touch and result. A target with no page closes the host at once.
 */
public class FrameActivity extends FragmentActivity {

    /**
     * Hands the host's events to its page; empty until the page is made.
     */
    public static class Delegate {
        /**
         * Set only in onCreate, and left null when the target makes no page, so every handler
         * checks it first.
         */
        BasePage page;

        public void onDispatchTouchEvent(MotionEvent event) {
            if (page != null) {
                page.onTouchEvent(event);
            }
        }

        public void onAttachedToWindow() {
            if (page != null) {
                page.onPageShown();
            }
        }

        public void onDetachedFromWindow() {
            if (page != null) {
                page.onPageHidden();
            }
        }

        public void onFinish() {
            if (page != null) {
                page.onFinish2();
            }
        }

        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Returns null when there is no page.
            return page == null ? null : page.onCreateView(name, context, attrs);
        }
    }

    protected final Delegate delegate = new Delegate();
    /**
     * Callbacks by request code. Each is removed when its result arrives, so a second result with
     * the same code reaches the page.
     */
    private final SparseArray<ActivityLauncher.ResultCallback> resultCallbacks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page builds its fragments again from the intent; the system can't rebuild them (their
        // channels and listeners aren't saved), so none is restored.
        super.onCreate(null);
        // The target decides the page. A null page finishes the host before anything is wired up,
        // which the null checks in the other handlers rely on.
        BasePage page = IntentData.getActivityTarget(getIntent()).createPage(this);
        if (page == null) {
            finish();
            return;
        }
        delegate.page = page;
        // Style comes first, then the parsed data is stored on the page before the page's onCreate
        // runs, and applyIntentData runs last so it can use both.
        page.applyWindowStyle();
        page.intentData = page.parseIntent(getIntent());
        // The page still gets the real saved state, although super.onCreate was given null.
        page.onCreate(savedInstanceState);
        page.applyIntentData();
    }

    /**
     * The next result for this request code goes to the callback instead of the page.
     */
    public void setResultCallback(int requestCode, ActivityLauncher.ResultCallback callback) {
        // A later registration for the same code replaces the earlier one.
        resultCallbacks.put(requestCode, callback);
    }

    protected void onContentViewSet() {
    }

    /**
     * The status bar lets the page's frame show through.
     */
    protected void fixTranslucentStatus() {
        // System bar backgrounds must be drawn by the window for the transparent status bar colour
        // to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent is parsed from null extras.
        IntentResult result = IntentResult.fromBundle(resultCode, data == null ? null : data.getExtras());
        ActivityLauncher.ResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            // Removing before the call lets the callback register a new one for the same code
            // without it being wiped.
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data, result);
        } else if (delegate.page != null) {
            delegate.page.onActivityResult(requestCode, resultCode, data, result);
        }
    }

    @Override
    public void onBackPressed() {
        // The page sees the back press first; the default handling runs only when it returns false
        // or there is no page.
        if (delegate.page == null || !delegate.page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (delegate.page != null) {
            delegate.page.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate.page != null) {
            delegate.page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (delegate.page != null) {
            delegate.page.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils hears every permission result, whatever its request code, before the
        // page does.
        com.netease.mpay.widget.PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (delegate.page != null) {
            delegate.page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (delegate.page != null) {
            // The page writes into the same bundle, after the framework.
            delegate.page.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate.page != null) {
            delegate.page.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (delegate.page != null) {
            delegate.page.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate.page != null) {
            delegate.page.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate.page != null) {
            delegate.page.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate.page != null) {
            delegate.page.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate.page != null) {
            // Both page hooks run after the framework has destroyed the activity, onDestroy before
            // onPageDestroyed.
            delegate.page.onDestroy();
            delegate.page.onPageDestroyed();
        }
    }
}
