package netease.permission.sdk;

/**
 * The common face of the progress dialogs: init before the first show, then updates.
 */
public interface ProgressbarApi {
    void init(ProgressData data);

    void update(int progress);

    void update(int progress, String msg);

    void update(int progress, int current, int total);
}
