package netease.permission.sdk.dialog.callback;

/**
 * The end of a skin package's unzip, with the skin's name.
 */
public interface FinishDecompressListener {
    void finish(boolean isSuccess, String skinName);
}
