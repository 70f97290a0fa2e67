/*
 * Drives an account-picker login screen. On creation it opens account storage for the game,
 * reads the session's user config and shows a list of stored accounts, with subclass-excluded
 * types removed and one account preselected. Picking an account either resumes it through a
 * token-based login task or starts a login for its type. Adding an account, or picking from an
 * empty list, starts a fresh login. Every path reports back through the shared loginCallback,
 * which re-resolves selectedUser from storage and hands the user to the subclass's
 * onAuthenticated.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppContext;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.User;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MessageResult;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.storage.module.UserList;
import com.netease.mpay.server.response.AvatarLoader;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.ServerLoginState;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.UserLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.AccountListView;
import com.netease.mpay.widget.MessageDialog;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractLoginActivity<T extends AuthCallbackIntentData> extends BaseLoginActivity<T> {
    ///////////////////////////////////////////////////////////////////////////
    // template and data
    ///////////////////////////////////////////////////////////////////////////

    protected Resources resources;
    /**
     * Created in onCreate for the game; every user-list load and removal goes through
     * its account store, so it must exist before showAccountList runs.
     */
    protected AccountStorage storage;

    protected MessageDialog dialog;

    /**
     * Starts as a default instance so needsRelogin can be evaluated before onCreate replaces it
     * with the session's stored config.
     */
    protected UserConfig loginConfig = new UserConfig();
    /**
     * Replaced wholesale on each reload and null until the first load, which hasUsers and findUser
     * both tolerate.
     */
    protected UserList userList;
    /**
     * The account the list highlights and that login actions act on; may be null when no stored
     * account matches.
     */
    protected AccountInfo selectedUser;

    ///////////////////////////////////////////////////////////////////////////
    // interface
    ///////////////////////////////////////////////////////////////////////////

    protected abstract void startLoginFlow();

    protected abstract String getSourceName();

    protected abstract void onAuthenticated(User user);

    protected abstract LoginIntent.Mode getLoginConfig();

    /**
     * Relogin only takes effect when a subclass returns true here and the stored config also has
     * reloginEnabled set, see needsRelogin.
     */
    protected boolean supportsRelogin() {
        return false;
    }

    /**
     * Account types listed here are removed from the loaded user list; null or empty keeps every
     * account.
     */
    protected List getExcludedTypes() {
        return null;
    }

    protected void onViewClicked(View v) {
    }

    private boolean needsRelogin() {
        return supportsRelogin() && loginConfig.reloginEnabled;
    }

    /**
     * Rebuilds the list from storage each time it is shown, so removals and logins made since the
     * last showing are reflected; nothing is shown once the activity is finishing.
     */
    private void showAccountList() {
        if (isFinishing()) {
            return;
        }
        reloadUserList();
        // With null, the selection is reset to the list's default uid, or to its first account if
        // that uid is absent; with an empty list, selectedUser is left as it was.
        selectUser(null);
        AccountListView.Data data = new AccountListView.Data(selectedUser, userList, getSourceName(), needsRelogin());
        AccountListView.Listener listener = new AccountListView.Listener() {
            @Override
            public void onRefresh() {
                startLoginFlow();
            }

            @Override
            public void onRetry() {
                // Retry behaves the same as refresh: both restart the subclass's login flow.
                onRefresh();
            }

            @Override
            public void onAddAccount() {
                AppContext.getInstance().startLogin(activity, ((AuthCallbackIntentData) intentData).getCommonData(), getLoginConfig(), null, null, loginCallback, 1);
            }

            @Override
            public void onAccountSelected(final AccountInfo theUser) {
                selectedUser = theUser;
                // An empty list offers nothing to resume, so a fresh login starts, the same as
                // adding an account.
                if (!hasUsers(userList)) {
                    AppContext.getInstance().startLogin(activity, ((AuthCallbackIntentData) intentData).getCommonData(), getLoginConfig(), null, null, loginCallback, 1);
                } else if (!TextUtils.isEmpty(selectedUser.token)) {
                    // With a stored token, the account is resumed by a login task; on success the
                    // returned uid and response continue the login with loginCallback attached.
                    new UserLoginTask(activity, ((AuthCallbackIntentData) intentData).getGameId(), ((AuthCallbackIntentData) intentData).getLaunchConfig(), selectedUser, true, new Tasks.LoginCallback() {
                        @Override
                        public void onSuccess(String uid, LoginResponse2 loginResponse) {
                            AppContext.getInstance().startLogin(activity, ((AuthCallbackIntentData) intentData).withCallback(loginCallback), uid, loginResponse, null, null, null);
                        }

                        @Override
                        public void onError(final TaskCallback.TaskErrorCode code, final String message) {
                            // A deleted account is first removed from local storage, so later
                            // reloads no longer list it.
                            if (TaskCallback.TaskErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED == code) {
                                storage.accountStore().removeUser(selectedUser.uid, ((AuthCallbackIntentData) intentData).isGuestBind());
                            }
                            AppContext.getInstance().startLogin(activity, ((AuthCallbackIntentData) intentData).withCallback(loginCallback), code, selectedUser, null, null, new AppContext.ErrorHandler() {
                                @Override
                                public void handle() {
                                    // Logout and account-in-deletion are handled apart from other
                                    // codes; for example, ERR_LOGOUT with relogin off clears the
                                    // token and calls loginWithUser, which then starts a login for
                                    // the account's type.
                                    boolean needsRelogin = TaskCallback.TaskErrorCode.ERR_LOGOUT == code;
                                    boolean accountIsInDeletion = TaskCallback.TaskErrorCode.ERR_ACCOUNT_IN_DELETION == code;
                                    if (needsRelogin || accountIsInDeletion) {
                                        // In relogin mode the user is told the login expired, and
                                        // dismissing the dialog shows an empty message result.
                                        if (needsRelogin()) {
                                            dialog.show(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again),
                                                    ResourceUtils.getString(activity, R.string.netease_mpay__i_know), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            MessageResult result = new MessageResult("", true);
                                                            result.show(activity);
                                                        }
                                                    });
                                        } else {
                                            if (accountIsInDeletion) {
                                                dialog.show(message);
                                                reloadUserList();
                                                selectedUser = findUser(selectedUser.uid);
                                                showAccountList();
                                            } else {
                                                selectedUser.token = null;
                                                loginWithUser(selectedUser);
                                            }
                                        }
                                    } else {
                                        // A deleted account clears the selection and redraws the
                                        // list, which then selects the default or first remaining
                                        // account.
                                        if (TaskCallback.TaskErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED == code) {
                                            dialog.show(message);
                                            selectedUser = null;
                                            showAccountList();
                                        } else {
                                            dialog.show(message);
                                        }
                                    }
                                }
                            });
                        }
                    }, null).execute();
                } else {
                    // Accounts without a token go straight to a login for their type.
                    loginWithUser(selectedUser);
                }
            }

            @Override
            public void loadAvatar(ImageView avatarView, int accountType) {
                // Avatar loading is delegated, per account type, to the state looked up for the
                // game.
                ServerLoginState state = AvatarLoader.get(activity, ((AuthCallbackIntentData) intentData).getGameId()).forType(accountType);
                state.loadAvatar(activity, ((AuthCallbackIntentData) intentData).getGameId(), avatarView);
            }

            @Override
            public void onViewClicked(View view) {
                AbstractLoginActivity.this.onViewClicked(view);
            }
        };
        // The style comes from loginConfig, so the list takes the session's config only after
        // onCreate has replaced the default.
        new AccountListView(activity, data, listener, buildViewState(loginConfig)).show();
    }

    private void reloadUserList() {
        userList = storage.accountStore().loadUsers();
        filterUsers();
    }

    private void filterUsers() {
        List excludedList = getExcludedTypes();
        // There is nothing to filter without an exclusion list or without accounts.
        if (excludedList == null || excludedList.isEmpty() || userList == null || userList.accounts.isEmpty()) {
            return;
        }

        // drop null entries and accounts whose type is excluded
        Iterator<AccountInfo> it = userList.accounts.iterator();
        // Removal goes through the iterator so the list can change while it is walked; removing
        // inside a for-each loop would throw ConcurrentModificationException.
        while (it.hasNext()) {
            AccountInfo account = it.next();
            if (account == null || excludedList.contains(account.type)) {
                it.remove();
            }
        }
    }

    protected void setupView() {
        showAccountList();
    }

    /**
     * Linear search by uid; an empty uid, an unloaded list or no match all yield null.
     */
    private AccountInfo findUser(String uid) {
        if (!TextUtils.isEmpty(uid) && userList != null) {
            for (AccountInfo account : userList.accounts) {
                if (TextUtils.equals(uid, account.uid)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * A non-null argument is taken as is; otherwise the default uid wins, then the first account.
     * Example: accounts [a, b] with defaultUid b selects b, and with defaultUid c selects a.
     */
    protected void selectUser(AccountInfo theUser) {
        if (theUser != null) {
            selectedUser = theUser;
            return;
        }

        if (!hasUsers(userList)) {
            return;
        }

        selectedUser = findUser(userList.defaultUid);
        if (selectedUser == null && !userList.accounts.isEmpty()) {
            selectedUser = userList.accounts.get(0);
        }
    }

    /**
     * True only for a loaded list with at least one account; assumes accounts itself is never
     * null.
     */
    public static boolean hasUsers(UserList userList) {
        return userList != null && !userList.accounts.isEmpty();
    }

    ///////////////////////////////////////////////////////////////////////////
    // inherit
    ///////////////////////////////////////////////////////////////////////////

    public AbstractLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resources = activity.getResources();

        // Order matters: storage must exist before the config is read from its session, and both
        // must be set before setupView draws the list.
        storage = new AccountStorage(activity, ((AuthCallbackIntentData) intentData).getGameId());
        loginConfig = storage.configStore().getUserConfig();
        dialog = new MessageDialog(activity);
        setupView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The account list is shown again after a configuration change, so the view is rebuilt for
        // the new configuration.
        showAccountList();
    }

    @Override
    protected void handleResult(IntentResult result) {
        // Refresh results restart the flow and message results become a toast; null and any other
        // result type are ignored.
        if (result == null) {
            return;
        } else if (result instanceof RefreshResult) {
            startLoginFlow();
        } else if (result instanceof MessageResult) {
            toast(((MessageResult) result).message);
        }
    }

    /**
     * Shared by every login path started here. On success it reloads all users without applying
     * filterUsers and selects the account matching the user's type and token; if several match,
     * the last one wins, and with no match selectedUser stays null.
     */
    private final AuthenticationCallback loginCallback = new BaseAuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            userList = storage.accountStore().loadAllUsers();
            selectedUser = null;
            for (AccountInfo account : userList.accounts) {
                if (account.type == user.type && account.token != null && account.token.equals(user.token)) {
                    selectedUser = account;
                }
            }
            onAuthenticated(user);
        }
    };

    /**
     * Checks run in order. In relogin mode it refuses and shows a no-user message. For type 2 with
     * an expired token it only shows a toast. If the type's state needs mobile verification and
     * mobile login is allowed or the account requires it, a mobile-prompted login starts.
     * Otherwise a login for the account's type is started for a result.
     */
    protected void loginWithUser(AccountInfo user) {
        if (needsRelogin()) {
            new MessageResult(ResourceUtils.getString(activity, R.string.netease_mpay__scancode_err_login_no_user)).show(activity);
            return;
        } else if (user.type == 2 && user.isTokenExpired()) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        } else if (AvatarLoader.get(activity, ((AuthCallbackIntentData) intentData).getGameId())
                .forType(user.type).needsMobileVerify && (loginConfig.mobileLoginAllowed || LoginRules.requiresMobile(user))) {
            AppContext.getInstance().startLogin(activity, ((AuthCallbackIntentData) intentData).getCommonData(), getLoginConfig(), ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile),
                    null, loginCallback, 1);
        } else {
            AppContext.LoginParams loginParams = new AppContext.LoginParams(user.type).setAccount(user);
            // The new intent data keeps the callback id and loginCallback but carries
            // loginParams.loginUid, and the result is forwarded to this activity's
            // onActivityResult.
            AppContext.getInstance().startLoginForResult(activity, new AuthCallbackIntentData(((AuthCallbackIntentData) intentData).getCommonData(), loginCallback, loginParams.loginUid, false), loginParams, 6, new AppContext.ResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
                    AbstractLoginActivity.this.onActivityResult(requestCode, resultCode, data, result);
                }
            });
        }
    }
}
