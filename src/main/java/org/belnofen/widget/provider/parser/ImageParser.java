/*
 * Parses plain image elements into MyImg views. It chooses stretch or fit-center from contentMode,
 * applies layout and opacity, loads src from the network via ViewData or as local content, and
 * attaches the click action. Its setLayout overload, also used by the animated image parsers,
 * clips network images to the widget frame.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageParser extends BaseParser {

    public ImageParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData data) {
        JSONObject widgetView = data.getElement(eId);
        if (widgetView.getBooleanValue("hide")) {
            return null;
        }
        String contentMode = widgetView.getString("contentMode");
        MyImg img;
        // "full" maps to fitXY stretching; any other contentMode, including none, maps to
        // fitCenter.
        if ("full".equals(contentMode)) {
            img = new MyImg(context, provider, "fitXY");
        } else {
            img = new MyImg(context, provider, "fitCenter");
        }
        String src = widgetView.getString("src");
        boolean isHttp = src != null && src.startsWith("http");

        setLayout(img, widgetView, isHttp);
        Float opacity = widgetView.getFloat("opacity");
        // Opacity defaults to 1.0, fully opaque, when the element has none.
        img.setOpacity(opacity == null ? 1.0f : opacity);

        if (src != null && !src.isEmpty()) {
            if (isHttp) {
                // Network images are resolved through data by eId rather than by URL; the download
                // happened in the background ImgManage scan.
                img.setHttpContent(eId, data);
            } else {
                img.setContent(src, false, widgetView.getFloat("x"), widgetView.getFloat("y"), widgetView.getFloat("width"), widgetView.getFloat("height"), provider.getWidth(), provider.getHeight(), contentMode);
            }
        }
        img.setUrl(appWidgetId, widgetView);
        return img;
    }

    /**
     * Local images, and network images missing any of x, y, width or height, use the base layout
     * unchanged; only a fully specified network image is clipped.
     */
    public void setLayout(MyView img, JSONObject widgetView, boolean isHttpSrc) {
        if (!isHttpSrc) {
            super.setLayout(img, widgetView);
        } else {
            Float x = widgetView.getFloat("x");
            Float y = widgetView.getFloat("y");
            Float width = widgetView.getFloat("width");
            Float height = widgetView.getFloat("height");
            if (x == null || y == null || width == null || height == null) {
                super.setLayout(img, widgetView);
            } else {
                // 将网络图片裁剪到小部件范围内
                float realX, realY, realW, realH;
                // Clipping is in design units before scale. For example, with a 160-wide frame,
                // x=-20 and width=100 give realX 0 and realW min(160, 80) = 80. With x=120 and
                // width=100, realX is 120 and realW is min(40, 100) = 40. The y axis follows the
                // same rule with the frame height.
                if (x < 0) {
                    realX = 0;
                    realW = Math.min(provider.getWidth(), width + x);
                } else {
                    realX = x;
                    realW = Math.min(provider.getWidth() - x, width);
                }
                if (y < 0) {
                    realY = 0;
                    realH = Math.min(provider.getHeight(), height + y);
                } else {
                    realY = y;
                    realH = Math.min(provider.getHeight() - y, height);
                }
                img.setXY(scale, realX, realY);
                img.setWH(scale, realW, realH);
            }
        }
    }
}
