/*
 * Glide target for the out-jump dialog image: on success it wraps the drawable in a
 * NgWebviewProxy2$34$1$1, stores that runnable on the proxy, and posts it on the proxy's handler
 * after the requested delay.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.graphics.drawable.Drawable;

import com.netease.glide.request.target.CustomTarget;
import com.netease.glide.request.transition.Transition;

class NgWebviewProxy2$34$1 extends CustomTarget<Drawable> {

	final NgWebviewProxy2$34 task;
	final int delay;

	NgWebviewProxy2$34$1(NgWebviewProxy2$34 task, int delay) {
		this.task = task;
		this.delay = delay;
	}

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
		NgWebviewProxy2.setOutJumpRunnable(task.webviewProxy, new NgWebviewProxy2$34$1$1(this, resource));

        // The runnable is stored before this check, so it stays on the proxy even when no handler
        // exists to post it.
        if (NgWebviewProxy2.getHandler(task.webviewProxy) == null) return;
        if (NgWebviewProxy2.getOutJumpRunnable(task.webviewProxy) == null) return;
        // delay is given in seconds, -1 means the default of 5 seconds
		NgWebviewProxy2.getHandler(task.webviewProxy).postDelayed(NgWebviewProxy2.getOutJumpRunnable(task.webviewProxy), delay != -1 ? delay * 1000L : 5000L);
    }
}
