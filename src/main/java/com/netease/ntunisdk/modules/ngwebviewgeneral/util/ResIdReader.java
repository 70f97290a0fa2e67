package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

public class ResIdReader {

    /** The view id resource of that name, 0 when there is none. */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
