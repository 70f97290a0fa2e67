/*
 * Hosts one component in Robolectric for a manual run. It reads the arguments file, then builds an
 * activity, calls a receiver's onReceive, or initialises a channel and sends it the game's JSON,
 * settling the looper after each step. It writes what it saw to run-output.txt beside the
 * arguments file: visible texts, results and started intents, showing dialogs, and messages sent
 * to the game. The last view chosen is drawn to run.png in the same folder; a showing dialog takes
 * the place of the component's own screen.
 */
package com.netease.yyslscn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The run command's host (see README, ./run): starts one component in Robolectric with the stand-ins from stubs/,
 * lets it settle, prints the texts of the visible views and what came back, and writes target/run.png.
 * Its arguments come from the file named by -Drun.args, one a line: the kind (activity, receiver, channel), the
 * class, then for a receiver its action, for a channel the game's JSON; the rest are key=value extras (activity,
 * receiver) or props (channel).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {
    /**
     * Messages the SDK sends to the game; only the channel kind installs the listener that fills
     * this list.
     */
    private final List<String> answers = new ArrayList<>();
    private PrintStream out;

    @Test
    public void run() throws Exception {
        List<String> args = new ArrayList<>();
        // One argument per line, so values may hold spaces; the file needs at least the kind and
        // the class.
        for (String line : Files.readAllLines(new File(System.getProperty("run.args")).toPath(), StandardCharsets.UTF_8)) {
            args.add(line);
        }
        // All outputs go to the directory holding the arguments file.
        File target = new File(System.getProperty("run.args")).getParentFile();
        // Auto-flush is on, so lines already printed survive if a later step throws.
        out = new PrintStream(new FileOutputStream(new File(target, "run-output.txt")), true, "UTF-8");
        Context context = RuntimeEnvironment.getApplication();
        String kind = args.get(0);
        Class<?> type = Class.forName(args.get(1));
        View screen = null;
        if ("activity".equals(kind)) {
            Intent intent = new Intent(context, type);
            extras(intent, args.subList(2, args.size()));
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
            settle();
            Activity activity = controller.get();
            screen = activity.getWindow().getDecorView();
            out.println("activity " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            dump(screen, "  ");
            // Prints the result code and intent, and the intent's extras only when an intent was
            // set.
            out.println("result " + shadowOf(activity).getResultCode() + " " + shadowOf(activity).getResultIntent()
                    + (shadowOf(activity).getResultIntent() != null ? " " + shadowOf(activity).getResultIntent().getExtras() : ""));
            // Only the first recorded start is printed.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                out.println("started " + started + " " + started.getExtras());
            }
        } else if ("receiver".equals(kind)) {
            Intent intent = new Intent(args.get(2));
            intent.setComponent(new ComponentName(context, type));
            int widgetId = 0;
            // A widget provider gets id 1 bound to it and passed in the intent, so after onReceive
            // the shadow AppWidgetManager can return the view it was updated with.
            if (AppWidgetProvider.class.isAssignableFrom(type)) {
                widgetId = 1;
                shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(widgetId, new ComponentName(context, type));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
            }
            // For a receiver, extras start after the action, on the fourth line.
            extras(intent, args.subList(3, args.size()));
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(context, intent);
            settle();
            out.println("receiver " + type.getName() + " got " + intent.getAction());
            if (widgetId != 0) {
                screen = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
                out.println("widget " + widgetId + (screen == null ? ": no view" : ":"));
                if (screen != null) {
                    dump(screen, "  ");
                }
            }
        } else if ("channel".equals(kind)) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SdkMgr.init(activity);
            SdkMgr.setExtendFuncListener(answers::add);
            // Props are set before the channel is constructed, so they are in place when its
            // constructor and init run; each prop splits at its first '='.
            for (String prop : args.subList(3, args.size())) {
                int eq = prop.indexOf('=');
                SdkMgr.getInst().setPropStr(prop.substring(0, eq), prop.substring(eq + 1));
            }
            // The channel class must have a public constructor taking a Context.
            SdkBase channel = (SdkBase) type.getConstructor(Context.class).newInstance(activity);
            channel.init(code -> out.println("init " + code));
            settle();
            // The game's JSON goes in only after init has settled.
            channel.extendFunc(args.get(2));
            settle();
            screen = activity.getWindow().getDecorView();
            out.println("channel " + channel.getChannel());
            dump(screen, "  ");
        } else {
            throw new IllegalArgumentException("kind must be activity, receiver or channel: " + kind);
        }
        // Each dialog still showing is printed, and the last one replaces the screen as the
        // picture's subject.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.println("dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "  ");
                screen = dialog.getWindow().getDecorView();
            }
        }
        for (String answer : answers) {
            out.println("answer " + answer);
        }
        if (screen != null) {
            png(screen, new File(target, "run.png"));
        }
        out.close();
    }

    private static void extras(Intent intent, List<String> extras) {
        // Each extra splits at its first '=', so a=b=c puts b=c under key a; every line must
        // contain '='.
        for (String extra : extras) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
    }

    /** Runs the main looper and gives worker threads (HTTP to the stand-ins) time to answer. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 100 ms give worker threads about 3 s of real time; the final idle runs what
        // they posted during the last sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dump(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Children are printed at the same indent, so the output is a flat list in tree order.
            out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void png(View view, File file) throws Exception {
        // A view never laid out gets 480 by 800 and is measured and laid out at that size before
        // drawing. A laid-out view keeps its own size, except that a zero height becomes 800
        // without a new layout: a 300 by 0 view gives a 300 by 800 bitmap.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White shows wherever the view draws nothing; PNG is lossless, so the quality value of
        // 100 is ignored.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
