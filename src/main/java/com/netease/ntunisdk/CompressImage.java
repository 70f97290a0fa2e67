/*
 * Compresses an image file into a JPEG whose encoded size fits a byte limit, works off the calling
 * thread, and reports the saved path or a failure through a Handler. handle picks the output path
 * and starts a worker thread. preCompress encodes the full-size image at quality 50 and chooses a
 * route by comparing that size to limitSize. If it fits, compressOnlyBaseQuality searches for a
 * higher quality; if not, compressImage runs binarySearchBase twice to find a smaller scale. Every
 * route ends in sendMessage, which logs the start time and compressCount that the other methods
 * set.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import static com.netease.ntunisdk.base.UniSdkUtils.d;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImage {
    private static final String TAG = "CatchScrS/CompressImage";
    /**
     * Set as arg1 on success messages, along with what = 2 and the saved path in obj.
     */
    public static final int COMPRESSED_TEG = 101;
    /**
     * Number of encode attempts for the current job; reset at the start of each search and logged
     * on success.
     */
    public int compressCount;
    /**
     * Compared with ByteArrayOutputStream.size(), so it is a byte count for the encoded JPEG.
     */
    private final int limitSize; // 限制文件大小
    private final Handler mHandler;
    /**
     * Set by handle; sendMessage logs the milliseconds elapsed since this time.
     */
    private long start;

    public CompressImage(int limitSize, Handler handler) {
        this.limitSize = limitSize;
        mHandler = handler;
    }

    public void handle(Context context, final String path) {
        try {
            d(TAG, "handle -> " + path);
            start = System.currentTimeMillis();
            final File imageFile = new File(path);
            String targetDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
            d(TAG, "handle -> externalPath: " + targetDirPath);
            String tDesPath;
            // Paths already under external storage's Android/data are overwritten in place; any
            // other source is written to the app's external files directory under the same file
            // name.
            if (path.startsWith(targetDirPath)) {
                tDesPath = path;
            } else { // need to copy
                File desFile = new File(context.getExternalFilesDir(null), imageFile.getName());
                tDesPath = desFile.getAbsolutePath();
            }
            final String desPath = tDesPath;
            d(TAG, "handle -> desPath: " + desPath);
            // A missing source fails here, before any worker thread starts.
            if (!imageFile.exists()) {
                sendMessage(null);
                return;
            }
            // The work runs on a new thread and reports only through mHandler; an exception inside
            // it is printed and sends no message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        Object[] preC = preCompress(bitmap);
                        int preC_i = ((Integer) preC[0]).intValue();
                        // -1 means the baseline encode failed; 0 means the baseline is exactly at
                        // the limit; 1 means it is under the limit and quality was raised; 2 means
                        // it is over the limit, so the image is scaled down instead.
                        if (preC_i == -1) {
                            sendMessage(null);
                        } else if (preC_i == 0 || preC_i == 1) {
                            sendMessage(saveCompressedImage((ByteArrayOutputStream) preC[1], desPath));
                        } else if (preC_i == 2) {
                            compressImage(path, desPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(null);
        }
    }

    // compress focusing on base quality
    private ByteArrayOutputStream compressOnlyBaseQuality(Bitmap bitmap, ByteArrayOutputStream test) throws IOException {
        d(TAG, "compressOnlyBaseQuality -> ");
        compressCount = 0;
        // Quality is m * 10, so the search covers 60 to 100. Example: 80 fits and 90 is over, so
        // max drops to 8, the loop ends and the quality-80 stream is kept.
        int min = 6, max = 10, m = 0;
        while (min <= max) {
            compressCount++;
            m = (min + max) / 2;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, m * 10, baos);
            if (baos.size() < limitSize) {
                test = baos;
                min = m + 1;
            } else if (baos.size() == limitSize) {
                test = baos;
                break;
            } else {
                max = m - 1;
            }
        }
        // If every tried quality exceeded the limit, test is still the quality-50 baseline that
        // was passed in.
        return test;
    }

    private Object[] preCompress(Bitmap bitmap) throws IOException {
        d(TAG, "preCompress -> ");
        // Scale 1 means full size at quality 50; a null result means encoding failed.
        ByteArrayOutputStream outputStream = compressImageImpl(bitmap, 1f);
        if (outputStream != null) {
            d(TAG, "preCompress -> outputStream.size(): " + outputStream.size());
            if (outputStream.size() == limitSize) {
                return new Object[]{0, outputStream};
            } else if (outputStream.size() < limitSize) {
                // need compression focusing on base quality
                outputStream = compressOnlyBaseQuality(bitmap, outputStream);
                return new Object[]{1, outputStream};
            } else {
                // need compression focusing on scale and filter
                return new Object[]{2, null};
            }
        } else {
            return new Object[]{-1, null};
        }
    }

    private void sendMessage(String path) {
        Message msg = Message.obtain();
        if (path != null) {
            msg.what = 2;
            msg.obj = path;
            msg.arg1 = COMPRESSED_TEG;
            d(TAG, "sendMessage -> path: " + path);
            File file = new File(path);
            long compressedImageSize = file.length();
            d(TAG, "compressedImageSize -> " + compressedImageSize + " ; compressCount -> " + compressCount + " ; time cost -> " + (System.currentTimeMillis() - start));
        } else {
            msg.what = -1;
            msg.obj = "failed to compress image";
        }
        mHandler.sendMessage(msg);
    }

    private void compressImage(String srcPath, String desPath) {
        d(TAG, "compressImage -> " + srcPath);
        String finalPath = null;
        try {
            compressCount = 0;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            ByteArrayOutputStream outputStream = null;
            // The first pass tries scales in tenths starting from 0, and the second tries
            // hundredths above the best tenth. Example: if pass one settles on 0.3, pass two tries
            // 0.31 to 0.39.
            int times = 2;
            float high = 0f, max = 1f;
            for (int i = 1; i <= times; i++) {
                max *= 0.1f;
                Object[] objects = binarySearchBase(bitmap, max, high);
                high = ((Float) objects[0]).floatValue();
                outputStream = (ByteArrayOutputStream) objects[1];
                boolean tmpFound = ((Boolean) objects[2]).booleanValue();
                if (tmpFound || i == times) { // 压缩成功或者二次压缩后返回
                    break;
                }
            }
            // A null stream makes saveCompressedImage return null, which sendMessage reports as a
            // failure.
            finalPath = saveCompressedImage(outputStream, desPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage(finalPath);
    }

    private String saveCompressedImage(ByteArrayOutputStream outputStream, String filename) {
        if (outputStream != null) {
            try {
                File picFile = new File(filename);
                FileOutputStream fos = new FileOutputStream(picFile);
                try {
                    fos.write(outputStream.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                return filename;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private ByteArrayOutputStream compressImageImpl(Bitmap bitmap, float v) {
        d(TAG, "compressImageImpl -> ");
        try {
            compressCount++;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            boolean bl;
            // Scales from binarySearchBase stay below 1, so only preCompress takes this unscaled
            // branch.
            if (v == 1) {
                bl = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            } else {
                Matrix matrix = new Matrix();
                //缩放
                matrix.setScale(v, v);
                //按照指定的参数生成指定一个bitmap
                Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bl = bit.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                // Only the scaled copy is recycled; the source bitmap stays usable for later
                // attempts.
                bit.recycle();
            }
            if (bl) {
                return baos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 二分法查序压缩图片
    private Object[] binarySearchBase(Bitmap bitmap, float max, float min) throws Exception {
        d(TAG, "binarySearchBase -> ");
        boolean found = false;
        ByteArrayOutputStream outputStream = null;
        int p = 0;
        // m indexes the scale steps v = min + m * max. l holds the largest index that fit, r the
        // smallest index that was too large, and p the index of the stream kept.
        int l = 0, r = 10, m = 5;
        // Example with max 0.1: 0.5 is too large, so r = 5; 0.2 fits; 0.3 fits; 0.4 is too large,
        // so r = 4. The loop stops with p = 3, which gives 0.3.
        while (l + 1 < r) {
            float v = min + m * max;
            ByteArrayOutputStream temp = compressImageImpl(bitmap, v);
            if (temp == null) {
                throw new Exception("failed to compress image");
            }
            d(TAG, "v: " + v + " ; temp_size -> " + temp.size());
            if (limitSize < temp.size()) {
                r = m;
            } else {
                outputStream = temp;
                if (limitSize == temp.size()) {
                    found = true;
                    // On an exact match the loop exits before p is updated, so the returned scale
                    // is the previous fitting one; compressImage stops on found and does not use
                    // it.
                    break;
                }
                l = m;
                p = m;
            }
            m = (l + r) / 2;
        }
        float p_v = min + p * max;
        // p_v is 0 only when the first pass fit nothing; 0.01 keeps the next scale above zero.
        if (p_v == 0) {
            p_v = 0.01f;
        }
        // When nothing fit, the image is still encoded at p_v so a stream is returned, and that
        // stream may exceed the limit.
        if (outputStream == null) {
            outputStream = compressImageImpl(bitmap, p_v);
        }
        return new Object[]{p_v, outputStream, found};
    }
}
