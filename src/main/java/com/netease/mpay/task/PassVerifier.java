package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.MessageDialog;

/**
 * The server wants the account verified again before it pays. No verification page is in the
 * library: the user is told so and the step is cancelled.
 */
public class PassVerifier {
    public interface VerifyCallback {
        void onCancel();

        void onSuccess(String deviceToken);
    }

    public static void verify(Activity activity, String gameId, String uid, String account, String accountUid, String token, final VerifyCallback callback) {
        new MessageDialog(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__pay_need_verify),
                ResourceUtils.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                });
    }
}
