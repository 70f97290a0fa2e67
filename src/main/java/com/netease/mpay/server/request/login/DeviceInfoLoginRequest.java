package com.netease.mpay.server.request.login;

/**
 * Logs in with the login token this device was given, telling the server the app and the device.
 */
public class DeviceInfoLoginRequest extends LoginRequest {
    public DeviceInfoLoginRequest(String appId, String devId, String loginToken, String packageName, String appVersion,
                                  String sdkLevel, String deviceName, String model, String uniqueId) {
        super("/mpay/login/device", devId);
        put("login_token", loginToken);
        put("package_name", packageName);
        put("app_version", appVersion);
        put("sdk_level", sdkLevel);
        put("device_name", deviceName);
        put("model", model);
        put("unique_id", uniqueId);
    }
}
