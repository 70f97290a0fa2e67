/*
 * Wraps any view set as content in the action-bar activity layout, and gives the delegate the
 * first chance to create views before platform inflation takes over.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.FrameActivity;
import com.netease.mpay.R;

public class MpayLoginActionBarActivity extends FrameActivity {

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
        // Index 0 puts the view ahead of any children the container already holds.
        viewGroup.addView(view, 0, params);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A non-null view from the delegate is used as it is; null falls back to the default
        // inflation.
        View view = delegate.onCreateView(name, context, attrs);
        if (view != null) {
            return view;
        }
        return super.onCreateView(name, context, attrs);
    }

}
