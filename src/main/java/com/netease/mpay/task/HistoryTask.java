/*
 * Loads or syncs an account's game messages in one of four modes. Local mode answers from the
 * profile store alone. The other modes first need a stored account that still has a token. They
 * then fetch the server's list, let it replace the kept list for the uid, and return it.
 * Upload-state mode also sends the ids of the kept messages marked read.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.HistoryRequest;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.GameMessage;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

import java.util.ArrayList;

/**
 * The account's game messages: those kept on the device (local; none kept fails), or the
 * server's (remote, prefetch), which are then kept; uploading the state sends which kept messages were read. The
 * answer is the list of messages. A logged-out account fails as an expired login.
 */
public class HistoryTask extends BaseTask2 {
    public enum HistoryTaskType {
        FETCH_HISTORY_LOCAL,
        FETCH_HISTORY_REMOTE,
        PREFETCH_HISTORY,
        UPLOAD_STATE
    }

    private final String uid;
    private final HistoryTaskType type;

    public HistoryTask(Activity activity, String gameId, String uid, HistoryTaskType type, TaskCallback callback) {
        super(activity, gameId, null, callback);
        this.uid = uid;
        this.type = type;
        setForeground();
    }

    /**
     * Switches the task from foreground to background and returns this, so it can be chained after
     * the constructor.
     */
    public HistoryTask withoutProgress() {
        setBackground();
        return this;
    }

    @Override
    protected Object buildRequest(TaskSession session) throws ServerException {
        // Read for every mode: local mode answers with it, and upload-state mode takes its read
        // ids from it.
        ArrayList<GameMessage> kept = session.storage.profileStore().getMessages(uid);
        if (type == HistoryTaskType.FETCH_HISTORY_LOCAL) {
            if (kept.isEmpty()) {
                // An empty kept list fails with the network code rather than ending as an empty
                // success.
                throw new ServerException(ServerException.CODE_NETWORK, "no messages kept");
            }
            return kept;
        }
        AccountInfo account = session.storage.accountStore().getAccount(uid);
        if (account == null || account.token == null) {
            // A missing account or a null token fails before any server call, with code 1302 and
            // the login-expired message.
            throw new ServerException(1302, ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        String readIds = null;
        if (type == HistoryTaskType.UPLOAD_STATE) {
            ArrayList<String> ids = new ArrayList<>();
            for (GameMessage message : kept) {
                // Only readState 1 counts. For example, kept messages a(1), b(0), c(1) give
                // readIds "a,c", and no read messages give "". For the other remote modes readIds
                // stays null.
                if (message.readState == 1) {
                    ids.add(message.id);
                }
            }
            readIds = TextUtils.join(",", ids);
        }
        @SuppressWarnings("unchecked")
        ArrayList<GameMessage> messages = (ArrayList<GameMessage>) new ServerCaller(activity, appId, config)
                .send(new HistoryRequest(appId, uid, account.token, readIds));
        // The server's list replaces the kept one for this uid, so a later local fetch returns it.
        session.storage.profileStore().saveMessages(uid, messages);
        return messages;
    }
}
