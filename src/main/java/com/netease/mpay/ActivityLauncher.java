package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityIntentData;
import com.netease.mpay.intent.IntentData;

/**
 * Starts a page: the intent goes to the page's host activity, with the page's target (its ordinal)
 * and the page's intent data in the extras. The host builds the page from the target.
 */
public class ActivityLauncher {

    private static final String LOGIN_HOST = "com.netease.mpay.login.activity.MpayLoginActivity";
    private static final String USER_CENTER_HOST = "com.netease.mpay.usercenter.activity.MpayUserCenterActivity";
    private static final String PAY_HOST = "com.netease.mpay.pay.activity.MpayPayActivity";

    /**
     * The pages. The ordinal travels in the intent, so constants are only ever added at the end.
     * A target with no page class yet gives a host that closes at once. The payment management
     * entry is a web page of the user center, as the other entries are.
     */
    public enum ActivityTarget {
        LoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.LoginActivity"),
        RegistrationActivity(LOGIN_HOST, "com.netease.mpay.login.activity.RegistrationActivity"),
        MobileRelatedLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.RelatedLoginActivity"),
        VerifyCodeActivity(LOGIN_HOST, "com.netease.mpay.login.activity.VerifyCodeActivity"),
        UrsLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.UrsLoginActivity"),
        AccountLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.AccountLoginActivity"),
        LoginDispatchActivity(LOGIN_HOST, "com.netease.mpay.login.activity.LoginDispatchActivity"),
        ClosingActivity(LOGIN_HOST, "com.netease.mpay.ClosingActivity"),
        QqLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.QqLoginActivity"),
        WeixinLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.WeixinLoginActivity"),
        WeiboSsoLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.WeiboSsoLoginActivity"),
        WeiboLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.WeiboLoginActivity"),
        NeteaseOauthLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.NeteaseOauthLoginActivity"),
        KkLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.KkLoginActivity"),
        MAuthLoginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.MAuthLoginActivity"),
        MobileDisabledWebActivity(LOGIN_HOST, "com.netease.mpay.login.activity.MobileDisabledWebActivity"),
        CbgLoginActivity(LOGIN_HOST, "com.netease.mpay.outauth.CbgLoginActivity"),
        DoulinkAuthActivity(LOGIN_HOST, "com.netease.mpay.outauth.DoulinkAuthActivity"),
        NetTestActivity(LOGIN_HOST, "com.netease.mpay.NetTestActivity"),
        ExitDialogActivity(LOGIN_HOST, null),
        SetRealnameNativeActivity(LOGIN_HOST, null),
        WebLinksActivity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.WebLinksActivity"),
        UserCenterActivity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.UserCenterActivity"),
        UserInfoActivity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.UserInfoActivity"),
        UserCenterLinkActivity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.UserCenterLinkActivity"),
        UserMessageCenter2Activity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.MessageListActivity"),
        UserMessageDetailActivity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.UserMessageDetailActivity"),
        PaymentManageActivity(USER_CENTER_HOST, "com.netease.mpay.usercenter.activity.WebLinksActivity"),
        SelectPayChannelActivity(PAY_HOST, "com.netease.mpay.pay.activity.PayCheckStand"),
        SelectPayChannel2Activity(PAY_HOST, "com.netease.mpay.pay.activity.Checkstand2Activity"),
        SelectPayChannel3Activity(PAY_HOST, "com.netease.mpay.pay.activity.SelectPayChannel3Activity"),
        PayResultActivity(PAY_HOST, "com.netease.mpay.pay.activity.PayResultPage"),
        PayResult2Activity(PAY_HOST, "com.netease.mpay.pay.activity.PayResultPage"),
        SelectDepositAmountActivity(PAY_HOST, "com.netease.mpay.pay.activity.DepositAmountPage"),
        SelectDepositChannelActivity(PAY_HOST, "com.netease.mpay.pay.activity.DepositActivity"),
        EcardDepositActivity(PAY_HOST, "com.netease.mpay.pay.activity.EcardPayActivity2"),
        SmsReloginActivity(LOGIN_HOST, "com.netease.mpay.login.activity.DialogHelper"),
        AlipayActivity(PAY_HOST, "com.netease.mpay.pay.activity.AlipayActivity"),
        EpayActivity(PAY_HOST, "com.netease.mpay.pay.activity.EpayActivity"),
        DouyinPayActivity(PAY_HOST, "com.netease.mpay.pay.activity.DouyinPayActivity"),
        YunShanFuPayActivity(PAY_HOST, "com.netease.mpay.pay.activity.YunShanFuPayActivity"),
        McardPayActivity(PAY_HOST, "com.netease.mpay.pay.activity.McardPayActivity"),
        EcardPayActivity(PAY_HOST, "com.netease.mpay.pay.activity.EcardPayActivity"),
        QrCodePayActivity(PAY_HOST, "com.netease.mpay.pay.activity.QrCodePayActivity"),
        McardDepositActivity(PAY_HOST, "com.netease.mpay.pay.activity.McardDepositActivity"),
        QrCodePayPage(PAY_HOST, "com.netease.mpay.pay.activity.QrCodePayPage"),
        LinkPayActivity(PAY_HOST, "com.netease.mpay.pay.activity.RedirectPayActivity");

        public final String hostClass;
        public final String pageClass;

        ActivityTarget(String hostClass, String pageClass) {
            this.hostClass = hostClass;
            this.pageClass = pageClass;
        }

        /**
         * The page for this target shown in the given host, or null when the page class is not
         * there.
         */
        public BasePage createPage(FragmentActivity host) {
            if (pageClass == null) {
                return null;
            }
            try {
                return (BasePage) Class.forName(pageClass).getConstructor(FragmentActivity.class).newInstance(host);
            } catch (ReflectiveOperationException e) {
                Logger.logException(e);
                return null;
            }
        }
    }

    /**
     * How the host shows the page.
     */
    public static class Options {
        public final boolean fullScreen;

        public Options(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }
    }

    /**
     * Hears the result of a page started for a result, in place of the starting page.
     */
    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data, com.netease.mpay.intent.IntentResult result);
    }

    public static Intent createIntent(Activity activity, ActivityTarget target, IntentData data, Options options) {
        Intent intent = new Intent();
        intent.setClassName(activity, target.hostClass);
        ActivityIntentData launchData = new ActivityIntentData(data.getCommonData(), false, target, data);
        intent.putExtras(launchData.toBundle());
        if (options != null) {
            intent.putExtra(IntentData.OPTION_FULL_SCREEN, options.fullScreen);
        }
        return intent;
    }

    /**
     * Starts the page in its host; with a request code its result comes back to the activity.
     */
    public static void launch(Activity activity, ActivityTarget target, IntentData data, Options options, Integer requestCode) {
        Intent intent = createIntent(activity, target, data, options);
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
