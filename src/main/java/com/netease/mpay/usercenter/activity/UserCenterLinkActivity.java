/*
 * Opens one user-center entry as a web page for a stored, logged-in account, then reports how it
 * ended to the caller's callback. onCreate checks the intent and loads the account and config. It
 * either launches the page at once, or first runs UserInfoTask so that onSuccess can look the
 * entry up in the returned entry list. When the page returns with request code 7 or 10,
 * closeAfterLink either closes and calls onClose, or, for the real-name entry, reports real-name
 * status. Every failure goes through finishWithError, which finishes the activity and passes a
 * numeric code to onFailure.
 */
package com.netease.mpay.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LinkIntentBuilder;
import com.netease.mpay.intent.UserCenterIntent;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.EntryList;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.task.RealnameTask;
import com.netease.mpay.task.UserInfoTask;
import com.netease.mpay.task.core.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class UserCenterLinkActivity extends BasePage implements TaskCallback {

    // Entries that cannot be opened as a link from here
    private static final List excludedPages = new ArrayList() {
        {
            // onCreate checks entry names against this list with contains(); a match ends with
            // error code 5 before storage is read.
            add("deposit");
            add("guest_bind");
            add("mail");
            add("feedback");
            add("logout");
        }
    };

    /**
     * Null until onCreate finds the account; checkRealnameStatus fails with code 1000 if it is
     * still null.
     */
    private AccountInfo account;
    /**
     * Loaded in onCreate before either path can reach openWebLink, which reads forumUrl from it.
     */
    private UserConfig settings;

    public UserCenterLinkActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Runs only after the web page returns. The "urs_realname" branch finishes the activity itself
     * inside checkRealnameStatus, sometimes only once a background task answers.
     */
    private void closeAfterLink() {
        String page = ((UserCenterIntent) intentData).entryName;
        if (TextUtils.equals(page, "urs_realname")) {
            checkRealnameStatus();
        } else {
            ((Activity) activity).finish();
            UserCenterIntent uci = (UserCenterIntent) intentData;
            if (uci.callback != null) {
                uci.callback.onClose();
            }
        }
    }

    private void checkRealnameStatus() {
        // Without an account no uid is available for the status lookup, so the caller gets code
        // 1000.
        if (account == null) {
            finishWithError(1000);
            return;
        }
        // A status already stored on the account is reported at once, with no server call.
        if (account.hasRealnameStatus()) {
            ((Activity) activity).finish();
            ((UserCenterIntent) intentData).callback.onRealnameStatus(account.realnameStatus, account.realnameAge);
        } else {
            UserCenterIntent userCenterIntent = (UserCenterIntent) intentData;
            // In this mode the caller gets null status and age immediately, and AASProxy is asked
            // to run its own check afterwards.
            if (userCenterIntent.checkRealnameByAas) {
                ((Activity) activity).finish();
                ((UserCenterIntent) intentData).callback.onRealnameStatus(null, null);
                AASProxy.getInstance().checkRealnameStatus(account.uid, ServerHelper.accountTypeName(account.type),
                        null);
            } else {
                // The activity stays open until the silent background task answers, and both
                // callbacks finish it.
                new RealnameTask(activity, userCenterIntent.getGameId(), ((UserCenterIntent) intentData).getUid(), RealnameTask.RealnameMode.REALNAME_STATUS_IN_BACKGROUND, new RealnameTask.RealnameCallback() {
                    @Override
                    public void onResult(RealnameResponse realnameResponse) {
                        ((Activity) activity).finish();
                        ((UserCenterIntent) intentData).callback.onRealnameStatus(realnameResponse.realnameStatus, realnameResponse.realnameAge);
                        // The caller receives the raw response values, but AASProxy gets defaults
                        // for nulls: pending null becomes false, status null becomes true, and age
                        // null becomes 0.
                        AASProxy.getInstance().updateRealnameStatus(account.uid, ServerHelper.accountTypeName(account.type), "", false, false, (realnameResponse.realnamePending == null) ? false : realnameResponse.realnamePending, (realnameResponse.realnameStatus == null) ? true : realnameResponse.realnameStatus, -1, (realnameResponse.realnameAge == null) ? 0 : realnameResponse.realnameAge);
                    }

                    // A failed lookup is reported as null status and age, not as onFailure.
                    @Override
                    public void onError(TaskErrorCode taskErrorCode, String s) {
                        ((Activity) activity).finish();
                        ((UserCenterIntent) intentData).callback.onRealnameStatus(null, null);
                    }
                }).silent().execute();
            }
        }
    }

    @Override
    public void onSuccess(Object o) {
        // UserInfoTask is started with this object as its callback, so its result arrives here as
        // a LoginResponse.
        openLinkFromResponse((LoginResponse) o);
    }

    @Override
    protected UserCenterIntent parseIntent(Intent intent) {
        return new UserCenterIntent(intent);
    }

    private void openWebLink(String url) {
        // The name "forum" opens the configured forumUrl in LINK_URL mode with request code 10.
        // Any other name is passed as a link name in OUTGOING mode with request code 7.
        // onActivityResult sends both codes to closeAfterLink.
        if ("forum".equals(url)) {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.WebLinksActivity,
                    new LinkIntentBuilder(((UserCenterIntent) intentData).getLaunchParams(), LinkType.WebLinkMode.LINK_URL).setUrl(settings.forumUrl),
                    null, Integer.valueOf(10));
        } else {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.WebLinksActivity,
                    new LinkIntentBuilder(((UserCenterIntent) intentData).getLaunchParams(), LinkType.WebLinkMode.OUTGOING).setLinkName(url),
                    null, Integer.valueOf(7));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing game id, an empty entry name, a missing callback or an excluded entry ends
        // with code 5. For example, entryName "logout" gives code 5.
        if (((UserCenterIntent) intentData).getGameId() == null
                || TextUtils.isEmpty(((UserCenterIntent) intentData).entryName)
                || ((UserCenterIntent) intentData).callback == null
                || excludedPages.contains(((UserCenterIntent) intentData).entryName)) {
            finishWithError(5);
            return;
        }

        AccountStorage storage = new AccountStorage(activity, ((UserCenterIntent) intentData).getGameId());
        account = storage.accountStore().getAccount(((UserCenterIntent) intentData).getUid());
        // The account must exist, be valid and be logged in; otherwise the caller gets code 2.
        if (account == null || !account.valid || !account.loggedIn) {
            finishWithError(2);
            return;
        }

        settings = storage.configStore().getUserConfig();

        UserCenterIntent userCenterIntent = (UserCenterIntent) intentData;
        // openDirectly skips the server round trip, so the entry name is never checked against the
        // server's entry list.
        if (userCenterIntent.openDirectly) {
            openWebLink(userCenterIntent.entryName);
        } else {
            // Results come back through this class: onSuccess opens the link and onError fails
            // with code 1.
            new UserInfoTask(activity, userCenterIntent.getGameId(), ((UserCenterIntent) intentData).getUid(), this).hideProgress().execute();
        }
    }

    private void finishWithError(int code) {
        ((Activity) activity).finish();
        UserCenterIntent uci = (UserCenterIntent) intentData;
        if (uci.callback != null) {
            uci.callback.onFailure(code);
        }
    }

    public void openLinkFromResponse(LoginResponse response) {
        UserCenterIntent uci = (UserCenterIntent) intentData;

        EntryList.EntryItem entryItem = null;
        // A linear search in which the first entry whose name equals the requested one wins.
        for (Object item : response.entries.items) {
            EntryList.EntryItem entry = (EntryList.EntryItem) item;
            if (TextUtils.equals(uci.entryName, entry.id)) {
                entryItem = entry;
                break;
            }
        }

        // A name the server did not list ends with code 3.
        if (entryItem == null) {
            finishWithError(3);
            return;
        }

        // The matched name equals uci.entryName, so the launch is the same as in the openDirectly
        // path.
        openWebLink(entryItem.id);
    }

    @Override
    public void onError(TaskCallback.TaskErrorCode errorCode, String msg) {
        finishWithError(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Any other request code is treated as a failure with code 1000.
        if (requestCode == 7 || requestCode == 10) {
            closeAfterLink();
        } else {
            finishWithError(1000);
        }
    }
}
