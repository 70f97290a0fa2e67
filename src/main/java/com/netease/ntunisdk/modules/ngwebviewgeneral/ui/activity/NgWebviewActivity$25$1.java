/*
 * Glide target that receives the notice image and schedules the dialog. When the drawable is
 * ready, it wraps it in a NgWebviewActivity$25$1$1 runnable, stores that runnable on the activity
 * with access$3702, and posts it through access$3800 after the requested delay.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.graphics.drawable.Drawable;

import com.netease.glide.request.target.CustomTarget;
import com.netease.glide.request.transition.Transition;

class NgWebviewActivity$25$1 extends CustomTarget<Drawable> {
    final NgWebviewActivity$25 this$0;
    final int val$delay;

    NgWebviewActivity$25$1(NgWebviewActivity$25 this$0, int delay) {
        this.this$0 = this$0;
        this.val$delay = delay;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        NgWebviewActivity.access$3702(this.this$0.activity, new NgWebviewActivity$25$1$1(this, resource));
        // If access$3800 is null, the runnable is stored but never posted, so this path shows no
        // dialog.
        if(NgWebviewActivity.access$3800(this.this$0.activity) == null || NgWebviewActivity.access$3700(this.this$0.activity) == null) {
            return;
        }

        // delay is given in seconds; -1 means none was given and 5 seconds are used
        NgWebviewActivity.access$3800(this.this$0.activity).postDelayed(NgWebviewActivity.access$3700(this.this$0.activity), (long)(this.val$delay == -1 ? 5000L : this.val$delay * 1000L));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
