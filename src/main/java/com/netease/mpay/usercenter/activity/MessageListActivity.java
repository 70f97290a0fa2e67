/*
 * Shows the player's mailbox by loading game messages from local history, falling back to the
 * server, and then rendering either a list or an empty-mailbox hint. onCreate starts a local
 * HistoryTask with no progress indicator. A non-logout error starts a remote HistoryTask, and if
 * that also fails an empty list is shown. Logout errors from either task go to ensureLoggedIn.
 * showMessages replaces the content view and binds rows through MessageListAdapter. Tapping a row
 * marks it read, refreshes the list and opens the detail page with request code 0, whose
 * LoginExpiredResult is handled in onActivityResult.
 */
package com.netease.mpay.usercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.StringTemplates;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginExpiredResult;
import com.netease.mpay.intent.MessageDetailIntent;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.storage.module.GameMessage;
import com.netease.mpay.task.HistoryTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.BaseListAdapter;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.MessageListAdapter;
import com.netease.mpay.widget.media.ImageLoader;
import com.netease.mpay.widget.sound.SoundBox;

import java.util.ArrayList;
import java.util.Date;

public class MessageListActivity extends UserCenterBaseActivity {

    private MessageDialog dialog;
    /**
     * Assigned in showMessages when a non-empty list is bound.
     */
    private ListView messageListView;
    private Resources resources;
    /**
     * Set in bindMessageList, so it exists before any row can be clicked; openMessage uses it to
     * refresh the rows.
     */
    private MessageListAdapter messageAdapter;

    public MessageListActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A LoginExpiredResult is returned to the caller while the page is still shown.
     */
    private void ensureLoggedIn() {
        if (isActivityValid()) {
            LoginExpiredResult loginExpiredResult = new LoginExpiredResult();
            loginExpiredResult.sendTo(activity);
        }
    }

    /**
     * Called right after each setContentView in showMessages, so the title, close and back
     * controls are set again for whichever layout was just loaded.
     */
    private void showMailboxTitle() {
        setCloseVisible(true);
        setBackVisible(true);
        setTitle2(resources.getString(R.string.netease_mpay__set_mailbox));
    }

    /**
     * Close hands a RefreshResult back to the caller, while back only finishes without a result;
     * both tell the page's callback (a login waiting for its security message is completed).
     */
    @Override
    protected void onCloseClicked() {
        ((ActivityParams) intentData).handleResult(activity, new RefreshResult());
    }

    @Override
    protected void onBackClicked() {
        ((ActivityParams) intentData).dispatchResult(activity, new RefreshResult());
        ((Activity)activity).finish();
    }

    @Override
    protected ActivityParams parseIntent(Intent intent) {
        return new ActivityParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showMailboxTitle and bindMessageList read resources, so it must be set before any task
        // callback reaches showMessages.
        resources = ((Context) activity).getResources();
        dialog = new MessageDialog(activity);

        // Load the local history first, fall back to the server on failure
        new HistoryTask(activity, ((ActivityParams) (intentData)).getGameId(), ((ActivityParams) (intentData)).getUid(),
                HistoryTask.HistoryTaskType.FETCH_HISTORY_LOCAL, new TaskCallback() {
            // A null result is ignored, leaving the screen with whatever content it already had.
            public void onMessagesLoaded(ArrayList messages) {
                if (messages != null) {
                    showMessages(messages);
                }
            }

            @Override
            public void onSuccess(Object o) {
                onMessagesLoaded((ArrayList) o);
            }

            @Override
            public void onError(TaskErrorCode errorCode, String s) {
                // A logout error does not fall back to the server, because the session is gone.
                if (errorCode == TaskErrorCode.ERR_LOGOUT) {
                    ensureLoggedIn();
                } else {
                    // The remote fetch runs with the default progress behaviour, unlike the local
                    // one, which uses withoutProgress.
                    new HistoryTask(activity, ((ActivityParams) (intentData)).getGameId(),
                            ((ActivityParams) (intentData)).getUid(), HistoryTask.HistoryTaskType.FETCH_HISTORY_REMOTE, new TaskCallback() {
                        public void onMessagesLoaded(ArrayList messages) {
                            if (messages != null) {
                                showMessages(messages);
                            }
                        }

                        @Override
                        public void onSuccess(Object o) {
                            onMessagesLoaded((ArrayList) o);
                        }

                        @Override
                        public void onError(TaskErrorCode taskErrorCode, String s) {
                            if (taskErrorCode == TaskErrorCode.ERR_LOGOUT) {
                                ensureLoggedIn();
                            } else {
                                // Other remote failures show the empty-mailbox layout instead of
                                // leaving the screen blank.
                                showMessages(new ArrayList());
                            }
                        }
                    }).execute();
                }
            }
        }).withoutProgress().execute();
    }

