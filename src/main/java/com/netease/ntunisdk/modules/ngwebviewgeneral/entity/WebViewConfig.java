/*
 * Holds the settings for one web view. It adds four values of its own to the parent parameter set
 * and exposes several parent fields under other accessor names. New instances are marked as
 * floating views. setLoadingScale passes a scale on only after isNumeric accepts the string.
 * Parcelling has a fixed order: the parent's fields first, then h5Padding, animationPath,
 * loadingBackgroundPath and the independent flag, and the Parcel constructor, readFromParcel and
 * writeToParcel must all keep that order.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * WebView配置实体类
 */
public class WebViewConfig extends WebviewParams implements Parcelable {
    private static final String TAG = "UniSDK WebViewConfig";

    // H5端被字符串包裹的padding
    private String h5Padding;

    // 页面加载前动画地址
    private String animationPath;

    // 页面加载中-背景图
    private String loadingBackgroundPath;

    /**
     * Stored in a Parcel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
     * true.
     */
    private boolean isIndependentWebview = false; //是否为独立webview

    public WebViewConfig(){
        super();
        // Set after super() so it overrides whatever value the parent constructor leaves in
        // isFloatView.
        isFloatView = true;
    }

    public String getH5Padding() {
        return h5Padding;
    }

    public void setH5Padding(String h5Padding) {
        this.h5Padding = h5Padding;
    }

    /**
     * 设置页面初始显示缩放
     * @param loadingScale
     */
    public void setLoadingScale(String loadingScale) {
        // Null, empty or non-numeric input is logged and ignored, leaving the current scale
        // unchanged; for example "1.5" passes and reaches the parent as 1.5f, while "1." or "abc"
        // stops here.
        if(TextUtils.isEmpty(loadingScale) || !isNumeric(loadingScale)){
            NgWebviewLog.e(TAG, "setLoadingScale loadingScale is no numeric");
            return;
        }
        super.setLoadingScale(Float.parseFloat(loadingScale));
    }

    /**
     * Accepts an optional minus sign, one or more digits and an optional fraction with at least
     * one digit: "12" and "-0.5" match, while "+1", ".5", "1e3" and strings with spaces do not.
     */
    public static boolean isNumeric(String str){
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }


    public int getX() {
        return this.originX;
    }

    public void setX(int x) {
        this.originX = x;
    }

    public int getY() {
        return this.originY;
    }

    public void setY(int y) {
        this.originY = y;
    }

    public String getInterceptSchemes() {
        return this.intercept_schemes;
    }

    public void setInterceptSchemes(String interceptSchemes) {
        this.intercept_schemes = interceptSchemes;
    }

    public String getBackgroundColor() {
        return this.webviewBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.webviewBackgroundColor = backgroundColor;
    }

    public int getCloseBtnOriginWidth() {
        return closeBtnWidth;
    }

    public void setCloseBtnOriginWidth(int closeBtnOriginWidth) {
        this.closeBtnWidth = closeBtnOriginWidth;
    }

    public int getCloseBtnOriginHeight() {
        return closeBtnHeight;
    }

    public void setCloseBtnOriginHeight(int closeBtnOriginHeight) {
        this.closeBtnHeight = closeBtnOriginHeight;
    }

    /**
     * Reads and writes the parent's isFullScreenNoAdaptive field under this name.
     */
    public boolean isAdaptiveNotch() {
        return this.isFullScreenNoAdaptive;
    }

    public void setAdaptiveNotch(boolean isAdaptiveNotch) {
        this.isFullScreenNoAdaptive = isAdaptiveNotch;
    }

    public boolean isIndependentWebview() {
        return isIndependentWebview;
    }

    public void setIndependentWebview(boolean independentWebview) {
        isIndependentWebview = independentWebview;
    }

    public String getAnimationPath() {
        return animationPath;
    }

    public void setAnimationPath(String animationPath) {
        this.animationPath = animationPath;
    }

    public String getLoadingBackgroundPath() {
        return loadingBackgroundPath;
    }

    public void setLoadingBackgroundPath(String loadingBackgroundPath) {
        this.loadingBackgroundPath = loadingBackgroundPath;
    }

    @Override
    public String toString() {
        return "WebViewConfig{" +
                "h5Padding='" + h5Padding + '\'' +
                ", animationPath='" + animationPath + '\'' +
                ", loadingBackgroundPath='" + loadingBackgroundPath + '\'' +
                ", isIndependentWebview=" + isIndependentWebview +
                "} " + super.toString();
    }

    /**
     * Parent fields come off the Parcel first via super(in); the four reads below must follow the
     * order used in writeToParcel, or every later value is misread.
     */
    protected WebViewConfig(Parcel in) {
        super(in);
        h5Padding = in.readString();
        animationPath = in.readString();
        loadingBackgroundPath = in.readString();
        isIndependentWebview = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<WebViewConfig> CREATOR = new Creator<WebViewConfig>() {
        @Override
        public WebViewConfig createFromParcel(Parcel in) {
            return new WebViewConfig(in);
        }

        @Override
        public WebViewConfig[] newArray(int size) {
            return new WebViewConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so the Parcel constructor and readFromParcel can read them
        // back before this class's own values.
        super.writeToParcel(dest, flags);
        dest.writeString(this.h5Padding);
        dest.writeString(this.animationPath);
        dest.writeString(this.loadingBackgroundPath);
        dest.writeByte(this.isIndependentWebview? (byte) 1 :(byte) 0);
    }

    @Override
    public void readFromParcel(Parcel source) {
        // Reads parent fields first, then this class's four fields, in the same order writeToParcel emits them.
        super.readFromParcel(source);
        this.h5Padding = source.readString();
        this.animationPath = source.readString();
        this.loadingBackgroundPath = source.readString();
        this.isIndependentWebview = source.readByte() != 0;
    }
}
