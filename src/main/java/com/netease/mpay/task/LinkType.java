package com.netease.mpay.task;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * A web page of the login server: the mode names the page, the game's launch config is the
 * server's address.
 */
public class LinkType {

    public enum WebLinkMode {
        WEIBO_LOGIN("weibo_login"),
        GUEST_BIND_WEIBO("weibo_login"),
        URS_OAUTH_LOGIN("urs_oauth_login"),
        GUEST_BIND_URS_OAUTH("urs_oauth_login"),
        KK_LOGIN("kk_login"),
        GUEST_BIND_KK("kk_login"),
        LINK_URL("link"),
        OUTGOING("outgoing"),
        MOBILE_DISABLED_VERIFY("mobile_disabled_verify"),
        MOBILE_DISABLED_FACE_FAILED("mobile_disabled_face_failed"),
        /** The e-card pay page of the pay server. */
        ECARD_PAY("/mpay/pay/web/", "ecard");

        final String prefix;
        final String page;

        WebLinkMode(String page) {
            this("/mpay/oauth/web/", page);
        }

        WebLinkMode(String prefix, String page) {
            this.prefix = prefix;
            this.page = page;
        }
    }

    private final Activity activity;
    private final String gameId;
    private final String config;
    private final WebLinkMode mode;
    private String token;
    private TaskCallback callback;
    private String orderId;
    private String entry;

    public LinkType(Activity activity, String gameId, String config, WebLinkMode mode) {
        this.activity = activity;
        this.gameId = gameId;
        this.config = config;
        this.mode = mode;
    }

    /**
     * The account (its token) the page is asked for.
     */
    public LinkType withToken(String token) {
        this.token = token;
        return this;
    }

    public LinkType setCallback(TaskCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Asks the server for the page's address for the account; the callback gets it as an
     * AlipayOrder (its url).
     */
    public void execute() {
        new BaseTask2(activity, gameId, config, callback) {
            @Override
            protected AlipayOrder buildRequest(TaskSession session) throws ServerException {
                final String devId = session.getDevice().devId;
                return (AlipayOrder) new ServerCaller(activity, gameId, config).send(new Request("/mpay/oauth/link") {
                    {
                        put("device_id", devId);
                        put("token", token);
                        put("page", mode.page);
                        put("entry", entry);
                    }

                    @Override
                    public Object parseResponse(JSONObject json) {
                        return AlipayOrder.read(json);
                    }
                });
            }
        }.execute();
    }

    /**
     * The page's address for this device; the uid the login is meant for and the guest binding go
     * along when given.
     */
    public String getLink(String extra, String designatedUid, boolean isGuestBind) {
        Uri.Builder builder = Uri.parse(config + mode.prefix + mode.page).buildUpon()
                .appendQueryParameter("app_id", gameId)
                .appendQueryParameter("device_id", new AccountStorage(activity, gameId).getDeviceStore().load().devId)
                .appendQueryParameter("guest_bind", isGuestBind ? "1" : "0");
        if (designatedUid != null) {
            builder.appendQueryParameter("designated_uid", designatedUid);
        }
        if (orderId != null) {
            builder.appendQueryParameter("order_id", orderId);
        }
        if (extra != null) {
            builder.appendQueryParameter("extra", extra);
        }
        return builder.build().toString();
    }

    /** The user-center entry an OUTGOING page is for. */
    public LinkType withEntry(String entry) {
        this.entry = entry;
        return this;
    }

    /** The order the page pays (the e-card pay page). */
    public LinkType withOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }
}
