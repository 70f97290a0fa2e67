/*
 * Reports write access to external storage: true below API 23, true on API 33 or later when the
 * app also targets 33 or later, otherwise whether the runtime permission is currently granted.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    public static boolean hasWritePermission(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion>= Build.VERSION_CODES.TIRAMISU){
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
