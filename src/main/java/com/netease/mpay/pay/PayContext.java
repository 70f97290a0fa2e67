/*
 * Holds the process-wide payment session: the caller's activity, app id, session token and config,
 * plus data cached while a payment runs. init must run before getPayState can read stored user
 * config; until then a fresh UserConfig is used. cacheOrderInit stores an order and its engine as
 * a pair, which getPayChannel, getPayChannelOrDefault and cancelPay read and clearOrderInit drops.
 * The static helpers derive the pay type from stored config to choose which channel and result
 * screens to launch.
 */
package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.pay.engine.PayEngine;
import com.netease.mpay.server.ServerHelper;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;

public class PayContext {

    private String appId;
    private String sessionToken;
    private MpayConfig config;
    private Activity activity;

    private OrderInit orderInit;
    private String alipayAppId;
    private AccountStorage storage;
    private PayEngine payEngine;
    private boolean epayDegrade;
    private String depositOrderId;
    private PayContext(){}

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance; the lock is taken only while instance is still null.
     */
    private static volatile PayContext instance;
    public static PayContext getInstance() {
        if( instance==null ) {
            synchronized (PayContext.class) {
                if( instance ==null ) {
                    instance = new PayContext();
                }
            }
        }
        return instance;
    }

    public static ActivityLauncher.ActivityTarget getPayResultActivityType() {
        int payType = getInstance().getPayType();
        // Types 2 and 3 share the second result screen; type 1 and any other value use the first.
        if( payType==2 || payType==3 ) {
            return ActivityLauncher.ActivityTarget.PayResult2Activity;
        } else {
            return ActivityLauncher.ActivityTarget.PayResultActivity;
        }
    }

    public static ActivityLauncher.ActivityTarget getSelectPayChannelActivityType() {
        // Maps pay types 1, 2 and 3 onto the three channel screens; any other value gets the type
        // 1 screen.
        switch( getInstance().getPayType() ) {
            case 1:
                return ActivityLauncher.ActivityTarget.SelectPayChannelActivity;
            case 2:
                return ActivityLauncher.ActivityTarget.SelectPayChannel2Activity;
            case 3:
                return ActivityLauncher.ActivityTarget.SelectPayChannel3Activity;
            default:
                return ActivityLauncher.ActivityTarget.SelectPayChannelActivity;
        }
    }

    public void init(Activity activity, String appId, String sessionToken, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.sessionToken = sessionToken;
        this.config = config;
        // Storage is bound to this activity and app id; getPayState stays on defaults until this
        // runs.
        this.storage =new AccountStorage(activity, appId);
    }

    public String getAlipayAppId() {
        return (alipayAppId ==null) ? "":alipayAppId;
    }

    public UserConfig getPayState() {
        if( storage ==null ) {
            return new UserConfig();
        } else {
            return storage.configStore().getUserConfig();
        }
    }

    // 1 = default pay screens, 2 and 3 = the alternative pay channel / pay result screens
    public int getPayType() {
        UserConfig payState = PayContext.getInstance().getPayState();
        // UI 3 mode and its fallback take precedence over useAltPayUi: fallback mode with
        // useAltPayUi true still yields 3; otherwise true gives 2 and false gives 1.
        if( ServerHelper.PayTypeChecker.isPayUi3Mode(payState.payUiMode)
                ||ServerHelper.PayTypeChecker.isPayUi3FallbackMode(payState.payUiMode) ) {
            return 3;
        } else {
            return payState.useAltPayUi ? 2:1;
        }
    }

    public MpayConfig getConfig() {
        return config;
    }

    public boolean isEpayDegrade() {
        return epayDegrade;
    }

    /**
     * Aborts nothing itself; it asks the engine cached with the current order to query the order
     * result, and does nothing when no order is cached.
     */
    public void cancelPay() {
        if( payEngine ==null ) {
            return;
        }
        payEngine.queryOrderResult();
    }

    public OrderInit.PayChannel getPayChannel(String pay_type) {
        if( orderInit ==null ) {
            return null;
        }
        return orderInit.getPayChannel(pay_type);
    }

    /**
     * Unlike getPayChannel, which can return null, this always returns a channel: DEFAULT when no
     * order is cached or findPayChannel finds no match.
     */
    public OrderInit.PayChannel getPayChannelOrDefault(String pay_type) {
        if( orderInit ==null ) {
            return OrderInit.PayChannel.DEFAULT;
        }
        OrderInit.PayChannel channel = orderInit.findPayChannel(pay_type);
        return channel!=null? channel:OrderInit.PayChannel.DEFAULT;
    }

    /**
     * Order and engine are cached together so cancelPay queries the engine belonging to the
     * current order.
     */
    public void cacheOrderInit(OrderInit orderInit, PayEngine payEngine) {
        Logger.d("PayContext: cacheOrderInit: "+ orderInit);
        this.orderInit = orderInit;
        this.payEngine = payEngine;
    }

    public void clearOrderInit() {
        Logger.d("PayContext: clearOrderInit");
        this.orderInit = null;
        this.payEngine = null;
    }

    /**
     * The deposit order being paid (the deposit checkstand's order).
     */
    public void setDepositOrderId(String depositOrderId) {
        Logger.log("PayContext: setDepositOrderId: " + depositOrderId);
        this.depositOrderId = depositOrderId;
    }

    public String getDepositOrderId() {
        return depositOrderId;
    }

    public void cacheAlipayAppId(String alipayAppId) {
        Logger.d("PayContext: cacheAlipayAppId: "+ alipayAppId);
        this.alipayAppId = alipayAppId;
    }

    public void cacheEpayDegrade(boolean epayDegrade) {
        Logger.d("PayContext: cacheEpayDegrade: "+ epayDegrade);
        this.epayDegrade = epayDegrade;
    }
}
