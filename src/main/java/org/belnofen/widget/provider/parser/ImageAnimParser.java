/*
 * Parses animated image elements into MyImgAnim views. It follows the steps of ImageParser.parse,
 * with the difference that an AnimInfo built from the element by AnimInfo.getAnim is handed to the
 * view.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImgAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageAnimParser extends ImageParser {

    public ImageAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData data) {
        JSONObject widgetView = data.getElement(eId);
        if (widgetView.getBooleanValue("hide")) {
            return null;
        }
        // getAnim receives the provider as well as the element, so the animation is built against
        // the current build's frame.
        AnimInfo animInfo = AnimInfo.getAnim(provider, widgetView);
        String contentMode = widgetView.getString("contentMode");
        MyImgAnim img;
        if ("full".equals(contentMode)) {
            img = new MyImgAnim(context, provider, "fitXY", animInfo);
        } else {
            img = new MyImgAnim(context, provider, "fitCenter", animInfo);
        }
        String src = widgetView.getString("src");
        // isHttp is used twice: for frame clipping in setLayout and for choosing network or local
        // content below.
        boolean isHttp = src != null && src.startsWith("http");

        setLayout(img, widgetView, isHttp);
        Float opacity = widgetView.getFloat("opacity");
        img.setOpacity(opacity == null ? 1.0f : opacity);

        // A missing or empty src leaves the view without content, but it is still added with
        // layout, opacity and click.
        if (src != null && !src.isEmpty()) {
            if (isHttp) {
                img.setHttpContent(eId, data);
            } else {
                // Local content gets the element's unclipped box plus the frame size and
                // contentMode.
                img.setContent(src, false, widgetView.getFloat("x"), widgetView.getFloat("y"), widgetView.getFloat("width"), widgetView.getFloat("height"), provider.getWidth(), provider.getHeight(), contentMode);
            }
        }
        img.setUrl(appWidgetId, widgetView);
        return img;
    }
}
