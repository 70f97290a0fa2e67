/*
 * Callback contract for permission events, each passing the permission string concerned.
 */
package netease.permission.sdk.callback;

public interface PermissionListener2 {
    void onPermissionNeeded(String per);
    void onPermissionDenied(String per);
    void onNeverAskAgain(String per);
}
