package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.controller.BaseController;

/**
 * A check run by CommonEntranceActivity before its business starts; built by reflection with
 * (SdkActivity, BaseController).
 */
public abstract class AbsPreCheckAction {
    protected SdkActivity act;
    protected BaseController controller;

    public AbsPreCheckAction(SdkActivity act, BaseController controller) {
        this.act = act;
        this.controller = controller;
    }

    public abstract void execute();

    /**
     * The entrance page is gone.
     */
    public void destroy() {
    }
}
