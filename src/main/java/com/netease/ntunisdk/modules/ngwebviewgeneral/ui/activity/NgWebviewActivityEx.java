/*
 * Terminates the whole app process when this activity is destroyed.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class NgWebviewActivityEx extends NgWebviewActivity {
   private static final String TAG = "NgWebviewActivityEx";

   @Override
   protected void onDestroy() {
      // Parent teardown runs first, since the kill ends everything afterward.
      super.onDestroy();
      NgWebviewLog.d(TAG, "NgWebviewActivityEx killProcess");
      android.os.Process.killProcess(android.os.Process.myPid());
   }
}
