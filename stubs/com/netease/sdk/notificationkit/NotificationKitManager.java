/*
 * Keeps one process-wide set of progress bars keyed by listener name, all refreshed on the main
 * looper; initNotification has to run first, or registration is only logged and dropped.
 * Registering a name again cancels the old bar's refresh and reuses its notification id. Percent
 * is bytes*100/size capped at 100, so 512 of 2048 bytes shows 25; in measured-speed mode, 1000 new
 * bytes over a 500 ms interval reads 2000B/s. Each bar's pause and continue buttons use request
 * codes id*2 and id*2+1, so their broadcasts stay apart and are sent only to this app's package.
 */
package com.netease.sdk.notificationkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.sdk.notificationkit.utils.NotificationLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for NetEase's notification kit (outside code, not served). Each registered bar is an Android
 * notification with a progress bar. Every freshInterval ms the kit pulls the bar's state from its listener
 * ({bytes, size, code, user_speed}; code 3 paused, code 1 closed, bytes reaching size finished) and posts it
 * with the config's title and text for that state. A bar registered with a click handler carries pause and
 * continue buttons, which come back to the handler. Unregistering shows the bar's last state and stops its
 * refresh; destroyNotification removes it.
 */
public class NotificationKitManager {
    static final String CHANNEL_ID = "notificationkit_progress";
    static final String ACTION_CLICK = "com.netease.sdk.notificationkit.CLICK";
    static final String EXTRA_LISTENER = "listenerName";
    static final String EXTRA_ACTION = "action";

    private static final NotificationKitManager instance = new NotificationKitManager();

    private final Map<String, Bar> bars = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private int nextId = 1;

    private NotificationKitManager() {
    }

    public static NotificationKitManager getInstance() {
        return instance;
    }

    public void initNotification(Context ctx) {
        if (context == ctx.getApplicationContext()) {
            // A channel made again (a restart) inits again: its click receiver is registered already.
            return;
        }
        context = ctx.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Download",
                    NotificationManager.IMPORTANCE_LOW));
        }
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clickReceiver, filter);
        }
        NotificationLogger.d("initNotification");
    }

    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener) {
        registerNotificationBarListener(config, listener, null);
    }

    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener,
                                                NotificationOnClickImp click) {
        if (context == null) {
            NotificationLogger.d("registerNotificationBarListener before initNotification");
            return;
        }
        String name = config.getListenerName();
        Bar old = bars.get(name);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Bar bar = new Bar(config, listener, click, old != null ? old.notificationId : nextId++);
        bars.put(name, bar);
        handler.post(bar);
    }

    public void unregisterNotificationBarListener(NotificationConfig config) {
        Bar bar = bars.get(config.getListenerName());
        if (bar != null && bar.running) {
            bar.running = false;
            handler.removeCallbacks(bar);
            bar.refresh();
        }
    }

    public void destroyNotification(String listenerName) {
        Bar bar = bars.remove(listenerName);
        if (bar != null) {
            bar.running = false;
            handler.removeCallbacks(bar);
            manager().cancel(bar.notificationId);
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private final BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Bar bar = bars.get(intent.getStringExtra(EXTRA_LISTENER));
            if (bar == null || bar.click == null) {
                return;
            }
            if ("pause".equals(intent.getStringExtra(EXTRA_ACTION))) {
                bar.click.pauseDownload();
            } else {
                bar.click.continueDonwload();
            }
        }
    };

    private class Bar implements Runnable {
        final NotificationConfig config;
        final NotificationListener listener;
        final NotificationOnClickImp click;
        final int notificationId;
        boolean running = true;
        long lastBytes = -1;

        Bar(NotificationConfig config, NotificationListener listener, NotificationOnClickImp click, int notificationId) {
            this.config = config;
            this.listener = listener;
            this.click = click;
            this.notificationId = notificationId;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            refresh();
            handler.postDelayed(this, config.freshInterval);
        }

        void refresh() {
            JSONObject data = listener.onReceiveData();
            if (data == null) {
                return;
            }
            long bytes = data.optLong("bytes", -1);
            long size = data.optLong("size", -1);
            int code = data.optInt("code", 0);
            String title;
            String text;
            boolean ongoing = running;
            if (code == 1) {
                title = config.closeTitle;
                text = config.closeContentText;
                ongoing = false;
            } else if (code == 3) {
                title = config.pauseTitle;
                text = config.pauseContentText;
            } else if (size > 0 && bytes >= size) {
                title = config.finishTitle;
                text = config.finishContentText;
                ongoing = false;
            } else {
                title = config.progressTitle;
                text = config.progressContentText + " " + speed(data, bytes);
            }
            int percent = size > 0 && bytes >= 0 ? (int) Math.min(100, bytes * 100 / size) : 0;
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(title)
                    .setContentText(text.trim())
                    .setOngoing(ongoing)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, percent, size <= 0);
            if (click != null) {
                builder.addAction(action("pause", "暂停"));
                builder.addAction(action("continue", "继续"));
            }
            manager().notify(notificationId, builder.build());
            lastBytes = bytes;
        }

        private String speed(JSONObject data, long bytes) {
            if (config.speedMode == 1) {
                return data.optString("user_speed", "");
            }
            if (lastBytes < 0 || bytes < lastBytes) {
                return "";
            }
            return ((bytes - lastBytes) * 1000 / Math.max(1, config.freshInterval)) + "B/s";
        }

        private Notification.Action action(String what, String label) {
            Intent intent = new Intent(ACTION_CLICK).setPackage(context.getPackageName())
                    .putExtra(EXTRA_LISTENER, config.getListenerName()).putExtra(EXTRA_ACTION, what);
            int code = notificationId * 2 + ("pause".equals(what) ? 0 : 1);
            PendingIntent pending = PendingIntent.getBroadcast(context, code, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return new Notification.Action.Builder(null, label, pending).build();
        }
    }
}
