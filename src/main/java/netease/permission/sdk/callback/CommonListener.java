/*
 * Callback contract for SDK errors, each reported as a code, a type string and a message.
 */
package netease.permission.sdk.callback;

public interface CommonListener {
    void onException(int errCode, String type, String msg);
}
