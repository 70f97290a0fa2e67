/*
 * Holds JSON command strings used as sample input for dialog commands, each keyed by a methodId
 * such as showProgressDialog, showTipDialog, updateProgress, requestPermission, showErrorDialog or
 * setDialogParameters. Variants of one methodId differ in their type field or in which optional
 * keys they carry. Together they cover text, icon and fullscreen progress dialogs, tip dialogs
 * with one to three choices, and updates to a dialog that is already shown. The fields are public,
 * static and not final, so any code can reassign them.
 */
package com.netease.ntunisdk.uikit;

/**
 * Has only static String fields, so no instance is needed to read them.
 */
public class TestData {
    /**
     * showProgressDialog Test Data
     */
    public static String TestBindTextProgressDialogData = "    {\"methodId\":\"showProgressDialog\"," +
                                                          "\"type\":\"text\"," +
                                                          "\"title\":\"猜猜我是谁？\"," +
                                                          "\"desc\":\"哈哈哈哈哈\"," +
                                                          "\"isCancelable\":true," +
                                                          "\"durationPBAnimate\":\"100, 100, 100, 100, 100, 100, 100, 100\"," +
                                                          "\"durationPBIconAnimate\":\"100, 100, 100, 100, 100, 100, 100, 100\"}\n";

    /**
     * Unlike the text variant, isCancelable here is the quoted string "true" rather than a JSON
     * boolean, and an iconUrl key is added. The four leading spaces and the trailing newline sit
     * outside the object, where JSON allows whitespace.
     */
    public static String TestBindIconProgressDialogData = "    {\"methodId\":\"showProgressDialog\"," +
                                                          "\"type\":\"icon\"," +
                                                          "\"iconUrl\":\"https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1340127580,1407454083&fm=26&gp=0.jpg\"," +
                                                          "\"title\":\"猜猜我是谁？\"," +
                                                          "\"isCancelable\":\"true\"," +
                                                          "\"desc\":\"哈哈哈哈哈\"," +
                                                          "\"durationPBAnimate\":\"100, 100, 100, 100, 100, 100, 100, 100\"," +
                                                          "\"durationPBIconAnimate\":\"100, 100, 100, 100, 100, 100, 100, 100\"}\n";

    /**
     * Fullscreen variants carry no title, only desc and a backgroundUrl, and this one points at a
     * remote image.
     */
    public static String TestBindFullProgressDialogUrlData = "    {\"methodId\":\"showProgressDialog\"," +
                                                             "\"type\":\"fullscreen\"," +
                                                             "\"desc\":\"下载中... \"," +
                                                             "\"isCancelable\":true," +
                                                             "\"backgroundUrl\":\"https://note.youdao.com/yws/public/resource/130082cdc6298a8cff1661ffb2c59cc3/xmlnote/23BF08421EA94958A4D899108DF595FD/978\"}\n";
    /**
     * Same fullscreen payload, but backgroundUrl is the bare file name test.png instead of a URL.
     */
    public static String TestBindFullProgressDialogAssetData = "    {\"methodId\":\"showProgressDialog\"," +
                                                               "\"type\":\"fullscreen\"," +
                                                               "\"desc\":\"下载中... \"," +
                                                               "\"isCancelable\":true," +
                                                               "\"backgroundUrl\":\"test.png\"}\n";

    /**
     * Dismiss commands carry nothing but methodId.
     */
    public static String TestDismissProgressDialog = "{\"methodId\":\"dismissProgressDialog\"}";

