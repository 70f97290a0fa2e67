/*
 * Connects a game's JSON extension calls to a notification kit that shows progress bars.
 * extendFunc parses each request and dispatches on methodId. initNotification stores a per-user
 * display config in configMap and sets up the modules once. updateNotification creates and
 * registers a unit per id on first sight and then writes the latest progress into it, which the
 * kit pulls through a listener. Pause, close and destroy act on units by id, and bar button
 * presses return to the game through NotificationOnClick, extendCallback and extendFuncCall.
 * initNotification must run for a user before that user's updates can show a bar.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.NotificationOnClickImp;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class SdkNotification extends SdkBase {
    /**
     * Set from the constructor and passed to both one-time initialisations in initNotification.
     */
    private Context mContext = null;
    private static final String VER = "1.5.0";
    private static final String CHANNEL = "notification";
    public static final String moduleName = CHANNEL;
    private static final String TAG = "SdkNotification";
    /**
     * Display settings keyed by the request's user, filled by initNotification and read when a
     * unit is first registered.
     */
    private HashMap<String,ConfigUnit> configMap = new HashMap<>();
    /**
     * Live units keyed by progress-bar id; pause and destroy remove entries, and a later update
     * with the same id builds a fresh unit.
     */
    private HashMap<String,NotificationUnit> unitMap = new HashMap<>();
    /**
     * Guards the module and kit initialisation so repeated initNotification calls run it once per
     * instance.
     */
    private boolean hasInit = false;

    @Override
    public String getChannel(){
        return CHANNEL;
    }

    public SdkNotification(Context context) {
        super(context);
        UniSdkUtils.d(TAG, "[SdkNotification # SdkNotification]");
        mContext = context;
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void login() {

    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "[SdkNotification # init]");
        // Reports completion straight away; the real setup is deferred to the initNotification
        // extension call.
        listener.finishInit(2);
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getLoginSession() {
        // Returns the stored SESSION property only after login, otherwise the literal "not_login".
        if(this.hasLogin())
            return this.getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public String getLoginUid() {
        // Returns an empty string when not logged in, otherwise the stored UIN property.
        if(!this.hasLogin())
            return "";
        else
            return this.getPropStr("UIN");
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    /**
     * Returns null and logs when the request's id is empty or has no registered unit, so callers
     * must null-check.
     */
    private NotificationUnit getNotificationUnit(JSONObject json){
        String id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            UniSdkUtils.e(TAG, "id is empty");
            return null;
        }else if(!unitMap.containsKey(id)){
            UniSdkUtils.e(TAG, "[SdkNotification # getNotificationUnit], Progress bar does not exist, id:" + id);
            return null;
        }else
            return unitMap.get(id);
    }

    /**
     * Only unregisters the kit listener; the unit stays in unitMap and can still be updated or
     * destroyed.
     */
    private void closeNotification(JSONObject json){
        NotificationUnit unit = getNotificationUnit(json);
        if(unit != null) {
            NotificationKitManager.getInstance().unregisterNotificationBarListener(unit.config);
        }
    }

    @Override
    public void extendFunc(String param) {
        super.extendFunc(param);
        UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], extendFunc json:"+param);
        String methodId = "";
        try {
            // Malformed JSON throws here and lands in the catch at the end, so the game gets no
            // reply.
            JSONObject paramJson = new JSONObject(param);
            methodId = paramJson.optString("methodId");
            String user = paramJson.optString("user");
            // Only this method name is matched case-insensitively; the others must match exactly.
            if ("initNotification".equalsIgnoreCase(methodId)) {
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call initNotification");
                if(TextUtils.isEmpty(methodId)) {
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], methodId is empty");
                }else if(TextUtils.isEmpty(user)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], user is empty");
                }else {
                    if(!hasInit) {
                        hasInit = true;
                        ModulesManager.getInst().init(mContext);
                        NotificationKitManager.getInstance().initNotification(mContext);
                    }else
                        UniSdkUtils.i(TAG, "[SdkNotification # init], Notification has init");

                    boolean withButton = paramJson.optBoolean("withButton", false);

                    // The first initNotification for a user wins; repeating it with new titles or
                    // intervals leaves the stored config unchanged.
                    if (!configMap.containsKey(user)) {
                        int speedMode = paramJson.optInt("speedMode", 1);
                        // Defaults to 500, and the next line raises anything lower to 500, e.g.
                        // 200 becomes 500 while 800 stays 800.
                        long freshInterval = paramJson.optInt("freshInterval", 500);
                        freshInterval = freshInterval < 500 ? 500 : freshInterval;
                        ConfigUnit unit = new ConfigUnit(speedMode, freshInterval, withButton);

                        unit.progressTitle = paramJson.optString("progressTitle", "");
                        unit.closeTitle = paramJson.optString("closeTitle", "");
                        unit.finishTitle = paramJson.optString("finishTitle", "");
                        unit.pauseTitle = paramJson.optString("pauseTitle", "");

                        unit.progressContentText = paramJson.optString("progressContentText", "");
                        unit.pauseContentText = paramJson.optString("pauseContentText", "");
                        unit.closeContentText = paramJson.optString("closeContentText", "");
                        unit.finishContentText = paramJson.optString("finishContentText", "");

                        configMap.put(user, unit);
                    }
                }
            }else if("updateNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call updateNotification");
                NotificationUnit unit;
                if(TextUtils.isEmpty(methodId)) {
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], methodId is empty");
                }else if(TextUtils.isEmpty(user)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], user is empty");
                }else {
                    String id = paramJson.optString("id");
                    if (TextUtils.isEmpty(id)) {
                        UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], id is empty");
                        // An empty id ends the whole call before any progress data is written.
                        return;
                    }else if (!unitMap.containsKey(id)) {
                        unit = new NotificationUnit(id);
                        // The anonymous listener can only capture a final local, and unit is
                        // reassigned on the other branch.
                        final NotificationUnit Gunit = unit;
                        NotificationListener listener = new NotificationListener() {
                            @Override
                            public void onSendData(JSONObject jsonObject) {
                                // Data pushed from the kit is ignored; progress only flows from
                                // the game to the kit.
                                return;
                            }

                            @Override
                            public JSONObject onReceiveData() {
                                // The kit may call this on its own thread and reads the result
                                // after returning, so it gets a copy taken under the unit's monitor.
                                synchronized (Gunit) {
                                    try {
                                        return new JSONObject(Gunit.receiveDataJson.toString());
                                    } catch (Exception e) {
                                        return null;
                                    }
                                }
                            }
                        };

                        // The click handler carries methodId "updateNotification", so button
                        // callbacks reach the game under that method name.
                        NotificationOnClick click = new NotificationOnClick(methodId, user, id);
                        // Without a prior initNotification for this user no bar is registered and
                        // the unit is never stored, so its data below is discarded after this
                        // call.
                        if (configMap.containsKey(user)) {
                            ConfigUnit configUnit = configMap.get(user);
                            unit.config = new NotificationConfig(configUnit.speedMode, configUnit.freshInterval, id);
                            unit.config.setProgressTitle(configUnit.progressTitle);
                            unit.config.setPauseTitle(configUnit.pauseTitle);
                            unit.config.setCloseTitle(configUnit.closeTitle);
                            unit.config.setFinishTitle(configUnit.finishTitle);

                            unit.config.setProgressContentText(configUnit.progressContentText);
                            unit.config.setPauseContentText(configUnit.pauseContentText);
                            unit.config.setCloseContentText(configUnit.closeContentText);
                            unit.config.setFinishContentText(configUnit.finishContentText);

                            // Only configs built with withButton true pass the click handler, so
                            // only those bars can report continue or pause.
                            if (configUnit.withButton) {
                                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], registerNotificationBarListener withButton");
                                NotificationKitManager.getInstance().registerNotificationBarListener(unit.config, listener, click);
                            } else {
                                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], registerNotificationBarListener");
                                NotificationKitManager.getInstance().registerNotificationBarListener(unit.config, listener);
                            }
                            // Stored only after a successful registration, which keeps unitMap to
                            // ids that have a live kit listener.
                            unitMap.put(id, unit);
                        } else
                            UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], The user does not exist. Please call initNotification use the user.");
                    } else
                        unit = unitMap.get(id);


                    // Defaults to 0; a code of 1 closes the bar after the data is written, and the
                    // close looks the id up in unitMap again.
                    int code = paramJson.optInt("code", 0);
                    // Locks the same object the listener copies under, so the kit never reads a
                    // half-updated set of the four fields.
                    synchronized (unit) {
                        // Missing bytes or size become -1 and a missing speed becomes "-1B".
                        unit.receiveDataJson.put("bytes", paramJson.optLong("bytes", -1));
                        unit.receiveDataJson.put("size", paramJson.optLong("size", -1));
                        unit.receiveDataJson.put("code", code);
                        unit.receiveDataJson.put("user_speed", paramJson.optString("user_speed", "-1B"));
                    }

                    if (1 == code) {
                        closeNotification(paramJson);
                    }
                }
            }else if("pauseNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call pauseNotification");
                String id = paramJson.optString("id");
                if(TextUtils.isEmpty(id)) {
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], id is empty");
                }else if(!unitMap.containsKey(id)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], Progress bar does not exist, id:" + id);
                }else {
                    NotificationUnit unit = unitMap.get(id);
                    synchronized (unit) {
                        // Marks the unit with code 3 for the kit's next read, then drops it from
                        // the map without unregistering its listener.
                        unit.receiveDataJson.put("code", 3);
                        unit.receiveDataJson.put("user_speed", paramJson.optString("user_speed", "-1B"));
                    }
                    unitMap.remove(id);
                }
            }else if("closeNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call closeNotification");
                closeNotification(paramJson);
            }else if("getBackgroudAliveNotificationId".equals(methodId)){
                // Reports whether the background keep-alive SDK is on the classpath
                try{
                    // Throws ClassNotFoundException when the class is absent, which the catch
                    // below turns into a false reply with an empty id.
                    Class.forName("com.netease.ntunisdk.kas.DaemonUtil");
                    try{
                        JSONObject json = new JSONObject();
                        json.put("methodId", methodId);
                        json.put("user", user);
                        json.put("isBackgroudAliveSDKExist", true);
                        json.put("id", "DaemonUtil");
                        extendFuncCall(json.toString());
                    }catch (Exception e) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG, "[SdkNotification # extendCallback], Exception1 : " + e.toString());
                    }
                }catch (Exception e) {
                    try{
                        JSONObject json = new JSONObject();
                        json.put("methodId", methodId);
                        json.put("user", user);
                        json.put("isBackgroudAliveSDKExist", false);
                        json.put("id", "");
                        extendFuncCall(json.toString());
                    }catch (Exception ex) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG, "[SdkNotification # extendCallback], Exception2 : " + ex.toString());
                    }
                    NotificationLogger.d("[SdkNotification # extendCallback], Exception3 : " + e.toString());
                }
            }else if("destroyNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call destroyNotification");
                // An unknown or empty id skips the kit call, yet the remove below still runs and
                // is harmless then.
                NotificationUnit unit = getNotificationUnit(paramJson);
                if(unit != null) {
                    NotificationKitManager.getInstance().destroyNotification(unit.config.getListenerName());
                }
                String id = paramJson.optString("id");
                unitMap.remove(id);
            }
        }catch (Exception e) {
            UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], extendFunc, Exception:"+e.toString());
        }
    }

    /**
     * Sends a four-key JSON reply to the game; serialisation failures are logged rather than
     * thrown.
     */
    public void extendCallback(String methodId, String user, String id, String action) {
        try{
            JSONObject json = new JSONObject();
            json.put("methodId", methodId);
            json.put("user", user);
            json.put("id", id);
            json.put("action", action);
            extendFuncCall(json.toString());
        }catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "[SdkNotification # extendCallback], Exception : " + e.toString());
        }
    }

    /**
     * Holds the ids of one bar so the kit's button presses can be reported back for that user and
     * id.
     */
    class NotificationOnClick implements NotificationOnClickImp {
        public String methodId;
        public String user;
        public String id;

        NotificationOnClick(String methodId, String user, String id) {
            this.methodId = methodId;
            this.user = user;
            this.id = id;
        }

        @Override
        public void continueDonwload(){
            // Reports the action "continue" to the game for this bar.
            extendCallback(methodId, user, id, "continue");
        }

        @Override
        public void pauseDownload(){
            // Reports the action "pause" to the game for this bar.
            extendCallback(methodId, user, id, "pause");
        }
    }
}
