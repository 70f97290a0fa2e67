/*
 * Keeps SDK-wide state in one lazily created singleton: the activity, app id, key and config from
 * init, the current scene code, the API login flag and the data for one login attempt. Enter
 * methods and startLogin set the scene, and the query methods read it to pick behaviour, such as
 * deferring callbacks or skipping guest recovery. startLogin makes a fresh LoginData, which
 * setLoginResult and setNetworkState fill in and tryCallbackLoginFailed hands to the game. logout
 * resets the scene, the API login flag and the login data, and clears LoginCache. init must run
 * before getContext, because that method dereferences the activity.
 */
package com.netease.mpay.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.login.LoginCache;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.AccountTypes;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.widget.DeviceInfo;

//数据共享中心
public class SdkContext {

	/**
	 * Scene codes stored in currentScene; SceneNames gives a log name only for these values, and
	 * any other code logs as an empty name.
	 */
	public static final int NONE = 0;
	public static final int LOGIN_ONLY = 1;
	public static final int PAY = 2;
	public static final int USER_CENTER = 3;
	public static final int GUEST_BIND = 4;
	public static final int ROLE_BIND_LOGIN = 11;
	public static final int LOGIN_BY_UID = 12;
	public static final int DESIGNATED_LOGIN = 13;

	/**
	 * Volatile so that double-checked locking hands other threads a fully constructed instance.
	 */
	private static volatile SdkContext instance;
	private SdkContext(){}
    public static SdkContext getInstance(){
        if (instance == null){
            synchronized (SdkContext.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null)
                    instance = new SdkContext();
            }
        }
        return instance;
    }

	private Activity activity;
	private AccountStorage storage;
	private String appId;
	private String appKey;
	private MpayConfig config;

	/**
	 * Starts at NONE and goes back to NONE on exitLogin, exitUserCenter and logout.
	 */
	private int currentScene = NONE;

	private volatile boolean apiLoggedIn;
	private volatile boolean directLogin;
	/**
	 * Set by startLogin, or lazily by setLoginResult; null after logout, in which case
	 * setNetworkState does nothing and a failure is reported as a cancel.
	 */
	private AuthenticationCallback.LoginData loginData;

	public void init(Activity activity, String appId, String appKey, MpayConfig config) {
        this.activity = activity;
		this.appId = appId;
        this.appKey = appKey;
        this.config = config;
        // getConfig depends on this; before init it returns a default UserConfig instead of
        // reading storage.
        this.storage = new AccountStorage(activity, appId);
	}

	public void setDirectLogin(boolean directLogin) {
		Logger.log(String.format("SdkContext: setDirectLogin: %s", directLogin));
		this.directLogin = directLogin;
	}

	public void enterDesignatedLogin(){
		setScene(DESIGNATED_LOGIN);
	}

	private void resetScene(){
		setScene(NONE);
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		// Before init the activity is null, so this throws NullPointerException.
		return activity.getApplicationContext();
	}

    public UserConfig getConfig() {
        // The field is read once into a local so that the null check and the use see the same
        // reference.
        AccountStorage storage = this.storage;
        if(storage == null) {
            return new UserConfig();
        }
        return storage.configStore().getUserConfig();
    }

	/**
	 * The game's settings given at init; null before.
	 */
	public MpayConfig getMpayConfig() {
		return config;
	}

	public String getAppId() {
		return appId;
	}

	public int getLastLoginType(){
		// Reads the field once; the result is 0 when no login data exists.
		AuthenticationCallback.LoginData result = loginData;
		return result == null ? 0 : result.lastLoginType;
	}

	public boolean isApiLoggedIn() {
		return apiLoggedIn;
	}
	public boolean isDirectLogin() {
		return directLogin;
	}
	public boolean isDesignatedLogin(){
		return DESIGNATED_LOGIN == currentScene;
	}
	public boolean isLoginByUid(){
		return LOGIN_BY_UID == currentScene;
	}
	public boolean isLoginOrRoleBind() {
		int scene = currentScene;
		return LOGIN_ONLY == scene || ROLE_BIND_LOGIN == scene;
	}
	/**
	 * In a login scene a page's close is told to the game only after the page has gone.
	 */
	public boolean isCallbackDeferred() {
		// True only in the LOGIN_ONLY and ROLE_BIND_LOGIN scenes.
		return isLoginOrRoleBind();
	}
	public void deferCallback(final AuthenticationCallback cb) {
		// Posting to the main looper runs onDialogFinish in a later turn of the main thread's
		// queue, after the work in progress, even when called on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onDialogFinish();
			}
		});
	}
	/**
	 * A login for a given uid has no guest account to offer for recovery.
	 */
	public boolean shouldSkipGuestRecovery() {
		return isDesignatedLogin() || isLoginByUid();
	}
	public boolean isRoleBindLogin(){
		return ROLE_BIND_LOGIN == currentScene;
	}

	public void exitLogin(){
		resetScene();
	}

	public void enterLoginByUid() {
		setScene(LOGIN_BY_UID);
	}

	public void exitUserCenter(){
		resetScene();
	}

	public void enterRoleBindLogin(){
		setScene(ROLE_BIND_LOGIN);
	}

	public void startLogin(){
		setScene(LOGIN_ONLY);
		// A new LoginData for each attempt, so a failure does not report the type or error code of
		// an earlier attempt.
		loginData = new AuthenticationCallback.LoginData();
	}

	private void setScene(int sceneFlag){
		Logger.log("SdkContext: setCurrentScene: " + sceneFlag + " " + SceneNames.sceneName(sceneFlag));
		this.currentScene = sceneFlag;
	}

	/**
	 * Returns "1" or "0" for the known flag names, for example "1" for isMuMuDevice on such a
	 * device, and "" for empty or unknown names.
	 */
	public String getFlag(String flag) {
		if (TextUtils.isEmpty(flag))
			return "";
		switch (flag) {
			case "isHmCheckstandOpen":
				return ServerHelper.CheckstandState
						.isOpen(getConfig().hmCheckstandConfig) ? "1" : "0";
			case "isIosCheckstandOpen":
				return ServerHelper.CheckstandState
						.isOpen(getConfig().iosCheckstandConfig) ? "1" : "0";
			case "isMuMuDevice":
				return DeviceInfo.isMuMuDevice() ? "1" : "0";
			case "isSupportNCGPay":
				return MPayBridge.getInstance().supportsNcgPay() ? "1" : "0";
			case "isConfigH5Checkstand":
				return ServerHelper.H5CheckstandConfig.isConfigured(getConfig().h5CheckstandConfig) ?  "1" : "0";
			default:
				return "";
		}
	}

	public void setLoginResult(int lastLoginType, boolean isTokenLogin){
		Logger.log(String.format("SdkContext: lastLoginType: %s, %s, %s", lastLoginType, AccountTypes.getName(lastLoginType), isTokenLogin));
		// Created here as well, so a result recorded without startLogin is still kept.
		if (loginData == null) {
			loginData = new AuthenticationCallback.LoginData();
		}
		AuthenticationCallback.LoginData result = loginData;
		result.lastLoginType = lastLoginType;
		result.isTokenLogin = isTokenLogin;
	}

	public void setNetworkState(int networkState) {
		Logger.log("SdkContext: notifyNetworkState: " + networkState);
		AuthenticationCallback.LoginData result = loginData;
		if (result == null)
			return;
		// Maps the state to an error code: 0 gives 0, 12 or 22 give 5, and any other value, such
		// as 7, gives 3.
		switch (networkState) {
			case 0:
				result.networkErrCode = 0;
				break;
			case 12:
			case 22:
				result.networkErrCode = 5;
				break;
			default:
				result.networkErrCode = 3;
				break;
		}
	}

	public void tryCallbackLoginFailed(AuthenticationCallback cb) {
		Logger.log("SdkContext: Enter tryCallbackLoginFailed");
		AuthenticationCallback.LoginData result = loginData;
		if (cb == null)
			return;

		// no login type recorded means the user cancelled
		boolean isCancel = result == null
				|| result.lastLoginType == 0;
		String message = isCancel ? "User cancelled" : String.format("Login failed: %s", AccountTypes.getName(result.lastLoginType));
		cb.onLoginFailed(isCancel ? 2 : 1, message, result);
	}

	public void setApiLoginState(boolean apiLoggedIn) {
		Logger.log("SdkContext: setApiLoginState: " + apiLoggedIn);
		this.apiLoggedIn = apiLoggedIn;
	}

	public void logout() {
		// The scene, flag, data and cache are all reset, so a later login starts from NONE with no
		// data left over.
		resetScene();
		setApiLoginState(false);
		loginData = null;
		LoginCache.clear();
	}

	public static abstract class SceneNames {
		/**
		 * Used only by setScene for the log line; codes without a case return "".
		 */
		private static String sceneName(int sceneFlag) {
			String scene = "";
			switch (sceneFlag) {
				case SdkContext.NONE: scene = "NONE"; break;
				case SdkContext.LOGIN_ONLY: scene = "LOGIN"; break;
				case SdkContext.PAY: scene = "PAY"; break;
				case SdkContext.USER_CENTER: scene = "USER_CENTER"; break;
				case SdkContext.GUEST_BIND: scene = "GUEST_BIND"; break;
				case SdkContext.ROLE_BIND_LOGIN: scene = "ROLE_BIND_LOGIN"; break;
                case SdkContext.LOGIN_BY_UID: scene = "LOGIN_BY_UID"; break;
				case SdkContext.DESIGNATED_LOGIN: scene = "DESIGNATED_LOGIN"; break;
			}
			return scene;
		}
	}
}
