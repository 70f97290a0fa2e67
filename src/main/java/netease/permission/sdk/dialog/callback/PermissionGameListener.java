package netease.permission.sdk.dialog.callback;

/**
 * A permission outcome for the game.
 */
public interface PermissionGameListener {
    void need();

    void onPermissionDenied();

    void onNeverAskAgain();
}
