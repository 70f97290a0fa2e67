/*
 * Installs itself as the default uncaught-exception handler and writes each crash's stack trace,
 * under time and device lines, to a log file. It then hands the crash to the handler it replaced.
 * On Android Q and later the file is created through MediaStore in the shared Downloads
 * collection. Earlier versions write to external storage when WRITE_EXTERNAL_STORAGE is granted,
 * and to the app's files directory otherwise. Logs left in the files directory can later be copied
 * out with moveCrashLogsToSDCard. init must run first, because every path uses the stored context
 * and previous handler.
 */
package netease.permission.sdk.crash;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Shared by the header timestamp and the file name, so names follow crash_MM-dd
     * HH:mm:ss.SSS.log and contain spaces and colons but no year.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private Context context;
    /**
     * Handler that was installed before init; every crash is passed on to it once the log is
     * written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Inserts a new Downloads entry under Download/netease-ui-sdk/log/ and opens it for writing.
     * It returns null when the resolver yields no Uri or no descriptor, and saveCrashLog reports
     * that as failure.
     */
    private BufferedWriter createLogWriter(String fileName) throws FileNotFoundException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/netease-ui-sdk/log/");

        ContentResolver resolver = context.getContentResolver();
        Uri extUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        if(extUri == null) return null;

        ParcelFileDescriptor descriptor = resolver.openFileDescriptor(extUri, "w");
        if(descriptor == null) return null;

        return new BufferedWriter(new OutputStreamWriter(new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)));
    }

    private String buildHeader() {
        String time = dateFormat.format(new Date());
        // Slash-joined manufacturer, model, release string and API level.
        String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
        return "*** time: " + time + " ***\n" + "*** device: " + device + " ***\n";
    }

    private void copyFile(File source, File dist) throws IOException {
        try (InputStream inputStream = new FileInputStream(source);
             OutputStream outputStream = new FileOutputStream(dist)) {
            byte[] buffer = new byte[1024];
            int read = 0;

            // Copies in 1 KB chunks until read reports end of stream with -1.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    private void writeLog(String log, BufferedWriter bufferedWriter) throws IOException {
        bufferedWriter.write("*** crash ***\n");
        bufferedWriter.write(buildHeader());
        bufferedWriter.write(log);
        bufferedWriter.newLine();
        bufferedWriter.newLine();
        bufferedWriter.flush();
        // Closes the writer, so each writer passed in holds exactly one entry.
        bufferedWriter.close();
    }

    private boolean saveCrashLog(Throwable e) {
        // A null throwable counts as success with nothing written.
        if(e == null) return true;

        String log = Log.getStackTraceString(e);
        String fileName = "crash_" + dateFormat.format(new Date()) + ".log";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                BufferedWriter bufferedWriter = createLogWriter(fileName);
                if(bufferedWriter == null) return false;
                writeLog(log, bufferedWriter);

                // The toast gets a new thread with its own Looper because the crashing thread is
                // about to go to the default handler. Looper.loop never returns, so that thread
                // lives until the process ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(
                                context,
                                "Crash日志保存在 外部存储的" + Environment.DIRECTORY_DOWNLOADS + "/netease-ui-sdk/log/" + fileName,
                                Toast.LENGTH_LONG
                        ).show();
                        Looper.loop();
                    }
                }).start();

                return true;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        } else {
            // Without write permission the log goes to the files directory, and the toast says it
            // will be moved at the next start.
            boolean hasSDCardWritePermission = hasWriteSDCardPermission(context);
            String dir = (hasSDCardWritePermission) ? getExternalLogDir() : getInternalLogDir();

            String path = dir + fileName;
            try {
                // Append mode, so a second crash with the same timestamp name adds to the existing
                // file.
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path, true));
                writeLog(log, bufferedWriter);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        String info;
                        if(hasSDCardWritePermission) {
                            info = "Crash日志保存在 " + path;
                        } else {
                            info = "无SD卡写权限！下一次APP重启会提示进行转储！";
                        }
                        Toast.makeText(
                                context,
                                info,
                                Toast.LENGTH_LONG
                        ).show();
                        Looper.loop();
                    }
                }).start();

                return true;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Also creates missing parent directories; a directory that cannot be created shows up later
     * as an IOException when the file is written.
     */
    private static String ensureDirectory(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return directoryPath;
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteSDCardPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public String getExternalLogDir() {
        return ensureDirectory(Environment.getExternalStorageDirectory() + "/netease-ui-sdk/log/");
    }

    public String getInternalLogDir() {
        return ensureDirectory(context.getFilesDir() + "/netease-ui-sdk/log/");
    }

    /**
     * listFiles returns null when the directory cannot be listed; the resulting
     * NullPointerException is caught and the method yields false.
     */
    public boolean hasLogs2BeMoved() {
        try {
            return new File(getInternalLogDir()).listFiles().length > 0;
        } catch (NullPointerException e) {}
        return false;
    }

    public void init(Context context) {
        // The application context is kept so this process-long handler does not hold an Activity.
        this.context = context.getApplicationContext();
        // Read before installing this handler, so the chain does not point back at itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Runs on a new thread and calls the listener from that thread. Each file is deleted only
     * after its copy completes, so an IOException stops the loop with the current file still in
     * internal storage. A null listing ends in onErrOccured.
     */
    public void moveCrashLogsToSDCard(OnMoveFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File[] logs = new File(getInternalLogDir()).listFiles();
                    for(File log: logs) {
                        File dist = new File(getExternalLogDir(), log.getName());
                        // If the target already exists this does nothing, and the copy overwrites
                        // it.
                        dist.createNewFile();
                        copyFile(log, dist);
                        log.delete();
                    }
                    listener.onFinished();
                } catch (IOException | NullPointerException e) {
                    listener.onErrOccured();
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public interface OnMoveFinishedListener {
        void onFinished();
        void onErrOccured();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        saveCrashLog(e);
        try {
            // 3.5 s, the length of a long toast, gives the toast thread time to show before the
            // default handler runs.
            Thread.sleep(3500);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        defaultHandler.uncaughtException(t, e);
    }

    /**
     * The JVM creates the single instance the first time getInstance is called.
     */
    private static class InstanceHolder {
        private static CrashHandler instance = new CrashHandler();
    }
}
