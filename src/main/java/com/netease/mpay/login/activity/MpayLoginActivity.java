/*
 * Hosts the login screens. onCreate applies the cutout login theme and uses the intent's target to
 * decide whether content is shown on its own (exit dialog, realname, net test) or inside the
 * window_activity frame. Both setContentView overloads call onContentViewSet and
 * fixTranslucentStatus after the base layout is set and before any nested content is added. Touch,
 * attach, detach and finish events are also forwarded to the delegate.
 */
package com.netease.mpay.login.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.FrameActivity;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.IntentData;

public class MpayLoginActivity extends FrameActivity {
	private boolean directContent;

	@Override
	protected void onCreate(Bundle onCreate) {
		setTheme(ResourceUtils.getStyle(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
		ActivityLauncher.ActivityTarget target = IntentData.getActivityTarget(getIntent());
		// Theme and directContent are both set before super.onCreate, so they are already in place
		// if setContentView runs during that call.
		directContent = ActivityLauncher.ActivityTarget.ExitDialogActivity == target || ActivityLauncher.ActivityTarget.SetRealnameNativeActivity == target
				|| ActivityLauncher.ActivityTarget.NetTestActivity == target;
		super.onCreate(onCreate);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		delegate.onDispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onAttachedToWindow() {
		delegate.onAttachedToWindow();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		delegate.onDetachedFromWindow();
		super.onDetachedFromWindow();
	}

	@Override
	public void finish() {
		// The delegate hears about finish only after the platform finish has been requested.
		super.finish();
		delegate.onFinish();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The progress-dialog layout is always shown directly, even when directContent is false.
		if (directContent || R.layout.netease_mpay__login_progress_dialog == layoutResID) {
			super.setContentView(layoutResID);
			onContentViewSet();
			fixTranslucentStatus();
		} else {
			super.setContentView(R.layout.netease_mpay__window_activity);
			onContentViewSet();
			fixTranslucentStatus();
			// The requested layout is inflated into the frame's content container only after
			// status-bar handling, so it is the last step.
			LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (directContent) {
			super.setContentView(view, params);
			onContentViewSet();
			fixTranslucentStatus();
		} else {
			super.setContentView(R.layout.netease_mpay__window_activity);
			onContentViewSet();
			fixTranslucentStatus();
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
			// The given view is inserted at index 0 of the frame's content container, ahead of
			// existing children.
			viewGroup.addView(view, 0, params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
