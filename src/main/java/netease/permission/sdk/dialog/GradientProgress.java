/*
 * Draws a horizontal progress bar as a thick round-capped line: a solid background track with a
 * two-color gradient segment over it, whose length follows a stored progress value. Colors come
 * from XML attributes in the constructor or from setColors, and the value from setProgressValue;
 * onDraw reads all three on each pass. onMeasure sizes the view from the measure specs, and onDraw
 * scales its end inset from a 300 by 30 reference size.
 */
package netease.permission.sdk.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import netease.permission.sdk.R;
import netease.permission.sdk.utils.LayoutDirectionUtils;
import netease.permission.sdk.utils.LogUtils;

public class GradientProgress extends View {

    /**
     * Index 0 is the gradient's start color and index 1 its end color; the array is reused, with
     * its contents replaced in place.
     */
    private final int[] gradientColors = new int[]{Color.RED, Color.MAGENTA,};

    private int backgroundColor = Color.BLACK;

    private final Paint paint;

    // Progress value, capped at 100.
    private int progress;

    public GradientProgress(Context context) {
        this(context, null);
    }

    public GradientProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientProgress, defStyleAttr, 0);
        // Only attributes actually set in XML or the style are listed, so any attribute left out
        // keeps its field initializer.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.GradientProgress_startColor) {
                gradientColors[0] = a.getColor(attr, Color.RED);
            } else if (attr == R.styleable.GradientProgress_endColor) {
                gradientColors[1] = a.getColor(attr, Color.MAGENTA);
            } else if (attr == R.styleable.GradientProgress_backgroundColor) {
                backgroundColor = a.getColor(attr, Color.BLACK);
            }
        }
        // Returns the shared TypedArray for reuse; it must not be read after this.
        a.recycle();

        paint = new Paint();
        progress = 0;
    }

    /**
     * 更新进度条渐变色与背景色.
     */
    public void setColors(int colorStart, int colorEnd, int backColor) {
        // New colors are read on the next onDraw.
        gradientColors[0] = colorStart;
        gradientColors[1] = colorEnd;
        backgroundColor = backColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int viewWidth = 300;
        int viewHeight = 30;
        float ratioX = (float) w / viewWidth;
        float ratioY = (float) h / viewHeight;
        float ratio = Math.min(ratioX, ratioY);

        // Example: a 600 by 60 view gives ratio 2, offsetXHead 10 and availableSpace 600 - 20 -
        // 120 = 460, so the track runs from x = 70 to x = 530.
        float offsetXHead = 5.0f * ratio;
        float middleY = h / 2.0f;
        float availableSpace = w - 2 * offsetXHead - 2 * h;

        // init ui state.
        paint.setAntiAlias(true);
        // The stroke is as thick as the view, and round caps reach h / 2 past each end point,
        // inside the h inset.
        paint.setStrokeWidth(h);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(Color.TRANSPARENT);

        float progressRatio = (float) progress / 100;
        if (progressRatio > 1.0f) {
            progressRatio = 1.0f;
        }

        paint.setShader(null);
        paint.setColor(backgroundColor);
        float progressX0 = offsetXHead + h;
        float progressX1 = offsetXHead + h + availableSpace;
        // draw background.
        canvas.drawLine(progressX0, middleY, progressX1, middleY, paint);

        // setup progress shader
        progressX0 = offsetXHead + h;
        // With progress 50 in the example above, the segment ends at 70 + 230 = 300.
        progressX1 = offsetXHead + h + (availableSpace * progressRatio);
        // Mirroring both ends makes the bar grow from the right; x0 stays the start color's end.
        if (LayoutDirectionUtils.isRtl(getContext())) {
            progressX0 = w - progressX0;
            progressX1 = w - progressX1;
        }

        // Null positions spread the two colors evenly; CLAMP gives the round caps the edge colors.
        LinearGradient lg = new LinearGradient(progressX0, 0, progressX1, 0, gradientColors, null, Shader.TileMode.CLAMP);
        LogUtils.debug("GradientProgress onDraw: x0=" + progressX0 + " x1=" + progressX1);
        paint.setShader(lg);
        // Restores full opacity after setColor(backgroundColor) may have lowered the alpha, which
        // would also fade the shader.
        paint.setAlpha(255);
        // draw progress only when it is not zero.
        if (progress != 0) {
            canvas.drawLine(progressX0, middleY, progressX1, middleY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int w;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the width is only the horizontal padding, ignoring widthSize.
                w = getPaddingLeft() + getPaddingRight();
                break;
            case MeasureSpec.EXACTLY:
                w = widthSize;
                break;
            default:
                w = 0;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int h;
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Keeps a 10:1 ratio, for example 60 for a width of 600.
                h = w / 10;
                break;
            case MeasureSpec.EXACTLY:
                h = heightSize;
                break;
            default:
                h = 0;
                break;
        }

        LogUtils.debug("customView log: w=" + w + " h=" + h);
        setMeasuredDimension(w, h);
    }

    /**
     * 更新进度条长度.
     */
    public void setProgressValue(int newValue) {
        // Values above 100 become 100; smaller values, including negatives, are stored as given.
        if (newValue > 100) {
            newValue = 100;
        }
        progress = newValue;

        LogUtils.debug("customView log: progressValue=" + progress);
    }
}
