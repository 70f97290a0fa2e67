/*
 * Builds a group element's box. It reads the element by id from the view data and skips hidden
 * ones. It then sets placement, opacity, an optional fill colour and a click target on one MyImg
 * stretched to its bounds.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * A group is a box: placed and sized like an image, filled with its backgroundColor when it has one. Its children
 * are laid out by the provider after it.
 */
public class GroupParser extends BaseParser {

    public GroupParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData data) {
        JSONObject widgetView = data.getElement(eId);
        // A hidden group yields no view at all.
        if (widgetView.getBooleanValue("hide")) {
            return null;
        }
        MyImg box = new MyImg(context, provider, MyImg.FIT_XY);
        setLayout(box, widgetView);
        Float opacity = widgetView.getFloat("opacity");
        // A missing opacity means fully opaque.
        box.setOpacity(opacity == null ? 1.0f : opacity);
        String bgColor = widgetView.getString("backgroundColor");
        Float width = widgetView.getFloat("width");
        Float height = widgetView.getFloat("height");
        // The fill is drawn only when colour, width and height are all present. A box missing any
        // of them is still placed and can still take clicks, but it stays unfilled.
        if (bgColor != null && width != null && height != null) {
            box.setContent(bgColor, false, widgetView.getFloat("x"), widgetView.getFloat("y"), width, height, provider.getWidth(), provider.getHeight(), MyImg.FIT_XY);
        }
        // A click is wired only when the element has a "click" and the game registered a click
        // class.
        box.setUrl(appWidgetId, widgetView);
        return box;
    }
}