    /**
     * showTipDialog Test Data
     * */
    public static String TestBindTipDialogUpdateWifi = "{\"methodId\":\"showTipDialog\"," +
                                                       "\"title\":\"提示\"," +
                                                       "\"content\":\" 春江潮水连海平，海上明月共潮生。滟滟随波千万里，何处春江无月明！江流宛转绕芳甸，月照花林皆似霰；空里流霜不觉飞，汀上白沙看不见。江天一色无纤尘，皎皎空中孤月轮。江畔何人初见月？江月何年初照人？人生代代无穷已，江月年年望相似。不知江月待何人，但见长江送流水。" +
                                                       "\"," +
                                                       "\"mainString\":\"立即确定\"," +
                                                       "\"secondaryString\":\"取消\"," +
                                                       "\"checkBoxString\":\"此版本不再更新\"," +
                                                       "\"isCancelable\":true}\n";
    /**
     * Drops checkBoxString from the wifi variant, leaving two buttons.
     */
    public static String TestBindTipDialogUpdateMobile = "{\"methodId\":\"showTipDialog\"," +
                                                         "\"title\":\"提示\"," +
                                                         "\"content\":\"已经为您准备好了新版本，是否立即更新。\"," +
                                                         "\"mainString\":\"立即确定\"," +
                                                         "\"secondaryString\":\"取消\"," +
                                                         "\"isCancelable\":true}\n";
    /**
     * Keeps only mainString, so the tip has a single button.
     */
    public static String TestBindTipDialogUpdateFail = "{\"methodId\":\"showTipDialog\"," +
                                                       "\"title\":\"提示\"," +
                                                       "\"content\":\"因手机空间不足，本次更新失败，建议清理手机内存。\"," +
                                                       "\"mainString\":\"立即确定\"," +
                                                       "\"isCancelable\":true}\n";
    public static String TestDismissTipDialog           = "{\"methodId\":\"dismissTipDialog\"}";

    /**
     * progress, currentFileNum and totalFileNum are JSON strings, not numbers; this one reports
     * progress 10 with file 1 of 10.
     */
    public static String TestUpdateProgressDialog       = "{\"methodId\":\"updateProgress\",\"progress\":\"10\",\"currentFileNum\":\"1\",\"totalFileNum\":\"10\"}";
    /**
     * Same file counts as above, with progress at 100.
     */
    public static String TestUpdateProgressDialogTwo    = "{\"methodId\":\"updateProgress\",\"progress\":\"100\",\"currentFileNum\":\"1\",\"totalFileNum\":\"10\"}";
    /**
     * Large file counts, 8888 of 989996, with progress 50.
     */
    public static String TestUpdateProgressDialogSecondTimes    = "{\"methodId\":\"updateProgress\",\"progress\":\"50\",\"currentFileNum\":\"8888\",\"totalFileNum\":\"989996\"}";

    /**
     * Names the Android camera permission and supplies both the first-request text and the
     * rationale text, which are identical here.
     */
    public static String TestPermission                 = "{\"methodId\":\"requestPermission\",\"permissionName\":\"android.permission.CAMERA\",\"firstText\":\"钱会来想访问您的相机权限\",\"rationaleText\":\"钱会来想访问您的相机权限\"}";

    /**
     * The exit and retry variants differ only in their type value, and message and btnText are the
     * same.
     */
    public static String TestExceptionProgressDialogThenExit = "{\"methodId\":\"showErrorDialog\",\"type\":\"exit\",\"message\":\"未知错误\",\"btnText\":\"知道了\"}";
    public static String TestExceptionProgressDialogThenRetry = "{\"methodId\":\"showErrorDialog\",\"type\":\"retry\",\"message\":\"未知错误\",\"btnText\":\"知道了\"}";

    /**
     * setDialogParameters picks what to change by type, with the new value under a key that
     * matches: picUrl for icon, title for title, content for content.
     */
    public static String TestChangeIcon = "{\"methodId\":\"setDialogParameters\",\"type\":\"icon\",\"picUrl\":\"https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=3351113425,3755484207&fm=26&gp=0.jpg\"}";
    public static String TestChangeTitle = "{\"methodId\":\"setDialogParameters\",\"type\":\"title\",\"title\":\"我是小仙女\"}";
    public static String TestChangeContent = "{\"methodId\":\"setDialogParameters\",\"type\":\"content\",\"content\":\"我是小仙女钱会来的呀\"}";
    /**
     * Uses type content like TestChangeContent and differs only in the text it sets.
     */
    public static String TestChangeDescribe = "{\"methodId\":\"setDialogParameters\",\"type\":\"content\",\"content\":\"合成中... \"}";
 }
