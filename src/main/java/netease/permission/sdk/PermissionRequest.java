package netease.permission.sdk;

/**
 * A pending permission request behind a rationale prompt: the user goes on (proceed), refuses or cancels.
 */
public interface PermissionRequest {
    void proceed();

    void refuse();

    void cancel();
}
