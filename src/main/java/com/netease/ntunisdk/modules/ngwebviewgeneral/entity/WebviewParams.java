/*
 * Holds every setting of one web view, with Lombok getters and setters. It copies them through a
 * Parcel as one int array, one String array, one boolean array, a float and the language
 * parcelable. writeToParcel and readParams must list the fields at the same indexes in the same
 * order; a field added to one side only shifts every later value or reads past the array.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

/**
 * The web view's settings as the game gives them and as NgWebView derives them on open. It
 * travels to NgWebviewActivity as the "webviewParams" extra, so every field is written to and read
 * from the Parcel in one order.
 */
@Getter
@Setter
public class WebviewParams implements Parcelable {
    /**
     * These come first in their arrays: originX through closeBtnHeight are ints 0 to 3, the two
     * strings are strings 0 and 1, and the two flags are booleans 0 and 1.
     */
    protected int originX, originY, closeBtnWidth, closeBtnHeight;
    protected String webviewBackgroundColor, intercept_schemes;
    protected boolean isFullScreenNoAdaptive;
    protected boolean isFloatView;

    private String url, additionalUserAgent, customJS, floating, webviewCtx, scriptVersion, languageCode,
            permissionTips, permissionTipsOfRefuse;
    /**
     * loadingScale travels outside the arrays, as the single float written after the booleans.
     */
    private float loadingScale;
    private int width, height, orientation, closeBtnOriginX, closeBtnOriginY, navigationBarLayoutOption,
            cutoutWidth, cutoutHeight;
    /**
     * flushCookie starts true and the rest start false. Together with the two protected flags and
     * singleProcess, these make the 24 booleans b[0] to b[23] in the Parcel.
     */
    private boolean showGifLoading, fullScreen, navigationBarVisible, hasSetNavigationBarVisible, enableRtl,
            callBackWhenClickWebview, adsorbable, showFullScreenBtn, draggable, closeButtonVisible,
            closeHorAndVerAdaptable, showCamera, deleteCamera, flushCookie = true, hasCutout, supportBackKey, survey,
            gmbridge, muMuMulator, commonMulator, singleInstance;
    /** Pages run in the game's process unless the game asks for the separate web view process. */
    private boolean singleProcess = true;
    /**
     * May be null; writeParcelable and readParcelable carry null as null.
     */
    private I18nInfo gmbridgeLauangeInfo;

    public WebviewParams() {
    }

    /**
     * Records that the game chose a value, so readers can tell an explicit false from the default;
     * Lombok does not generate a setter where one is already written.
     */
    public void setNavigationBarVisible(boolean navigationBarVisible) {
        this.navigationBarVisible = navigationBarVisible;
        this.hasSetNavigationBarVisible = true;
    }

    /**
     * Used by CREATOR. Field initialisers run first, then readParams overwrites every field,
     * flushCookie and singleProcess included.
     */
    protected WebviewParams(Parcel in) {
        readParams(in);
    }

    private void readParams(Parcel in) {
        int[] ints = in.createIntArray();
        originX = ints[0]; originY = ints[1]; closeBtnWidth = ints[2]; closeBtnHeight = ints[3]; width = ints[4];
        height = ints[5]; orientation = ints[6]; closeBtnOriginX = ints[7]; closeBtnOriginY = ints[8];
        navigationBarLayoutOption = ints[9]; cutoutWidth = ints[10]; cutoutHeight = ints[11];
        String[] strs = in.createStringArray();
        webviewBackgroundColor = strs[0]; intercept_schemes = strs[1]; url = strs[2]; additionalUserAgent = strs[3];
        customJS = strs[4]; floating = strs[5]; webviewCtx = strs[6]; scriptVersion = strs[7]; languageCode = strs[8];
        permissionTips = strs[9]; permissionTipsOfRefuse = strs[10];
        // Index k here must be entry k of the boolean array in writeToParcel; e.g. singleProcess
        // is last, at 23, on both sides.
        boolean[] b = in.createBooleanArray();
        isFullScreenNoAdaptive = b[0]; isFloatView = b[1]; showGifLoading = b[2]; fullScreen = b[3];
        navigationBarVisible = b[4]; hasSetNavigationBarVisible = b[5]; enableRtl = b[6];
        callBackWhenClickWebview = b[7]; adsorbable = b[8]; showFullScreenBtn = b[9]; draggable = b[10];
        closeButtonVisible = b[11]; closeHorAndVerAdaptable = b[12]; showCamera = b[13]; deleteCamera = b[14];
        flushCookie = b[15]; hasCutout = b[16]; supportBackKey = b[17]; survey = b[18]; gmbridge = b[19];
        muMuMulator = b[20]; commonMulator = b[21]; singleInstance = b[22]; singleProcess = b[23];
        // Read after the three arrays because it was written after them; Parcel reads are
        // positional.
        loadingScale = in.readFloat();
        // The I18nInfo class loader is passed so the nested Parcelable's class can be found when
        // the Parcel is read.
        gmbridgeLauangeInfo = in.readParcelable(I18nInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[]{originX, originY, closeBtnWidth, closeBtnHeight, width, height, orientation,
                closeBtnOriginX, closeBtnOriginY, navigationBarLayoutOption, cutoutWidth, cutoutHeight});
        dest.writeStringArray(new String[]{webviewBackgroundColor, intercept_schemes, url, additionalUserAgent,
                customJS, floating, webviewCtx, scriptVersion, languageCode, permissionTips, permissionTipsOfRefuse});
        dest.writeBooleanArray(new boolean[]{isFullScreenNoAdaptive, isFloatView, showGifLoading, fullScreen,
                navigationBarVisible, hasSetNavigationBarVisible, enableRtl, callBackWhenClickWebview, adsorbable,
                showFullScreenBtn, draggable, closeButtonVisible, closeHorAndVerAdaptable, showCamera, deleteCamera,
                flushCookie, hasCutout, supportBackKey, survey, gmbridge, muMuMulator, commonMulator, singleInstance,
                singleProcess});
        dest.writeFloat(loadingScale);
        dest.writeParcelable(gmbridgeLauangeInfo, flags);
    }

    public void readFromParcel(Parcel source) {
        readParams(source);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried.
        return 0;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields.
        return "WebviewParams{url='" + url + "', isFloatView=" + isFloatView + ", fullScreen=" + fullScreen
                + ", x=" + originX + ", y=" + originY + ", width=" + width + ", height=" + height
                + ", orientation=" + orientation + ", closeButtonVisible=" + closeButtonVisible
                + ", backgroundColor='" + webviewBackgroundColor + "', singleProcess=" + singleProcess
                + ", additionalUserAgent='" + additionalUserAgent + "'}";
    }

    /**
     * The Parcelable contract looks up this static CREATOR to rebuild the object from the
     * "webviewParams" extra.
     */
    public static final Creator<WebviewParams> CREATOR = new Creator<WebviewParams>() {
        @Override
        public WebviewParams createFromParcel(Parcel in) {
            return new WebviewParams(in);
        }

        @Override
        public WebviewParams[] newArray(int size) {
            return new WebviewParams[size];
        }
    };
}
