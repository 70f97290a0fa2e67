package com.netease.mpay.storage.module;

/**
 * A game's login settings as the server last gave them.
 */
public class UserConfig {
    public boolean reloginEnabled;
    /** The app version the config was kept for. */
    public String appVersion;
    public boolean mobileLoginAllowed;
    public String hmCheckstandConfig;
    public String iosCheckstandConfig;
    public String h5CheckstandConfig;
    /** Only one account is kept: a switch of account replaces it. */
    public boolean isSingleAccount;
    /** A guest account can be recovered on this device. */
    public boolean guestRecoveryEnabled;
    /** The user info is checked again below this check time (see UserInfoUpdateTask). */
    public long userInfoRefreshSeconds;
    /** The game's forum page, the forum entry's link. */
    public String forumUrl;
    /** A logout keeps the user center quiet: only the game is told. */
    public boolean silentLogout;
    /** The server keeps the message history (the mailbox). */
    public boolean serverHistoryEnabled;
    /** A third-party pay app is bound: the QR pay page shows its tips. */
    public boolean thirdPartyPayEnabled;
    /** Which checkstand the pay entry opens: see ServerHelper.PayTypeChecker; else useAltPayUi. */
    public int payUiMode;
    public boolean useAltPayUi;
    /** The roles the game reports are sent to the server (else only recorded here). */
    public boolean roleUploadEnabled;
}
