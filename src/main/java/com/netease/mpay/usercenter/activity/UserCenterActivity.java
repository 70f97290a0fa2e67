/*
 * Drives the signed-in user-center screen. onCreate checks the launch parameters and the stored
 * account. bindAccount then builds the header and either shows cached entries or runs
 * UserInfoTask, whose result comes back through onSuccess or onError into showEntries. Taps on
 * grid entries are routed by entry id to launches, tasks or login flows, and launched screens
 * report back through onActivityResult by request code. Most exit paths end in handleResult, which
 * clears "new" markers, notifies the game callback at most once, may start a background real-name
 * check, and then sends a result or finishes the activity.
 */
package com.netease.mpay.usercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityUtils;
import com.netease.mpay.AppContext;
import com.netease.mpay.FeatureFlags;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.DepositAmountIntent;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LinkIntentBuilder;
import com.netease.mpay.intent.LoginExpiredResult;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.login.LoginSessionHolder;
import com.netease.mpay.login.MobileLinkManager;
import com.netease.mpay.login.RestoreManager;
import com.netease.mpay.login.restore.RestoreCallback;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.AccountTypes;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.EntryList;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.storage.module.ProfileFlag;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.storage.module.StateRecord;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.DepositTask;
import com.netease.mpay.task.HistoryTask;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.UserInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.usercenter.adapter.EntryAdapter;
import com.netease.mpay.view.widget.GuestRecoveryDialog;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.ClipboardHelper;
import com.netease.mpay.widget.LinkResultNotifier;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageLoader;
import com.netease.mpay.widget.media.ImageTransform;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also serves as the TaskCallback for UserInfoTask, so onSuccess and onError below receive the
 * results of the entry list fetch.
 */
