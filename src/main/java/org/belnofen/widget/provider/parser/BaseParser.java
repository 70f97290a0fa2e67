/*
 * Base of the element parsers. getParser looks an element up by eId in ViewData and picks a
 * subclass by its type and, for text and image, by whether it has an animation. parse, overridden
 * by each subclass, turns the element into a MyView. The shared setLayout, setXY and
 * setWidthHeight helpers apply the element's position and size, passing the build scale along to
 * the view. Each parser instance serves one element of one widget id.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class BaseParser {
    protected Provider provider;
    protected Context context;
    protected float scale;
    protected int appWidgetId;
    protected String eId;

    public BaseParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        this.context = context;
        this.eId = eId;
        this.appWidgetId = appWidgetId;
        this.scale = scale;
        this.provider = provider;
    }

    /**
     * Only the first animation's type is checked, and any non-null type sends text and image
     * elements to TextAnimParser and ImageAnimParser. Other types with animations fall through to
     * the plain switch; for example, type gif with animations still gives ImageAnimFrameParser.
     * The result is null for an unknown eId, a missing type or an unlisted type, and addLayout
     * then skips the element and its children.
     */
    public static BaseParser getParser(Context context, int appWidgetId, String eId, ViewData data, float scale, Provider provider) {
        JSONObject element = data.getElement(eId);
        // 非法数据
        if (element == null) {
            return null;
        }
        String type = element.getString("type");
        if (type == null) {
            return null;
        }
        JSONArray animations = element.getJSONArray("animations");
        String animationType = null;
        if (animations != null && animations.size() > 0) {
            JSONObject animation = animations.getJSONObject(0);
            animationType = animation.getString("type");
        }
        if (animationType != null) {
            switch (type) {
                case "text":
                    return new TextAnimParser(context, appWidgetId, eId, scale, provider);
                case "image":
                    return new ImageAnimParser(context, appWidgetId, eId, scale, provider);
            }
        }
        switch (type) {
            case "fullFrame":
                return new FullFrameParser(context, appWidgetId, eId, scale, provider);
            case "gif":
                return new ImageAnimFrameParser(context, appWidgetId, eId, scale, provider);
            case "image":
                return new ImageParser(context, appWidgetId, eId, scale, provider);
            case "text":
                return new TextParser(context, appWidgetId, eId, scale, provider);
            case "group":
                return new GroupParser(context, appWidgetId, eId, scale, provider);
            default:
                return null;
        }
    }

    /**
     * 设置view位置和大小
     */
    public void setLayout(MyView view, JSONObject widgetView) {
        // 仅支持版本12之后的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Below Android 12, position and size are not set, and the view keeps its layout
            // defaults.
            setXY(view, widgetView);
            setWidthHeight(view, widgetView);
        }
    }

    public void setXY(MyView view, JSONObject widgetView) {
        Float x = widgetView.getFloat("x");
        Float y = widgetView.getFloat("y");
        // Position is applied only when both coordinates are present; a lone x or y is logged and
        // ignored.
        if (x != null && y != null) {
            view.setXY(scale, x, y);
        } else {
            Log.e("[widget_sdk]", "X或Y为空:" + widgetView.toJSONString());
        }
    }

    public void setWidthHeight(MyView view, JSONObject widgetView) {
        Float w = widgetView.getFloat("width");
        Float h = widgetView.getFloat("height");
        // A lone width or lone height is still applied through setW or setH; only when both are
        // missing is nothing set.
        if (w != null && h != null) {
            view.setWH(scale, w, h);
        } else if (w != null) {
            view.setW(scale, w);
        } else if (h != null) {
            view.setH(scale, h);
        } else {
            Log.i("[widget_sdk]", "宽度和高度为空:" + widgetView.toJSONString());
        }
    }

    /**
     * The base returns null, which addLayout treats like a hidden element: nothing is added and
     * children are skipped.
     */
    public MyView parse(Context context, ViewData data) {
        return null;
    }
}