    private void showMessages(ArrayList messages) {

        // A null or empty list selects the empty layout, whose hint text is formatted from a
        // template for this game id.
        if (messages != null && !messages.isEmpty()) {
            ((Activity) activity).setContentView(R.layout.netease_mpay__login_game_message_list);

            showMailboxTitle();
            ListView list = (ListView) ((Activity) activity).findViewById(R.id.netease_mpay__login_game_message_list);
            bindMessageList(messageListView = list, messages);
        } else {
            ((Activity) activity).setContentView(R.layout.netease_mpay__login_game_message_empty_list);

            showMailboxTitle();
            TextView empty = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__return_tips);
            String tips = StringTemplates.format(activity, ((ActivityParams) (intentData))
                    .getGameId(), R.string.netease_mpay__set_empty_mailbox_guide_template);
            empty.setText(tips);
        }
    }

    private void bindMessageList(AdapterView view, ArrayList messageList) {
        // One pixel size is used for both the width and height of every message icon.
        final int iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_40);
        final BaseListAdapter.ItemBinder itemBinder = new BaseListAdapter.ItemBinder() {

            @Override
            public void bindView(View row, Object item, int position) {
                bindMessage(row, (GameMessage) item, position);
            }

            // Fills one row from a message. Its time is passed to new Date, so it is read as epoch
            // milliseconds and shown as a date such as 2020-01-31.
            public void bindMessage(View row, GameMessage gameMessage, int position) {
                ImageLoader imageLoader = new ImageLoader(gameMessage.iconUrl, iconSize, iconSize);
                // The same logo serves as placeholder and error image, so a row shows the logo
                // until a loaded icon replaces it.
                imageLoader.placeholder(R.drawable.netease_mpay__ic_message_logo).errorImage(R.drawable.netease_mpay__ic_message_logo).load(((Context) activity).getApplicationContext(),
                        ((ActivityParams) intentData).getGameId(),
                        row.findViewById(R.id.netease_mpay__login_message_insect));

                ((TextView) row.findViewById(R.id.netease_mpay__login_message_title)).setText(gameMessage.title);
                ((TextView) row.findViewById(R.id.netease_mpay__login_message_abstract)).setText(gameMessage.summary);
                ((TextView) row.findViewById(R.id.netease_mpay__login_message_date)).setText(DateFormat.format("yyyy-MM-dd", new Date(gameMessage.time)).toString());

                ImageView tool = (ImageView) row.findViewById(R.id.netease_mpay__login_tool_new);

                // 0: unread, 1: read
                switch (gameMessage.readState) {
                    // Only 0 shows the new marker and only 1 hides it; any other readState leaves
                    // the marker's visibility unchanged.
                    case 0:
                        tool.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        tool.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        // The adapter is kept so openMessage can notify it after changing a message's read state.
        this.messageAdapter = new MessageListAdapter(activity, view, messageList, R.layout.netease_mpay__login_game_message_item, itemBinder);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Rows hold GameMessage items, so the item at the clicked position is cast back to
                // a message.
                GameMessage gameMessage = (GameMessage) parent.getItemAtPosition(position);
                openMessage(gameMessage);
                SoundBox.getInstance().play(1);
            }
        });
    }

    private void openMessage(GameMessage gameMessage) {
        // A null item is ignored, so no detail page is opened.
        if (gameMessage == null) {
            return;
        }
        // The message is marked read in memory and the adapter is notified, so the row's new
        // marker hides before the detail page opens.
        gameMessage.readState = 1;
        messageAdapter.getAdapter().notifyDataSetChanged();

        // onActivityResult matches request code 0 to handle the detail page's result.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.UserMessageDetailActivity, new MessageDetailIntent(((ActivityParams) intentData)
                .getBaseParams(), gameMessage.id), null, Integer.valueOf(0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Only a LoginExpiredResult from the detail page is acted on: ensureLoggedIn passes it up.
        if (requestCode == 0) {
            if (result instanceof LoginExpiredResult) {
                ensureLoggedIn();
            }
        }
    }
}