public class UserCenterActivity extends UserCenterBaseActivity implements TaskCallback {
    /**
     * Dispatches a tapped grid entry by its id. Ids without a dedicated branch fall through to
     * openEntry, and so does "bind_mobile" when the mobile link feature is disabled.
     */
    private EntryAdapter.EntryClickListener entryClickListener = new EntryAdapter.EntryClickListener() {
        @Override
        public void onEntryClick(EntryList.EntryItem entryItem) {
            if ("forum".equals(entryItem.id)) {
                // Request code 10 has no case of its own in onActivityResult, so only a
                // LoginExpiredResult from the forum page has an effect there.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.WebLinksActivity, new LinkIntentBuilder(((ActivityParams) intentData).getBaseParams(), LinkType.WebLinkMode.LINK_URL).setUrl(userConfig.forumUrl), null, Integer.valueOf(10));
            } else if ("deposit".equals(entryItem.id)) {
                // Type 7 accounts go through DepositTask first, which either continues to the
                // deposit page or forces a logout. For any other type the page opens directly.
                if (7 == account.type) {
                    new DepositTask(activity, ((ActivityParams) intentData).getLaunchConfig(), ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getAccountKey(), new DepositTask.DepositCallback() {
                        @Override
                        public void onContinue() {
                            openDepositPage();
                        }

                        @Override
                        public void onLogout() {
                            handleLogout();
                        }
                    }, account, 13).execute();
                } else {
                    openDepositPage();
                }
            } else if ("guest_bind".equals(entryItem.id)) {
                // Only a true result from checkGuestBind starts the bind flow. Messages it reports
                // through onBindMessage are shown as toasts.
                if (AppContext.getInstance().checkGuestBind(activity, ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getAccountKey(), new AppContext.BindingCallback() {
                    @Override
                    public void onBindMessage(String message) {
                        toast(message);
                    }
                })) {
                    AppContext.getInstance().startGuestBind(activity, ((ActivityParams) intentData).getBaseParams(), false, ((ActivityParams) intentData).callback, null, Integer.valueOf(1));
                    // The bind flow is launched on request code 1, and the screen then closes
                    // without the first-time dialog-finish notice.
                    reload(false);
                }
            } else if ("mail".equals(entryItem.id)) {
                // Request code 8 returns to case 8 of onActivityResult, where a refresh, an
                // expired login or a state upload is handled.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, new ActivityParams(((ActivityParams) intentData).getBaseParams(), account.uid, null), null, Integer.valueOf(8));
            } else if ("logout".equals(entryItem.id)) {
                switchAccount();
            } else if ("qrcode".equals(entryItem.id)) {
                // Closes the screen with the first-time notices before handing the QR-code flow
                // over with empty arguments.
                reload(true);
                LinkResultNotifier.notifyQrCode(activity, "", "");
            } else if ("bind_mobile".equals(entryItem.id)
                    && MobileLinkManager.getInstance().isEnabled()) {
                MobileLinkManager.getInstance().showMobileLink(activity, new Callback() {
                    @Override
                    public void onFinish(int status, int subStatus) {
                        Logger.debug(String.format("showMobileLinkInUserCenter %s, %s", status, subStatus));
                        // Status 2 shows the expired-login dialog. Statuses 0 and 1 pass silently,
                        // and any other status gives a generic failure toast.
                        if (status == 2) {
                            handleLoginExpired();
                        } else if (status != 0 && status != 1) {
                            toast(resources.getString(R.string.netease_mpay__op_failure_and_try_later));
                        }
                    }
                }, new OnRelatedLoginDisabledCallback() {
                    @Override
                    public boolean onRelatedLoginDisabled() {
                        // Returns true when no account is loaded, and also after a related-login
                        // account has been logged out and passed to handleLogout. False is
                        // returned only for a loaded account that is not a related login.
                        if (account == null) {
                            return true;
                        }
                        if (LoginRules.isRelatedLogin(account)) {
                            storage.accountStore().logoutAccount(account.uid);
                            handleLogout();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            } else if ("guest_recovery".equals(entryItem.id)) {
                RestoreManager.getInstance().restore(activity, new RestoreCallback() {
                    @Override
                    public void onSuccess(String externalId, LoginResponse2 resp) {
                        // 先把当前账号退出游戏
                        ((ActivityParams) intentData).callback.onLogout(account.uid);
                        // Shows the recovered account's details from the restore response before
                        // the new login is reported to the game.
                        new GuestRecoveryDialog(activity, ((ActivityParams) intentData).getGameId(), resp.uid,
                                resp.displayName, resp.loginType, resp.maskRelatedMobile,
                                ((ActivityParams) intentData).getLaunchConfig()).show(resp.nickname, resp.avatarUrl);
                        // 上报登录成功
                        ((ActivityParams) intentData).callback.onLoginSuccess(new User(externalId, resp));
                        // Closes the screen once the switch to the recovered account has been
                        // reported.
                        reload(true);
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        Logger.debug(String.format("guestRecovery %s, %s", errCode, message));
                        // Only codes -1, -6 and -5 produce a toast, and -5 shows the server
                        // message as given. Any other code is only logged.
                        if (errCode == -1) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_not_support));
                        } else if (errCode == -6) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_external_guest_not_found));
                        } else if (errCode == -5) {
                            toast(message);
                        }
                    }
                });
            } else {
                openEntry(entryItem);
            }
        }
    };

    private ImageView avatarView;
    private TextView usernameView;
    private AccountStorage storage;
    private Resources resources;
    /**
     * Loaded in onCreate from the launch account key. Many methods read it without a null check
     * and rely on onCreate having returned early when it is missing.
     */
    private AccountInfo account;
    /**
     * Loaded only after the account passes its checks in onCreate. Later handlers read
     * silentLogout and serverHistoryEnabled from it.
     */
    private UserConfig userConfig;
    private MessageDialog messageDialog;
    /**
     * Whether the wide layout is in use. It selects four grid columns instead of three and is
     * flipped by onConfigurationChanged.
     */
    private boolean wideScreen;
    /**
     * Set once handleResult has sent the dialog-finish notice, so repeated closes never notify the
     * game twice.
     */
    private boolean uiHidden = false;

    public UserCenterActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Records the account in storage before launching the amount picker. Its result returns on
     * request code 11 and is checked for a logout signal.
     */
    private void openDepositPage() {
        storage.accountStore().recordAccount(account.uid, account.type, account.getAccountName(true));
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.SelectDepositAmountActivity,
                new DepositAmountIntent(((ActivityParams) intentData).getBaseParams(), account.uid,
                        2, null, null, null)
                , null, Integer.valueOf(11));
    }

    /**
     * Tells the game that the account logged out. It then restarts the default login unless the
     * game has a callback and silent logout is configured. In every case the screen closes
     * afterwards.
     */
    private void handleLogout() {
        if (((ActivityParams) intentData).callback != null) {
            ((ActivityParams) intentData).callback.onLogout(account.uid);
        }
        if (((ActivityParams) intentData).callback == null || !userConfig.silentLogout) {
            AppContext.getInstance().startLogin(activity, ((ActivityParams) intentData).getBaseParams(), LoginIntent.Mode.DEFAULT, null, null, ((ActivityParams) intentData).callback, Integer.valueOf(0));
            AlipayHelper.reset(activity);
            LoadingHelper.hide();
        }
        reload(false);
    }

    /**
     * Guards handleLoginExpired so that several failing tasks cannot stack expired dialogs. It is
     * reset only after the user taps the dialog button.
     */
    private boolean expiredDialogShown = false;

    private void handleLoginExpired() {
        if (expiredDialogShown) {
            return;
        }
        expiredDialogShown = true;
        messageDialog.show(
                resources.getString(R.string.netease_mpay__err_login_expired_and_login_again),
                resources.getString(R.string.netease_mpay__login_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 账号已经掉线，执行账号登出操作
                        AccountInfo accountInfo = storage.accountStore().getAccount(((ActivityParams) intentData).getAccountKey());
                        if (accountInfo != null) {
                            storage.accountStore().logoutAccount(accountInfo.uid);
                        }
                        handleLogout();
                        expiredDialogShown = false;
                    }
                });
    }

    @Override
    public boolean onDestroy() {
        super.onDestroy();
        // Ends through handleResult with the first-time notices, so a destroy still reports dialog
        // finish if no earlier exit already did.
        reload(true);
        return true;
    }

    @Override
    protected void onCloseClicked() {
        // Close and back both end the screen through handleResult with the first-time notices.
        reload(true);
    }

    @Override
    protected void onBackClicked() {
        reload(true);
    }

    @Override
    protected ActivityParams parseIntent(Intent intent) {
        return new ActivityParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageDialog = new MessageDialog(activity);

        resources = ((Context) activity).getResources();

        // Without a game id or a callback there is nowhere to report results, so the activity ends
        // before any storage is opened.
        if (((ActivityParams) intentData).getGameId() == null || ((ActivityParams) intentData).callback == null) {
            ((Activity) activity).finish();
            return;
        }

        wideScreen = ViewUtils.isWideLayout((Context) activity);

        storage = new AccountStorage(activity, ((ActivityParams) intentData).getGameId());

        account = storage.accountStore().getAccount(((ActivityParams) intentData).getAccountKey());
        // A missing, logged-out or unverified account ends the screen at once and sends a
        // DefaultResult back. In that case userConfig is never loaded.
        if (account == null || !account.loggedIn
                || !account.verified) {
            handleResult(new DefaultResult(), true);
            return;
        }

        userConfig = storage.configStore().getUserConfig();

        bindAccount(true);
    }

    /**
     * Ends the screen through handleResult with no result, which finishes the activity. Passing
     * true also allows the first-time dialog-finish notice and the possible real-name check.
     */
    private void reload(boolean reloadEntries) {
        handleResult(null, reloadEntries);
    }

    /**
     * Rebuilds the whole layout and then fills the entry grid, either from cached entries or by
     * fetching them. reloadEntries forces a fetch even when a cache exists.
     */
    private void bindAccount(boolean reloadEntries) {
        if (account == null) {
            return;
        }

        if (!isActivityValid()) return;

        setupViews();


        EntryList entryList = storage.configStore().getEntries(account.uid);
        if (entryList == null || reloadEntries) {
            // While this fetch runs, the grid stays on the loading view until onSuccess or onError
            // calls back.
            new UserInfoTask(activity, ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getAccountKey(), this).execute();
        } else {
            StateRecord state = storage.configStore().getEntryState(account.uid);
            showEntries(entryList, state);
        }

        usernameView.setText(account.userName);
        // The type-based avatar is set first. It is then replaced by the account's own image when
        // an avatar URL exists, loaded at the ic_50 size in both dimensions.
        AvatarLoader.get(activity, ((ActivityParams) intentData).getGameId()).forType(account.type).loadAvatar(activity, ((ActivityParams) intentData).getGameId(), avatarView);

        if (!TextUtils.isEmpty(account.avatarUrl)) {
            int height = ((Context) activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageLoader(account.avatarUrl, height, height).
                    transform(new ImageTransform()).load(activity, ((ActivityParams) intentData).getGameId(), avatarView);
        }
    }

    /**
     * Passing true hides the loading view and reveals the loaded content. setupViews passes false,
     * so the loading view shows until showEntries passes true. Returns quietly if either view is
     * absent from the layout.
     */
    private void showLoading(boolean showLoading) {
        View loading = ((Activity) activity).findViewById(R.id.netease_mpay__user_center_loading);
        View loaded = ((Activity) activity).findViewById(R.id.netease_mpay__user_center_loaded);
        if (loading == null || loaded == null) {
            return;
        }
        loading.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        loaded.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the "new" markers on the session state and on the account's profile flag, saving each
     * only when it was set. Returns early when onCreate never opened storage.
     */
    private void clearNewFlags() {
        if (storage == null) {
            return;
        }
        SessionState sessionState = storage.configStore().getSessionState();
        if (sessionState != null && sessionState.hasNew) {
            sessionState.hasNew = false;
            storage.configStore().saveSessionState(sessionState);
        }
        ProfileFlag profileFlag = account == null || account.uid == null ? null : storage.profileStore().getProfileFlag(account.uid);
        if (profileFlag != null && profileFlag.hasNew) {
            profileFlag.hasNew = false;
            storage.profileStore().saveProfileFlag(account.uid, profileFlag);
        }
    }

    /**
     * Inflates a fresh layout on every call, so every view reference is fetched again here and the
     * header listeners are bound again in bindHeaderListeners.
     */
    private void setupViews() {
        ((Activity) activity).setContentView(R.layout.netease_mpay__login_center2);
        setCloseVisible(true);
        setBackVisible(false);
        setTitle2(resources.getString(R.string.netease_mpay__set_user_center));

        avatarView = (ImageView) ((Activity) activity).findViewById(R.id.netease_mpay__login_urs_avatar);
        usernameView = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__login_center_username);
        usernameView.setText(account.userName);

        final View copyView = ((Activity) activity).findViewById(R.id.netease_mpay__copy_username);
        // The copy icon is shown only for type 1 accounts whose name is non-empty and contains no
        // masking asterisk.
        if (account.type != 1 || TextUtils.isEmpty(account.userName)
                || account.userName.contains("*")) {
            copyView.setVisibility(View.GONE);
        } else {
            copyView.setVisibility(View.VISIBLE);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardHelper.copy(activity, usernameView.getText().toString());
                    messageDialog.showToast(resources.getString(R.string.netease_mpay__copy_success));
                }
            });
            // Runs after layout so the parent has a measured width. The name is capped at the
            // parent width minus ic_20 and the icon's left margin; for example, a 600 px parent,
            // 40 px ic_20 and 10 px margin give 550 px.
            copyView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) copyView.getParent();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) copyView.getLayoutParams();
                    int maxwidth = parent.getWidth() - resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_20)
                            - layoutParams.leftMargin;
                    usernameView.setMaxWidth(maxwidth);
                }
            });
        }

        Button logoutButton = (Button) ((Activity) activity).findViewById(R.id.netease_mpay__switch_account);
        if (logoutButton != null) {
            logoutButton.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    switchAccount();
                }
            }.build());
        }

        View guestWarnTextView = ((Activity) activity).findViewById(R.id.netease_mpay__user_center_guest_warn);
        String guestWarn = "";
        // Only type 2 accounts fetch a warning tip. The warning view is shown exactly when that
        // tip is non-empty, and its text is not set here.
        if (2 == account.type) {
            guestWarn = AvatarLoader.get(activity, ((ActivityParams) intentData).getGameId()).
                    forType(2).getTip(activity);
        }
        if (!TextUtils.isEmpty(guestWarn)) {
            guestWarnTextView.setVisibility(View.VISIBLE);
        } else {
            guestWarnTextView.setVisibility(View.GONE);
        }

        bindHeaderListeners();
        showLoading(false);
    }

    /**
     * Binds hidden header gestures. Repeated avatar taps reveal a version line, every fifth name
     * tap toggles the uid, and a long press shows the full name in a popup.
     */
    private void bindHeaderListeners() {
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                // The count lives in this listener instance, so it restarts whenever setupViews
                // rebuilds the views and binds a new listener.
                int clickCount = 0;
                TextView versionTextView;

                @Override
                public void onClick(View v) {
                    if (versionTextView == null) {
                        versionTextView = (TextView) ((Activity) activity).findViewById(
                                R.id.netease_mpay__login_center_sdk_version);
                    }
                    clickCount++;
                    // From the fifth tap on, every tap rewrites the line as
                    // version(debug_test/sdkNumber). For example, with debug off, test on and an
                    // empty session SDK number, the bracket reads (0_1/0).
                    if (clickCount >= 5) {
                        versionTextView.setVisibility(View.VISIBLE);
                        String sdkNum = LoginSessionHolder.getInstance().getSession().sdkNumber;
                        if (TextUtils.isEmpty(sdkNum)) {
                            sdkNum = "0";
                        }
                        String versionStr = String.format("%s(%s_%s/%s)", "5.18.0", FeatureFlags.debug ? "1" : "0", FeatureFlags.test ? "1" : "0", sdkNum);
                        versionTextView.setText(versionStr);
                    }
                }
            });
        }
        if (usernameView != null) {
            usernameView.setOnClickListener(new View.OnClickListener() {
                int clickCount = 0;

                @Override
                public void onClick(View v) {
                    // For example, taps 5 and 15 give odd quotients 1 and 3, which show and copy
                    // the uid, while tap 10 gives 2 and restores the user name.
                    clickCount++;
                    if (clickCount % 5 != 0) {
                        return;
                    }
                    // every fifth click toggles between uid (copied to clipboard) and username
                    if (clickCount / 5 % 2 == 1) {
                        usernameView.setText(account.uid);
                        ClipboardHelper.copy(activity, account.uid);
                        messageDialog.showToast(resources.getString(R.string.netease_mpay__save_to_clipboard_done));
                    } else {
                        usernameView.setText(account.userName);
                    }
                }
            });
            usernameView.setOnLongClickListener(new View.OnLongClickListener() {

                private View tipView;

                private void showUsernameTip() {
                    try {
                        // Compares the measured text width with the view's current width, so the
                        // popup appears only when the name is cut off. The tip view is inflated
                        // once and reused on later long presses.
                        double maxWidth = usernameView.getWidth();
                        Paint paint = usernameView.getPaint();
                        float textWidth = paint.measureText(usernameView.getText().toString());
                        if (textWidth > maxWidth) {
                            if (tipView == null) {
                                tipView = ((Activity) activity).getLayoutInflater().inflate(R.layout.netease_mpay__uesrname_tip, null);
                            }
                            PopupWindow popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView usernameTip = (TextView) tipView.findViewById(R.id.netease_mpay__username_tip);
                            usernameTip.setText(usernameView.getText());
                            popupWindow.setOutsideTouchable(true);

                            // Shifts the popup left by a quarter of the view width. It also moves
                            // it up by the view height plus ic_37, less the font_14 and space_3
                            // dimensions.
                            popupWindow.showAsDropDown(usernameView, -(int) (maxWidth / 4), -usernameView.getHeight() - ((Context) activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37) + ((Context) activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__font_14) - ((Context) activity).getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3));

                        }
                    } catch (Exception e) {

                        // Any failure while measuring or showing the popup is only logged, and the
                        // long press is still reported as handled.
                        Logger.error(e);
                    }
                }

                @Override
                public boolean onLongClick(View v) {
                    showUsernameTip();
                    return true;
                }
            });
        }
    }

    /**
     * Starts the switch-account login with the same game callback, then closes the screen. The
     * Alipay reset and loading hide are skipped under silent logout.
     */
    private void switchAccount() {
        AppContext.getInstance().startLogin(
                activity, ((ActivityParams) intentData).getBaseParams(),
                LoginIntent.Mode.SWITCH_ACCOUNT, null, null, ((ActivityParams) intentData).callback, Integer.valueOf(0));
        if (!userConfig.silentLogout) {
            AlipayHelper.reset(activity);
            LoadingHelper.hide();
        }
        reload(false);
    }

    @Override
    public void onSuccess(Object response) {
        // Receives the UserInfoTask result started in bindAccount.
        onLoadResult((LoginResponse) response);
    }

    public void onLoadResult(LoginResponse response) {
        // A null response leaves the grid on its loading view.
        if (response == null) {
            return;
        } else {
            showEntries(response.entries, response.state);
        }
    }

    /**
     * Filters the entry list in place before handing it to the adapter, so the removals also
     * change the list object passed in, whether it came from cache or from the server.
     */
    private void showEntries(final EntryList entryList, final StateRecord record) {
        showLoading(true);

        GridView entryListView = (GridView) ((Activity) activity).findViewById(R.id.netease_mpay__entry_selector_options);
        if (entryListView == null) {
            return;
        }

        for (Iterator<EntryList.EntryItem> iterator = entryList.items.iterator(); iterator.hasNext(); ) {
            EntryList.EntryItem entryItem = iterator.next();
            // Logout and feedback entries are always dropped, since logout has its own button.
            // Later checks in the same pass cannot match these ids.
            if ("logout".equals(entryItem.id) || "feedback".equals(entryItem.id)) {
                iterator.remove();
            }
            if ("deposit".equals(entryItem.id)) {
                // A deposit entry is dropped when the account has deposit limits and either lacks
                // permission or has exceeded its limit.
                if (account.depositLimited && !account.depositPermitted) {
                    iterator.remove();
                    continue;
                }
                if (account.depositLimited && account.depositExceeded()) {
                    iterator.remove();
                    continue;
                }
            } else if ("qrcode".equals(entryItem.id)
                    && !ActivityUtils.isSupportQRCodeScanner()) {
                // The QR-code entry is dropped when the device has no scanner support.
                Logger.info("isSupportQRCodeScanner is false, remove qrcode");
                iterator.remove();
            }
        }

        if (entryList.items.size() > 0) {
            // Four columns are used only when there are at least two entries on a wide screen, and
            // three otherwise. The same count goes to the adapter.
            int column = entryList.items.size() > 1 && wideScreen ? 4 : 3;
            entryListView.setVisibility(View.VISIBLE);
            entryListView.setNumColumns(column);
            entryListView.setAdapter(new EntryAdapter(activity, ((ActivityParams) intentData).getGameId(), account.uid, entryList, record, column, entryClickListener).create());

            ArrayList<String> options = new ArrayList<String>();
            for (EntryList.EntryItem entryItem : entryList.items) {
                options.add(entryItem.id);
            }
            // The remaining ids are passed to AlipayHelper in grid order.
            AlipayHelper.getInstance().bindEntries(entryListView, options);
        } else {
            entryListView.setVisibility(View.GONE);
        }

        // Prefetches history in the background only when the server enables it, the account type
        // supports it and the profile flag asks for it. The response is ignored, and only an
        // ERR_LOGOUT error has an effect, showing the expired dialog.
        if (userConfig.serverHistoryEnabled && AccountTypes.supportsServerHistory(account.type)
                && storage.profileStore().getProfileFlag(account.uid).shouldPrefetchHistory()) {
            new HistoryTask(activity, ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getAccountKey(),
                    HistoryTask.HistoryTaskType.PREFETCH_HISTORY, new TaskCallback() {
                @Override
                public void onSuccess(Object response) {
                    onHistoryLoaded((ArrayList) response);
                }

                @Override
                public void onError(TaskCallback.TaskErrorCode error, String message) {
                    if (TaskCallback.TaskErrorCode.ERR_LOGOUT == error) {
                        handleLoginExpired();
                    }
                }

                public void onHistoryLoaded(ArrayList items) {
                }
            }).execute();
        }
    }

    @Override
    public void onError(TaskCallback.TaskErrorCode error, String message) {
        // Expired sessions get the dialog. Otherwise cached entries are shown if any exist, and
        // only when there is no cache does the loading view hide and the server message appear in
        // a dismiss-only dialog.
        if (error.isLoginExpired()) {
            handleLoginExpired();
        } else {
            EntryList entryList = storage.configStore().getEntries(account.uid);
            if (entryList != null) {
                showEntries(entryList, storage.configStore().getEntryState(account.uid));
            } else {
                ((Activity) activity).findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);
                messageDialog.show(
                        message,
                        resources.getString(R.string.netease_mpay__ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // Request codes 0 and 1 come from login and guest binding, 11 from the deposit page and 8
        // from the message center. All other codes react only to an expired login.
        switch (requestCode) {
            case 0:
            case 1:
                // The returned result is passed on to the caller, and the screen closes without
                // the first-time notices.
                handleResult(result, false);
                break;

            case 11:
                if (result instanceof ChannelResultData) {
                    ChannelResultData channelResult = (ChannelResultData) result;
                    // Channel result code 3 is handled as a logout.
                    if (3 == channelResult.resultCode) {
                        handleLogout();
                    }
                }
                break;

            case 8:
                if (result instanceof RefreshResult) {
                    reload(true);
                } else if (result instanceof LoginExpiredResult) {
                    handleLoginExpired();
                } else {
                    // Any other result from the message center uploads state with HistoryTask. Its
                    // response is ignored, and only ERR_LOGOUT has an effect.
                    new HistoryTask(activity, ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getAccountKey(),
                            HistoryTask.HistoryTaskType.UPLOAD_STATE, new TaskCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            onHistoryLoaded((ArrayList) response);
                        }

                        @Override
                        public void onError(TaskCallback.TaskErrorCode error, String message) {
                            if (TaskCallback.TaskErrorCode.ERR_LOGOUT == error) {
                                handleLoginExpired();
                            }
                        }

                        public void onHistoryLoaded(ArrayList items) {
                        }
                    }).execute();
                }
                break;
            default:
                if (result instanceof LoginExpiredResult) {
                    handleLoginExpired();
                }
                break;
        }
    }

    private void openEntry(EntryList.EntryItem entryItem) {
        // payment_manage opens its own screen. Every other entry opens as an outgoing web link on
        // request code 7 that carries the entry id.
        ActivityLauncher.launch(activity, "payment_manage".equals(entryItem.id) ? ActivityLauncher.ActivityTarget.PaymentManageActivity : ActivityLauncher.ActivityTarget.WebLinksActivity,
                new LinkIntentBuilder(((ActivityParams) intentData).getBaseParams(), LinkType.WebLinkMode.OUTGOING).setEntryId(entryItem.id).setCallback(new LinkIntentBuilder.LinkCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        // Code 1418 means a forced cancel and 1419 a finished mobile binding.
                        // Either one closes the screen and sends a notice with the uid, or with
                        // null when no account is loaded; other codes are ignored.
                        boolean forceCancel = (code == 1418),
                                bindMobileFinished = (code == 1419);

                        if (forceCancel || bindMobileFinished) {
                            reload(true);
                            LinkResultNotifier.notifyBindResult(activity, account != null ? account.uid : null, forceCancel, bindMobileFinished);
                        }
                    }
                }), null, Integer.valueOf(7));
    }

    private void handleResult(IntentResult result, boolean hideUi) {
        clearNewFlags();
        // hideUi is honoured only the first time. For example, a second reload(true) sees uiHidden
        // already true and skips both the dialog-finish notice and the real-name check.
        hideUi = hideUi && !uiHidden;
        uiHidden |= hideUi;
        if (hideUi && ((ActivityParams) intentData).callback != null) {
            ((ActivityParams) intentData).callback.onDialogFinish();
        }
        // Fetches real-name status silently only for accounts without stored real-name info. The
        // result updates AASProxy, with a null status read as false, a null requirement read as
        // true and a null age read as 0.
        if (hideUi && account != null && !account.hasRealnameInfo()) {
            new RealnameTask(activity, ((ActivityParams) intentData).getGameId(), ((ActivityParams) intentData).getAccountKey(), RealnameTask.RealnameMode.REALNAME_STATUS_IN_BACKGROUND, new RealnameTask.RealnameCallback() {
                @Override
                public void onResult(RealnameResponse response) {
                    AASProxy.getInstance().updateRealnameStatus(account.uid, ServerHelper.formatChannel(account.loginChannel), ""
                            , false, false
                            , response.realnameStatus != null && response.realnameStatus
                            , response.realnameRequired == null || response.realnameRequired
                            , -1, response.realnameAge == null ? 0 : response.realnameAge.intValue());
                }

                @Override
                public void onError(TaskCallback.TaskErrorCode error, String message) {
                }
            }).silent().execute();
        }
        // Sends the result back to the launcher when one is given. With none, the activity simply
        // finishes.
        if (result != null) {
            result.sendTo(activity);
        } else {
            ((Activity) activity).finish();
        }
    }

    @Override
    // 设备切换大小屏后，应该刷新界面
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // wideScreen is flipped only when the screen size class changed. bindAccount(false) then
        // rebuilds the views from cached entries and fetches only when no cache exists.
        if (ViewUtils.isScreenSizeChanged(wideScreen, newConfig)) {
            wideScreen = !wideScreen;
            bindAccount(false);
        }
    }
}
