package com.netease.ntunisdk.modules.api;

import android.content.Context;

/**
 * Stand-in for the UniSDK modules host (outside code, not rebuilt): it loads the game's feature modules.
 * No module of that host is part of this app, so init only keeps the application context.
 */
public class ModulesManager {
    private static final ModulesManager inst = new ModulesManager();
    private Context context;

    public static ModulesManager getInst() {
        return inst;
    }

    public void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }
}
