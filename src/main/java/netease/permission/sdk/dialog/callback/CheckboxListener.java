/*
 * Callbacks a checkbox dialog fires for allow, refuse, dismiss and item checks.
 */
package netease.permission.sdk.dialog.callback;

public interface CheckboxListener {
    void allow();

    void setCheck(int which, String check);

    void dismiss();

    void refuse();
}
