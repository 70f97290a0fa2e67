/*
 * Parses animated text elements into MyTextAnim views. Colour, content, clock, size, layout,
 * alignment, line height, padding, letter spacing and line limit are applied through helpers
 * inherited from TextParser, and the animation comes from AnimInfo.getAnim.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyTextAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class TextAnimParser extends TextParser {

    public TextAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData data) {
        JSONObject widgetView = data.getElement(eId);
        if (widgetView.getBooleanValue("hide")) {
            return null;
        }
        AnimInfo animInfo = AnimInfo.getAnim(provider, widgetView);
        String dataType = widgetView.getString("dataType");
        // The style derived from fontWeight goes both to the constructor and to setText, so the
        // content is set with the same weight.
        int style = getTypeface(widgetView.getString("fontWeight"));
        MyTextAnim text = new MyTextAnim(context, provider, dataType, style, animInfo);
        Float opacity = widgetView.getFloat("opacity");
        text.setOpacity(opacity == null ? 1.0f : opacity);
        // 设置颜色
        String fontColor = widgetView.getString("fontColor");
        // Colour and content are each optional; when absent, the view keeps what MyTextAnim sets
        // by default.
        if (fontColor != null) {
            text.setTextColor(fontColor);
        }
        // 设置文本内容
        String content = widgetView.getString("content");
        if (content != null) {
            text.setText(content, style);
        }
        // 是否为时钟
        setTextClock(context, text, dataType, widgetView);
        // 设置字号
        Integer fontSize = widgetView.getInteger("fontSize");
        // Font size defaults to 12 when absent, and the same effective value is later passed to
        // setKerning, so letter spacing is computed against it.
        if (fontSize == null) {
            fontSize = 12;
        }
        text.setTextSize(scale, fontSize);
        setLayout(text, widgetView);
        // 设置对齐方式
        setAlign(text, widgetView);
        // 设置行间距
        setLineHeight(text, widgetView);
        // 设置内边距
        setPadding(text, widgetView);
        // 字间距
        Float letterSpacing = widgetView.getFloat("letterSpacing");
        // Letter spacing is applied only when the element gives it, and it is scaled together with
        // the font size.
        if (letterSpacing != null) {
            text.setKerning(scale, letterSpacing, fontSize);
        }
        // 行数限制
        Integer lineLimit = widgetView.getInteger("lineLimit");
        if (lineLimit != null) {
            text.setLineLimit(lineLimit);
        }
        // The click action is attached last, after all styling, from the element's own JSON.
        text.setUrl(appWidgetId, widgetView);
        return text;
    }
}
