/*
 * Shows the user info page for a bound third-party account. The onCreate method finishes straight
 * away unless there is a callback and a stored account that is both bound and third-party. It then
 * fills in the name, shows the nickname only on a wide layout, and loads the avatar. Close and
 * back report a cancel through the callback, while switching account launches the switch flow and
 * finishes without a cancel. The dismissed flag, set on every finishWithAction path, ensures
 * onDestroy reports a cancel only when none of these paths has already run.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AppContext;
import com.netease.mpay.BasePage;
import com.netease.mpay.R;
import com.netease.mpay.StringUtils;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.IntentActions;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.LoadingHelper;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageLoader;
import com.netease.mpay.widget.media.ImageTransform;

public class UserInfoActivity extends BasePage {
    private AccountInfo userInfo;
    private AccountStorage storage;
    private boolean isWide;
    private UserConfig userInfoModule;
    /**
     * Set by finishWithAction and read in onDestroy.
     */
    private boolean dismissed;


    public UserInfoActivity(FragmentActivity activity) {
        super(activity);
    }

    private void dismissWithState(boolean cancel) {
        // A null result makes finishWithAction call activity.finish() instead of sending a result.
        finishWithAction(null, cancel);
    }

    private void switchAccount() {
        AppContext.getInstance().launch(
                activity,
                ((ActivityParams) intentData).getAppId(),
                IntentActions.Action.SWITCH_ACCOUNT,
                null,
                userInfoModule.isSingleAccount ? null : new ActivityLauncher.ResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
                    }
                },
                ((ActivityParams) intentData).callback,
                0);
        if (!userInfoModule.isSingleAccount) {
            AlipayHelper.reset(activity);
            LoadingHelper.hide();
        }
        // The page closes with cancel set to false, so onDialogFinish is not called when switching
        // account.
        dismissWithState(false);
    }

    private void bindUserInfo() {
        if (userInfo == null) {
            return;
        }

        TextView name = activity.findViewById(R.id.netease_mpay__login_center_username);
        // An empty user name leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(userInfo.userName)) {
            name.setText(userInfo.userName);
        }

        // 游戏昵称
        TextView nickname = activity.findViewById(R.id.netease_mpay__login_center_nickname);
        // The nickname is shown only when both conditions hold; in every other case it is hidden,
        // so a rebind after a layout change also clears it.
        if (isWide && StringUtils.isValidString(userInfo.nickname)) {
            nickname.setVisibility(View.VISIBLE);
            nickname.setText(userInfo.nickname);
        } else {
            nickname.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
            Resources resources = activity.getResources();
            // One dimension is used for both width and height, so the avatar is requested as a
            // square.
            int size = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            ImageLoader loader = new ImageLoader(userInfo.avatarUrl, size, size);
            loader.transform(new ImageTransform()).load(
                    activity,
                    ((ActivityParams) intentData).getGameId(),
                    (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_avatar));
        }
    }

    @Override
    protected ActivityParams parseIntent(Intent source) {
        return new ActivityParams(source);
    }

    @Override
    public boolean onBackPressed() {
        dismissWithState(true);
        return true;
    }

    @Override
    public boolean onDestroy() {
        super.onDestroy();
        // Destroy without an earlier close is also reported as a cancel, so the callback's
        // onDialogFinish runs on this path too.
        if (!dismissed) {
            dismissWithState(true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This early finish bypasses finishWithAction, so dismissed stays false. The onDestroy
        // method then calls dismissWithState(true), and the null-callback check in
        // finishWithAction keeps onDialogFinish from being called on that path.
        if (((ActivityParams) intentData).callback == null) {
            activity.finish();
            return;
        }

        isWide = ViewUtils.isWideLayout(activity);
        storage = new AccountStorage(activity, ((ActivityParams) intentData).getGameId());
        userInfo = storage.accountStore().getAccount(((ActivityParams) intentData).getUid());
        // This returns before userInfoModule is loaded and before any listener is set, so
        // switchAccount cannot run without it.
        if (userInfo == null || !userInfo.isBound || !userInfo.isThirdParty) {
            // With cancel set to true, onDialogFinish runs first and then the DefaultResult is
            // sent.
            finishWithAction(new DefaultResult(), true);
            return;
        }
        userInfoModule = storage.configStore().getUserConfig();

        activity.setContentView(R.layout.netease_mpay__login_center_user_info_3rd);
        activity.findViewById(R.id.netease_mpay__go_back).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__close_window).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The close button goes through onBackPressed, so it is reported as a cancel in
                // the same way as the back key.
                UserInfoActivity.this.onBackPressed();
            }
        }.build());

        Button switchAccount = (Button) activity.findViewById(R.id.netease_mpay__switch_account);
        // The switch button may be absent from this layout, in which case switching is simply not
        // offered.
        if (switchAccount != null) {
            switchAccount.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    UserInfoActivity.this.switchAccount();
                }
            }.build());
        }

        bindUserInfo();
    }

    private void finishWithAction(IntentResult result, boolean cancel) {
        // The flag is set before anything else, so a later onDestroy does not report a second
        // cancel.
        dismissed = true;
        if (cancel && ((ActivityParams) intentData).callback != null) {
            ((ActivityParams) intentData).callback.onDialogFinish();
        }

        if (result != null) {
            result.sendTo(activity);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean latestIsWide = ViewUtils.isWideLayout(activity);
        // The page is rebound only when the layout width class flips. For example, going from
        // narrow to wide sets isWide to true and makes a valid nickname visible, while a change
        // that keeps the same width class does nothing.
        if (isWide != latestIsWide) {
            isWide = latestIsWide;
            bindUserInfo();
        }
    }
}
