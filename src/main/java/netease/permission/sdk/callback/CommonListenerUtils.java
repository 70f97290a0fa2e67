/*
 * Keeps one process-wide PermissionListener2 and one CommonListener in static fields and forwards
 * SDK events to them. need, onPermissionDenied and onNeverAskAgain go to the permission listener,
 * and onException goes to the common listener. While a listener is unset or released, its events
 * are silently dropped. Setting a listener replaces the previous one for every caller.
 */
package netease.permission.sdk.callback;

public class CommonListenerUtils {
    private static CommonListenerUtils instance = new CommonListenerUtils();
    private static CommonListener commonListener = null;
    /**
     * Static, so one registration covers the whole process; getInstance only gives access to the
     * methods.
     */
    private static PermissionListener2 permissionListener = null;

    private CommonListenerUtils(){

    }

    public static CommonListenerUtils getInstance(){
        return instance;
    }

    public void need(String info){
        if(permissionListener!=null){
            permissionListener.onPermissionNeeded(info);
        }
    }

    public void onNeverAskAgain(String per){
        if(permissionListener!=null){
            permissionListener.onNeverAskAgain(per);
        }
    }

    public void onPermissionDenied(String per){
        if(permissionListener!=null){
            permissionListener.onPermissionDenied(per);
        }
    }

    public void onException(int errCode, String type, String msg){
        if(commonListener!=null){
            commonListener.onException(errCode,type,msg);
        }
    }

    public void setPermissionListener(PermissionListener2 callback){
        permissionListener = callback;
    }

    public void setCommonListener(CommonListener callback){
        commonListener = callback;
    }

    public void releasePermissionListener(){
        permissionListener = null;
    }

    public void releaseCommonListener(){
        commonListener = null;
    }
}
