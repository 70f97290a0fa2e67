/*
 * Parses gif elements into MyImgAnimFrame views and reuses ImageParser's layout and network
 * clipping rules. Unlike ImageParser, the frames come from the GifInfo that ImgManage collected
 * for this eId during the background scan, not from src directly.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImgAnimFrame;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.GifInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageAnimFrameParser extends ImageParser {

    public ImageAnimFrameParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData data) {
        JSONObject widgetView = data.getElement(eId);
        // A hidden element yields null, and addLayout then also skips its children.
        if (widgetView.getBooleanValue("hide")) {
            return null;
        }
        GifInfo gifInfo = data.getImgManage().getGifInfo(eId);
        MyImgAnimFrame img;
        // "full" stretches the frames to the box; every other mode, including none, keeps aspect
        // ratio with fitCenter.
        if ("full".equals(widgetView.getString("contentMode"))) {
            img = new MyImgAnimFrame(context, provider, "fitXY", gifInfo);
        } else {
            img = new MyImgAnimFrame(context, provider, "fitCenter", gifInfo);
        }
        String src = widgetView.getString("src");
        // Here src only decides whether setLayout clips the box to the widget frame; the content
        // itself comes from gifInfo.
        boolean isHttp = src != null && src.startsWith("http");

        setLayout(img, widgetView, isHttp);
        Float opacity = widgetView.getFloat("opacity");
        // A missing opacity means fully opaque.
        img.setOpacity(opacity == null ? 1.0f : opacity);

        img.setContent(gifInfo);
        img.setUrl(appWidgetId, widgetView);
        return img;
    }
}
