/*
 * Builds the full-frame background element as a stretched (fitXY) image that covers the whole
 * design frame. The image is filled with either a background image (from the network or local) or
 * a background colour, and its click action defaults to opening the app.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class FullFrameParser extends BaseParser {

    public FullFrameParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData data) {
        // No null check is done here, because getParser creates this parser only after finding the
        // element.
        JSONObject ui = data.getElement(eId);
        MyImg img = new MyImg(context, provider, "fitXY");
        if ("image".equals(ui.getString("backgroundType"))) {
            String image = ui.getString("backgroundImage");
            if (image != null && !image.isEmpty()) {
                if (image.startsWith("http")) {
                    img.setHttpContent(eId, data);
                } else {
                    // The image is placed at 0,0 with the provider's frame size, which
                    // buildRemoteViews set from the view frame before any parser runs.
                    img.setContent(image, true, 0.0f, 0.0f, (float) provider.getWidth(), (float) provider.getHeight(), provider.getWidth(), provider.getHeight(), "full");
                }
            }
        } else {
            // Any backgroundType other than "image", including a missing one, is treated as a
            // colour background.
            String bgColor = ui.getString("backgroundColor");
            if (bgColor != null) {
                img.setContent(bgColor, true, 0.0f, 0.0f, (float) provider.getWidth(), (float) provider.getHeight(), provider.getWidth(), provider.getHeight(), "full");
            }
        }
        String url = ui.getString("click");
        // 没有处理逻辑的情况下，默认打开应用
        if (url == null || url.isEmpty()) {
            // The default is written into the element JSON itself, so setUrl below reads "app"
            // when no click is given.
            ui.put("click", "app");
        }
        img.setUrl(appWidgetId, ui);
        return img;
    }
}
