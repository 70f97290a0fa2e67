/*
 * Builds a text view for one widget element, read as JSON from ViewData by eId. parse returns null
 * for hidden elements. Otherwise it maps fontWeight to a typeface flag and creates a MyText whose
 * layout depends on dataType and that flag. It then applies colour, content, clock format, size,
 * layout, alignment, line height, padding, letter spacing, line limit and URL in turn. The two
 * static maps are shared by all instances and filled once when the class loads.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.graphics.Paint;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyText;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class TextParser extends BaseParser {
    /**
     * Maps each weight name, in lowercase and capitalised form, to flag 1, which MyText renders as
     * bold; getTypeface turns any other name into 0.
     */
    protected static Map<String, Integer> typefaceMap = new HashMap<>();
    /**
     * Keys are "horizontal|vertical" strings; for example "right|center" gives Gravity.END |
     * Gravity.CENTER_VERTICAL. Exactly nine combinations are defined.
     */
    protected static Map<String, Integer> alignMap = new HashMap<>();

    static {
        typefaceMap.put("semibold", 1);
        typefaceMap.put("Semibold", 1);
        typefaceMap.put("bold", 1);
        typefaceMap.put("Bold", 1);
        typefaceMap.put("heavy", 1);
        typefaceMap.put("Heavy", 1);
        typefaceMap.put("black", 1);
        typefaceMap.put("Black", 1);

        alignMap.put("left|top", Gravity.START | Gravity.TOP);

        alignMap.put("left|bottom", Gravity.START | Gravity.BOTTOM);

        alignMap.put("left|center", Gravity.START | Gravity.CENTER_VERTICAL);

        alignMap.put("right|top", Gravity.END | Gravity.TOP);
        alignMap.put("right|bottom", Gravity.END | Gravity.BOTTOM);
        alignMap.put("right|center", Gravity.END | Gravity.CENTER_VERTICAL);

        alignMap.put("center|top", Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        alignMap.put("center|bottom", Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        alignMap.put("center|center", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public TextParser(Context context, int appWidgetId, String eId, float scale, Provider provider) {
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        JSONObject element = viewData.getElement(eId);

        // Boolean.TRUE.equals treats a missing or null "hide" as visible; a hidden element yields
        // null instead of a view.
        if (Boolean.TRUE.equals(element.getBoolean("hide"))) {
            return null;
        }

        // The typeface must be known before construction because MyText picks its clock layout
        // from it; it is also reused by setText.
        int typeface = getTypeface(element.getString("fontWeight"));

        String dataType = element.getString("dataType");
        // Only dataType "time-clock-digital" gets a clock layout; every other value gets the plain
        // text layout.
        MyText myText = new MyText(context, provider, dataType, typeface);

        Float opacity = element.getFloat("opacity");
        // A missing opacity defaults to fully opaque, 1.0.
        myText.setOpacity(opacity == null ? 1.0f : opacity);

        String textColor = element.getString("fontColor");
        if (textColor != null) {
            myText.setTextColor(textColor);
        }

        String content = element.getString("content");
        if (content != null) {
            myText.setText(content, typeface);
        }

        // Has an effect only for clock elements and must follow construction, which chose the
        // clock layout.
        setTextClock(context, myText, dataType, element);

        Integer fontSize = element.getInteger("fontSize");
        // The default of 12 matches the default in setPadding, so the size and the padding agree.
        // The same value later divides letter spacing in setKerning.
        fontSize = fontSize == null ? 12 : fontSize;
        myText.setTextSize(scale, fontSize);

        setLayout(myText, element);
        setAlign(myText, element);
        setLineHeight(myText, element);
        setPadding(myText, element);

        Float letterSpacing = element.getFloat("letterSpacing");
        if (letterSpacing != null) {
            // setKerning turns absolute spacing into ems by dividing by the font size; with scale
            // 1, spacing 1.2 and size 12 the view gets 0.1.
            myText.setKerning(scale, letterSpacing, fontSize);
        }

        Integer lineLimit = element.getInteger("lineLimit");
        if (lineLimit != null) {
            myText.setLineLimit(lineLimit);
        }

        myText.setUrl(appWidgetId, element);

        return myText;
    }

    @Override
    public void setXY(MyView myText, JSONObject element) {
        Float x = element.getFloat("x");
        Float y = element.getFloat("y");

        if (x != null && y != null) {
            // y is reduced by 2 before scaling, so y=10 is passed as 8. If either coordinate is
            // missing, the element is only logged and no position is set.
            myText.setXY(scale, x, y-2);
        } else {
            Log.e("[widget_sdk]", "X或Y为空:" + element.toJSONString());
        }
    }


    @Override
    public void setWidthHeight(MyView myText, JSONObject element) {
        Float width = element.getFloat("width");
        Float height = element.getFloat("height");
        String textAutoResize = element.getString("textAutoResize");

        // Width is applied unless the mode is "autoWidth". Height is applied only in "fixedSize"
        // mode, with 4 extra units, so height=20 becomes 24. Any other mode leaves the height
        // unset.
        if (width != null && !"autoWidth".equals(textAutoResize)) {
            myText.setW(scale, width);
        }
        if (height != null &&  "fixedSize".equals(textAutoResize)) {
            //固定大小的文本框，高度额外加4
            myText.setH(scale, height+4);
        }
    }

    /**
     * Sets the format only when dataFormat holds a "time-clock-digital" object with a non-null
     * format. The same string goes to the 12-hour slot when the system TIME_12_24 setting is "12",
     * and to the 24-hour slot otherwise, including when the setting is unset.
     */
    protected static void setTextClock(Context context, MyText myText, String dataType, JSONObject element) {
        if ("time-clock-digital".equals(dataType)) {
            JSONObject dataFormat = element.getJSONObject("dataFormat");
            if (dataFormat != null && dataFormat.containsKey("time-clock-digital")) {
                JSONObject timeClock = dataFormat.getJSONObject("time-clock-digital");
                String format = timeClock.getString("format");
                if (format != null) {
                    if ("12".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24))) {
                        myText.setFormat12Hour(format);
                    } else {
                        myText.setFormat24Hour(format);
                    }
                }
            }
        }
    }

    protected void setLineHeight(MyText myText, JSONObject element) {
        Float lineHeight = element.getFloat("lineHeight");
        if (lineHeight != null) {
            myText.setLineHeight(scale, lineHeight);
        }
    }

    /**
     * Measures the natural line span (descent minus ascent) with a Paint at the unscaled font
     * size. The line height is at least that span, and half the surplus, scaled by scale and
     * density and rounded, is added above and below. If the span were 14 with lineHeight 20, scale
     * 1 and density 2: (6×1×2×0.5+0.5)=6.5, giving 6 px on each side.
     */
    protected void setPadding(MyText myText, JSONObject element) {
        Integer fontSize = element.getInteger("fontSize");
        fontSize = fontSize == null ? 12 : fontSize;
        Paint paintCurrent = new Paint();
        paintCurrent.setTextSize(fontSize);
        Paint.FontMetrics fm = paintCurrent.getFontMetrics();
        float span = fm.descent - fm.ascent;
        float lineHeight = span;
        if (element.containsKey("lineHeight")) {
            lineHeight = Math.max(span, element.getInteger("lineHeight"));
        }
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) ((lineHeight - span) * scale * density * 0.5 + 0.5);
        myText.setPadding(0, padding, 0, padding);
    }

    protected void setAlign(MyText myText, JSONObject element) {
        String textAlignVertical = element.getString("textAlignVertical");
        // Missing or empty values default to top and left, so the default key is "left|top".
        textAlignVertical = (textAlignVertical == null || textAlignVertical.isEmpty()) ? "top" : textAlignVertical;
        String textAlignHorizontal = element.getString("textAlignHorizontal");
        textAlignHorizontal = (textAlignHorizontal == null || textAlignHorizontal.isEmpty()) ? "left" : textAlignHorizontal;
        int align = alignMap.get(textAlignHorizontal + "|" + textAlignVertical);
        myText.setAlign(align);
    }

    protected int getTypeface(String fontWeight) {
        // A null fontWeight finds no entry in the HashMap and yields 0, the regular weight.
        Integer weight = typefaceMap.get(fontWeight);
        if (weight == null) {
            return 0;
        }
        return weight;
    }

}
