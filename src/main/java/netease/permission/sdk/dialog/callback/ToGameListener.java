package netease.permission.sdk.dialog.callback;

/**
 * What a progress dialog tells the game: the bar stopped at 100%, an update landed, or an error.
 */
public interface ToGameListener {
    void hadStopped(String time, String msg);

    void updateSuccess();

    void onException(String msg);
}
