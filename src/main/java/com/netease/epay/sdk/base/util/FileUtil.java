package com.netease.epay.sdk.base.util;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.e("closeStream", e);
        }
    }
}
