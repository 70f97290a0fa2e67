package netease.permission.sdk.dialog.callback;

/**
 * The skin's resources (colours, font) are applied.
 */
public interface ParseResourceFinishListener {
    void finish();
}
