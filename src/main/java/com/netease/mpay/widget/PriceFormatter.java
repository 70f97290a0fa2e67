package com.netease.mpay.widget;

import java.math.BigDecimal;

/**
 * A price as the pay pages show it: two decimals; empty when there is none.
 */
public class PriceFormatter {

    public static String format(String price) {
        if (price == null || price.isEmpty()) {
            return "";
        }
        try {
            return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * The SHA-256 digest of the bytes (a session login's signature).
     */
    public static byte[] digest(byte[] data) throws java.security.NoSuchAlgorithmException {
        return java.security.MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * Whether the pages follow the game's orientation instead of their own; no setting asks for
     * it in this library, so they keep their own.
     */
    public static boolean shouldRound() {
        return false;
    }

    /**
     * The app's version name, empty when the package manager does not know it.
     */
    public static String getAppVersion(android.content.Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's name as the user knows it: maker and model.
     */
    public static String getDeviceName(android.content.Context context) {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }
}
