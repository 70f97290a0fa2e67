/*
 * Downloads a URL into a local file asynchronously with OkHttp and reports the outcome through
 * OnDownloadListener. download builds the request, enqueues it on a new client and returns at
 * once. The anonymous Callback then streams the response body into the file in 2048-byte chunks,
 * reports percentage progress and finishes with a success or failure call. The boolean probe
 * arrays and $jacocoInit methods record which code paths ran for JaCoCo coverage and do not affect
 * the download.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

public class DownloadUtil {
    /**
     * Probe array for this class, filled lazily by $jacocoInit on first use; transient keeps it
     * out of serialization.
     */
    private static transient boolean[] $jacocoData;

    public DownloadUtil() {
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }


    /**
     * Listener methods run on the thread OkHttp uses for callbacks, not the caller's thread, so
     * implementations that touch UI must switch threads themselves.
     */
    public interface OnDownloadListener {
        void onDownloadFailed(String errorMessage);

        void onDownloadSuccess(String filePath);

        void onDownloading(int progress);
    }

    /**
     * @param url
     * @param saveFile  保存的文件路径
     *  利用okHttp请求远端文件
     */
    public static void download(final String url, final String saveFile, final OnDownloadListener listener) {
        boolean[] probes = $jacocoInit();
        // Request.Builder defaults to GET, and url() throws on a malformed URL right here, to the
        // caller, before any listener method can run.
        Request request = new Request.Builder().url(url).build();
        probes[1] = true;
        // Each call creates its own client; enqueue returns immediately and the transfer continues
        // in the background.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            private static transient boolean[] $jacocoData;

            {
                boolean[] probes = $jacocoInit();
                probes[0] = true;
            }

            @Override
            public void onFailure(Call call, IOException e) {
                boolean[] probes = $jacocoInit();
                // Connection errors, timeouts and cancellation land here; only the exception
                // message is passed on, and it may be null.
                listener.onDownloadFailed(e.getMessage());
                probes[1] = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean[] probes = $jacocoInit();
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    probes[2] = true;
                    is = response.body().byteStream();
                    // Any non-2xx status, for example 404, is reported as a failure and nothing is
                    // written to disk.
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed("Unexpected response code " + response.code());
                        return;
                    }
                    probes[3] = true;
                    // This is -1 when the server sends no length, which is why progress reporting
                    // below is guarded.
                    long total = response.body().contentLength();
                    probes[4] = true;
                    File file = new File(saveFile);
                    probes[5] = true;
                    // Truncates any existing file at saveFile; a missing parent directory throws
                    // here and ends in the catch block.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    probes[6] = true;
                    while (true) {
                        int read = is.read(buf);
                        len = read;
                        if (read != -1) {
                            probes[7] = true;
                            fos.write(buf, 0, len);
                            sum += (long) len;
                            // Percent from bytes so far, e.g. 1024 of 4096 gives 25. It is only
                            // reported when the length is known and positive.
                            int progress = (int) ((((float) sum) * 1.0f) / ((float) total) * 100.0f);
                            probes[8] = true;
                            if (total > 0) {
                                listener.onDownloading(progress);
                            }
                            probes[9] = true;
                        } else {
                            // Flushed before success is reported, because the stream is only
                            // closed afterwards, in the finally block.
                            fos.flush();
                            probes[10] = true;
                            listener.onDownloadSuccess(file.getAbsolutePath());
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown by the listener's own callbacks, so a failure
                    // call can follow a progress or success call.
                    probes[24] = true;
                    listener.onDownloadFailed(e.getMessage());
                } finally {
                    // Each stream is closed in its own try, so a failing close of the input still
                    // lets the file output be closed.
                    try {
                        probes[11] = true;
                        if (is == null) {
                            probes[12] = true;
                        } else {
                            probes[13] = true;
                            is.close();
                            probes[14] = true;
                        }
                        probes[15] = true;
                    } catch (IOException e) {
                        probes[16] = true;
                        e.printStackTrace();
                        probes[17] = true;
                    }
                    try {
                        if (fos == null) {
                            probes[18] = true;
                        } else {
                            probes[19] = true;
                            fos.close();
                            probes[20] = true;
                        }
                        probes[21] = true;
                    } catch (IOException e) {
                        probes[22] = true;
                        e.printStackTrace();
                        probes[23] = true;
                    }
                    probes[52] = true;
                }
            }

            // Fetches this callback's probe array once and caches it in the static field for later
            // calls.
            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes == null) {
                    probes = Offline.getProbes(2699617092032279781L,
                            "com/netease/ntunisdk/modules/ngwebviewgeneral/util/DownloadUtil$1", 53);
                    $jacocoData = probes;
                }
                return probes;
            }
        });
        probes[2] = true;
    }

    /**
     * Same lazy lookup for the outer class, with its own id, name and probe count.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes != null) {
            return probes;
        }
        probes = Offline.getProbes(513538108237767405L, "com/netease/ntunisdk/modules/ngwebviewgeneral/util/DownloadUtil", 3);
        $jacocoData = probes;
        return probes;
    }
}
