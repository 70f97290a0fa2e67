package netease.permission.sdk.utils;

/**
 * Keeps the skin folder recorded before a new skin package replaced it.
 */
public class SkinPathStore {
    private static String previousPath;

    public static void store(String skinPath) {
        previousPath = skinPath;
    }
}
