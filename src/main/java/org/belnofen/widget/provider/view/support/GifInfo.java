package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a decoded GIF in its cache folder (0.png, 1.png, ...), handed out as file-provider URIs, and its
 * frame rate.
 */
public class GifInfo {
    private final int frameCount;
    private final int frameRate;
    private final List<Uri> uris;

    private GifInfo(int frameCount, int frameRate, List<Uri> uris) {
        this.frameCount = frameCount;
        this.frameRate = frameRate;
        this.uris = uris;
    }

    /**
     * A frame file that is missing gets no URI, so getUri gives null for it.
     */
    public static GifInfo readGifInfo(Context context, File gifDir, int frameCount, int frameRate) {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            File frame = new File(gifDir, i + ".png");
            uris.add(frame.exists() ? UxFileProvider.getUriForFile(context, context.getPackageName() + ImgManage.fileProviderTag, frame) : null);
        }
        return new GifInfo(frameCount, frameRate, uris);
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public Uri getUri(int i) {
        return i < uris.size() ? uris.get(i) : null;
    }

    /**
     * What info.json keeps: frameCount and frameRate.
     */
    public JSONObject toGifInfo() {
        JSONObject info = new JSONObject();
        info.put("frameCount", frameCount);
        info.put("frameRate", frameRate);
        return info;
    }
}
