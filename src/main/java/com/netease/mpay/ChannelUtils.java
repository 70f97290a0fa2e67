package com.netease.mpay;

/**
 * The page that pays through a channel, by the channel's id; null for a channel no page pays
 * through.
 */
public class ChannelUtils {

    /**
     * Channels paid only by scanning a QR code with another device's app (checkstand 2 shows
     * their code in its detail fragment).
     */
    public static boolean isQrChannel(String channelId) {
        return "weixinpayqr".equals(channelId) || "alipayqr".equals(channelId) || "douyinpayqr".equals(channelId);
    }

    public static ActivityLauncher.ActivityTarget getChannelActivityTarget(String channelId, boolean deposit) {
        if (channelId == null) {
            return null;
        }
        switch (channelId) {
            case "alipay":
                return ActivityLauncher.ActivityTarget.AlipayActivity;
            case "epay":
                return ActivityLauncher.ActivityTarget.EpayActivity;
            case "douyinpay":
                return ActivityLauncher.ActivityTarget.DouyinPayActivity;
            case "unionpay":
                return ActivityLauncher.ActivityTarget.YunShanFuPayActivity;
            case "mcard":
                // Paying a deposit order (not the game's): the card deposit page.
                return deposit ? ActivityLauncher.ActivityTarget.McardDepositActivity : ActivityLauncher.ActivityTarget.McardPayActivity;
            case "ecard":
                return ActivityLauncher.ActivityTarget.EcardPayActivity;
            case "weixinpay":
            case "tenpay":
            case "huabei":
            case "bankcard":
                return ActivityLauncher.ActivityTarget.LinkPayActivity;
            case "weixinpayqr":
            case "alipayqr":
            case "douyinpayqr":
                return ActivityLauncher.ActivityTarget.QrCodePayActivity;
            default:
                return null;
        }
    }
}
