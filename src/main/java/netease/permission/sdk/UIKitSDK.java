/*
 * Holds process-wide SDK settings behind a lazily created singleton. A stored Context is used to
 * load a skin package through SkinManager and to persist string and boolean settings through
 * SPUtils, alongside an in-memory RTL flag. getInstance must run before init, setAppIcon or
 * updateConfig, since those use the context captured on the first call.
 */
package netease.permission.sdk;

import android.content.Context;

import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LogUtils;
import netease.permission.sdk.utils.SPUtils;

public class UIKitSDK{
    private boolean rtl;
    private Context context;
    private static UIKitSDK instance;
    private UIKitSDK(Context context){
        this.context=context;
    }
    /**
     * Only the context passed on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static UIKitSDK getInstance(Context context){
        if(instance==null){
            synchronized (UIKitSDK.class){
                if(instance==null){
                    instance=new UIKitSDK(context);
                }
            }
        }
        return instance;
    }
    public static String getVersion(){
        return "1.4.0";
    }
    /**
     * Turns both debug mode and logging on or off together.
     */
    public static void setDebugMode(boolean isDebug){
        LogUtils.setDebugMode(isDebug);
        LogUtils.setLogEnabled(isDebug);
    }
    /**
     * Only stores the flag in memory, so it is not persisted and resets with the process.
     */
    public void enableRTL(boolean enabled){
        rtl =enabled;
    }
    public void init(String apk){
        SkinManager.getInstance().loadSkinPackage(context,apk);
    }
    /**
     * Loads the skin the same way as init(apk), then stores the three identifiers under the keys
     * gameId, appChannel and loginChannel.
     */
    public void init(String apk,String gameId,String appChannel,String loginChannel){
        SkinManager.getInstance().loadSkinPackage(context,apk);
        SPUtils.putString(context,"gameId",gameId);
        SPUtils.putString(context,"appChannel",appChannel);
        SPUtils.putString(context,"loginChannel",loginChannel);
    }
    public boolean isEnableRTL(){
        return rtl;
    }
    public void setAPPIconType(int type){
        SkinManager.getInstance().setIconType(type);
    }
    public void setAppIcon(String icon){
       SkinManager.getInstance().initAppIcon(context,icon);
    }
    /**
     * Derives and persists two booleans. If twoBtn or protectEye equals 1, the defaults are
     * firstTwoBtn false and shouldRetry true; otherwise the reverse. Any string other than "1" or
     * "0", null included, keeps the default. Example: twoBtn 0, protectEye 0, firstTwoBtn "0" and
     * shouldRetry null store firstTwoBtn false and shouldRetry false.
     */
    public void updateConfig(int twoBtn, int protectEye, String firstTwoBtn, String shouldRetry){
        boolean defaultFirstTwoBtn;
        boolean defaultShouldRetry;
        if(twoBtn==1||protectEye==1){
            defaultFirstTwoBtn=false;
            defaultShouldRetry=true;
        }else{
            defaultFirstTwoBtn=true;
            defaultShouldRetry=false;
        }
        // explicit "1"/"0" values override the defaults derived from the int flags
        if("1".equals(firstTwoBtn)){
            defaultFirstTwoBtn=true;
        }else if("0".equals(firstTwoBtn)){
            defaultFirstTwoBtn=false;
        }
        if("1".equals(shouldRetry)){
            defaultShouldRetry=true;
        }else if("0".equals(shouldRetry)){
            defaultShouldRetry=false;
        }
        SPUtils.putBoolean(context,"firstTwoBtn", defaultFirstTwoBtn);
        SPUtils.putBoolean(context,"shouldRetry", defaultShouldRetry);
    }
}
