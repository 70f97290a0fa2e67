/*
 * Converts a dp value to pixels by the context's display density; for example, 8 dp at density 2.0
 * gives 16.
 */
package netease.permission.sdk;

import android.content.Context;
import android.util.TypedValue;

public class UIUtils {
    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }
}
