package com.netease.mpay;

import android.view.View;

/**
 * A host whose page sits in a container over the game (the user center's): the container keeps
 * the page clear of the system bars.
 */
public class BaseActivity extends FrameActivity {

    protected void initContainer() {
        View container = findViewById(R.id.netease_mpay__container_view_group);
        if (container != null) {
            container.setFitsSystemWindows(true);
        }
    }
}
