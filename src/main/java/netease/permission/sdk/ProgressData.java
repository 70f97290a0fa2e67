package netease.permission.sdk;

/**
 * What a progress dialog shows before its first update: title and message (icon and text dialogs),
 * picUrl (the icon dialog's icon, the fullscreen dialog's background), describe (fullscreen) and totalNum.
 */
public class ProgressData {
    public String title;
    public String message;
    public String picUrl;
    public String describe;
    public int totalNum;
}
