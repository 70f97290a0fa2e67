/*
 * Runnable holding a UniWebViewHandler; its run method performs no work.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

class UniWebViewTask implements Runnable {
    final UniWebViewHandler handler;

    UniWebViewTask(UniWebViewHandler handler) {
        this.handler = handler;
    }

    public void run() {
    }
}
