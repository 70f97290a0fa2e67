/*
 * A single shared factory maps a numeric type to one of four progress dialogs. When data is given,
 * it calls init on the dialog before returning it, so the caller receives a dialog ready to show
 * and update.
 */
package netease.permission.sdk;

import android.content.Context;

import netease.permission.sdk.dialog.progress.CycleProgressDialog;
import netease.permission.sdk.dialog.progress.FullProgressDialog;
import netease.permission.sdk.dialog.progress.IconProgressDialog;
import netease.permission.sdk.dialog.progress.TextProgressDialog;

/**
 * Builds the progress dialog of a type (0 icon, 1 text, 2 cycle, 3 fullscreen) and hands it its data.
 * An unknown type gives null.
 */
public class ProgressUpdateProxy {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ProgressUpdateProxy instance = new ProgressUpdateProxy();

    private ProgressUpdateProxy() {
    }

    public static ProgressUpdateProxy getInstance() {
        return instance;
    }

    public ProgressbarApi genProgress(Context context, int type, ProgressData data) {
        ProgressbarApi progress;
        switch (type) {
            case 0:
                progress = new IconProgressDialog(context);
                break;
            case 1:
                progress = new TextProgressDialog(context);
                break;
            case 2:
                progress = new CycleProgressDialog(context);
                break;
            case 3:
                progress = new FullProgressDialog(context);
                break;
            // Returns before init, so an unknown type never reaches progress.init.
            default:
                return null;
        }
        // With null data init is skipped, and the caller gets a dialog that has not been
        // initialised.
        if (data != null) {
            progress.init(data);
        }
        return progress;
    }
}
