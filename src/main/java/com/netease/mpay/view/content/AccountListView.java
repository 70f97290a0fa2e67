/*
 * Renders the stored accounts into the account-list layout and routes each user action to the
 * Listener. show falls back to listener.onRefresh when the list is null or empty. Otherwise it
 * inflates one row per account, sets its name, lets the listener load the avatar by account type,
 * and highlights the row whose uid matches the selected user. Row clicks go to onAccountSelected.
 * The add-account and cancel buttons go to onAddAccount and onViewClicked.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.UserList;

/**
 * The login page's list of stored accounts, the selected one marked; picking one logs it in,
 * "another account" starts a new login. With no account stored, the new login starts at once.
 */
public class AccountListView {
    /**
     * Background given to the row of the selected account.
     */
    private static final int SELECTED_COLOR = 0xFFE3EDF7;

    public interface Listener {
        void onRefresh();

        void onRetry();

        void onAddAccount();

        void onAccountSelected(AccountInfo account);

        void loadAvatar(ImageView avatarView, int accountType);

        void onViewClicked(View view);
    }

    /**
     * Input to show: selectedUser picks the highlighted row and userList supplies the rows.
     */
    public static class Data {
        public final AccountInfo selectedUser;
        public final UserList userList;
        public final String sourceName;
        public final boolean relogin;

        public Data(AccountInfo selectedUser, UserList userList, String sourceName, boolean relogin) {
            this.selectedUser = selectedUser;
            this.userList = userList;
            this.sourceName = sourceName;
            this.relogin = relogin;
        }
    }

    private final Activity activity;
    private final Data data;
    private final Listener listener;
    private final BaseLoginActivity.ViewState viewState;

    public AccountListView(Activity activity, Data data, Listener listener, BaseLoginActivity.ViewState viewState) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.viewState = viewState;
    }

    public void show() {
        // A null list and an empty one are treated alike, and no content view is set in that case.
        if (data.userList == null || data.userList.accounts.isEmpty()) {
            listener.onRefresh();
            return;
        }
        activity.setContentView(R.layout.netease_mpay__login_account_list);
        ViewGroup list = activity.findViewById(R.id.netease_mpay__login_account_list);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The final loop variable lets each row's click listener capture its own account.
        for (final AccountInfo account : data.userList.accounts) {
            // Inflated against the list with attachToRoot false, so layout params come from the
            // parent, then added explicitly below.
            View item = inflater.inflate(R.layout.netease_mpay__login_account_item, list, false);
            ((TextView) item.findViewById(R.id.netease_mpay__login_account_name)).setText(account.userName);
            listener.loadAvatar((ImageView) item.findViewById(R.id.netease_mpay__login_avatar), account.type);
            // Matching is by uid, so an account with a null uid is never highlighted. If uids
            // repeat, more than one row can be highlighted.
            if (data.selectedUser != null && account.uid != null && account.uid.equals(data.selectedUser.uid)) {
                item.setBackgroundColor(SELECTED_COLOR);
            }
            item.setTag(account.uid);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccountSelected(account);
                }
            });
            list.addView(item);
        }
        activity.findViewById(R.id.netease_mpay__login_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddAccount();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClicked(v);
            }
        });
    }
}
