package org.belnofen.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The launcher's side in the widget tests: the system's provider list (from the manifest), placing and updating widgets. */
public final class WidgetHost {
    private WidgetHost() {
    }

    /** Lists the app's manifest widget providers as the system would, and runs AsyncTasks in place. */
    public static ShadowAppWidgetManager install(Context context) throws Throwable {
        // FileProvider keeps each authority's folders for the process; every test has other folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // one widget service for the device: an activity's AppWidgetManager is the application's
        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
        if (context instanceof ContextWrapper && context != context.getApplicationContext()) {
            ((ShadowContextImpl) Shadow.extract(((ContextWrapper) context).getBaseContext())).setSystemService(Context.APPWIDGET_SERVICE, manager);
        }
        ShadowAppWidgetManager shadow = shadowOf(manager);
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA);
        for (ActivityInfo receiver : info.receivers) {
            if (receiver.metaData != null && receiver.metaData.containsKey("android.appwidget.provider")) {
                AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
                provider.provider = new ComponentName(receiver.packageName, receiver.name);
                provider.providerInfo = receiver;
                shadow.addInstalledProvider(provider);
                shadow.addInstalledProvidersForProfile(null, provider);
            }
        }
        return shadow;
    }

    /**
     * Places one widget of the provider and sends the provider APPWIDGET_UPDATE for it, as the launcher does (to
     * the receiver itself: Robolectric would hand an explicit broadcast to every receiver of the action).
     */
    public static int place(Context context, ShadowAppWidgetManager shadow, Class<? extends BroadcastReceiver> provider, int id) throws Exception {
        ComponentName component = new ComponentName(context, provider);
        shadow.bindAppWidgetId(id, component);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        provider.getDeclaredConstructor().newInstance().onReceive(context, update);
        idle();
        return id;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in a view tree, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : textViews(view)) {
            texts.add(String.valueOf(text.getText()));
        }
        return texts;
    }

    /** The text views of a view tree, depth first. */
    public static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
