/*
 * Shows one stored game message and marks it read. onCreate ends with a LoginExpiredResult when
 * there is no current account or it has no token. Otherwise it scans the account's stored messages
 * for the id from the intent. On a match it sets readState to 1, saves the list back and fills the
 * layout. With no match, the activity finishes.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.LoginExpiredResult;
import com.netease.mpay.intent.MessageDetailIntent;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.GameMessage;

import java.util.ArrayList;
import java.util.Date;

/**
 * One game message of the logged-in account, as the mailbox kept it: its title, summary and date.
 * Opening it marks it read in the kept list, which the mailbox's state upload sends. Without a
 * logged-in account the page ends as an expired login; a message not kept closes it.
 */
public class UserMessageDetailActivity extends UserCenterBaseActivity {
    public UserMessageDetailActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected MessageDetailIntent parseIntent(Intent intent) {
        return new MessageDetailIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountStorage storage = new AccountStorage(activity, intentData.getGameId());
        AccountInfo account = storage.accountStore().getCurrent(null);
        // A stored account whose token is null counts as logged out, the same as having no
        // account.
        if (account == null || account.token == null) {
            new LoginExpiredResult().sendTo(activity);
            return;
        }
        ArrayList<GameMessage> messages = storage.profileStore().getMessages(account.uid);
        for (GameMessage message : messages) {
            // The first message whose id equals the intent's id is used, and the loop returns
            // there. Any later duplicates stay unread.
            if (message.id.equals(((MessageDetailIntent) intentData).messageId)) {
                message.readState = 1;
                // The whole list is saved under the account's uid, so the changed readState
                // persists alongside the other messages.
                storage.profileStore().saveMessages(account.uid, messages);
                activity.setContentView(R.layout.netease_mpay__login_game_message_item);
                ((TextView) activity.findViewById(R.id.netease_mpay__login_message_title)).setText(message.title);
                ((TextView) activity.findViewById(R.id.netease_mpay__login_message_abstract)).setText(message.summary);
                ((TextView) activity.findViewById(R.id.netease_mpay__login_message_date)).setText(DateFormat.format("yyyy-MM-dd", new Date(message.time)));
                // Hides the layout's new indicator, since this message has just been marked read.
                activity.findViewById(R.id.netease_mpay__login_tool_new).setVisibility(View.INVISIBLE);
                return;
            }
        }
        // Reached only when no stored message matched, leaving nothing to show.
        activity.finish();
    }

    @Override
    protected void onBackClicked() {
        activity.finish();
    }

    @Override
    protected void onCloseClicked() {
        activity.finish();
    }
}
