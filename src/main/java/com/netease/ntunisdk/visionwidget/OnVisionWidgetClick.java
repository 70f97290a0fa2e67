package com.netease.ntunisdk.visionwidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.belnofen.widget.util.ViewUtil;

/**
 * Opened by a tap on a widget element (the channel registers it with setOnWidgetClickCallback): reports the click
 * to the widget server, then opens the element's target, "app" for the app itself or a URL, and closes.
 */
public class OnVisionWidgetClick extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String click = intent.getStringExtra("click");
        ViewUtil.click(getApplicationContext(), intent.getIntExtra("appWidgetId", 0), intent.getStringExtra("appId"), intent.getStringExtra("dataKey"));
        Intent target = null == click || "app".equals(click)
                ? getPackageManager().getLaunchIntentForPackage(getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(click));
        if (target != null) {
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                Log.e("[widget_sdk]", "no activity for " + click);
            }
        }
        finish();
    }
}
