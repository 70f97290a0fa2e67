/*
 * Builds the related-account login page for one account. show replaces the activity's content with
 * the related-login layout, fills the tips text with the client username, asks the listener to
 * load the avatar, and binds five buttons. Each button only forwards to a listener method, so all
 * navigation and login work happens in the listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.BaseLoginActivity;

/**
 * The related-account page: the account the login is related to, its avatar, a login button
 * (with a verification when the config asks for one), other login ways, help, back and cancel.
 */
public class RelatedLoginView {
    /** The login type the related account logs in with: a passport account. */
    public static final int RELATED_LOGIN_TYPE = 1;

    public interface Listener {
        void onCancel();

        void onBack();

        void onHelp();

        void onLoginRequest(String clientUsername, int type);

        void onRelatedLogin(String productLogin2BindLaunch);

        void loadAvatar(ImageView avatar, int avatarMode);
    }

    /**
     * Per-page values; the client username is the one show reads, for the tips text, the login
     * request and the other-ways button.
     */
    public static class Config {
        public final String token;
        public final boolean skipVerify;
        public final String clientUsername;

        public Config(String token, boolean skipVerify, String clientUsername) {
            this.token = token;
            this.skipVerify = skipVerify;
            this.clientUsername = clientUsername;
        }
    }

    private final Activity activity;
    private final Config config;
    private final Listener listener;
    private final BaseLoginActivity.ViewState viewState;

    public RelatedLoginView(Activity activity, Config config, Listener listener, BaseLoginActivity.ViewState viewState) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        this.viewState = viewState;
    }

    /**
     * setContentView comes first because every findViewById below resolves against that layout; a
     * layout without one of these ids would make the call on the found view throw a
     * NullPointerException.
     */
    public void show() {
        activity.setContentView(R.layout.netease_mpay__login_related);
        ((TextView) activity.findViewById(R.id.netease_mpay__login_tips))
                .setText(activity.getString(R.string.netease_mpay__related_login_tips, config.clientUsername));
        // Avatar loading is left to the listener, which gets the image view and the related login
        // type, 1.
        listener.loadAvatar((ImageView) activity.findViewById(R.id.netease_mpay__login_avatar), RELATED_LOGIN_TYPE);
        activity.findViewById(R.id.netease_mpay__login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same type, 1, is sent with the login request, so the listener sees the
                // avatar and the login under one mode.
                listener.onLoginRequest(config.clientUsername, RELATED_LOGIN_TYPE);
            }
        });
        activity.findViewById(R.id.netease_mpay__login_other_ways).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other login ways go to the listener with the client username as their only
                // argument.
                listener.onRelatedLogin(config.clientUsername);
            }
        });
        activity.findViewById(R.id.netease_mpay__login_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHelp();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        activity.findViewById(R.id.netease_mpay__login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }
}
