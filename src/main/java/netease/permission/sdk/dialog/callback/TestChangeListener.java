package netease.permission.sdk.dialog.callback;

/**
 * Changes to a shown dialog's title, content or icon.
 */
public interface TestChangeListener {
    void changeTitle(String params);

    void changeContent(String params);

    void changeIcon(String params);
}
