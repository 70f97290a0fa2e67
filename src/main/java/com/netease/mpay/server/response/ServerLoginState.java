package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.netease.mpay.R;

/**
 * What the server set for one login type: whether a re-login to such an account needs the
 * mobile, and the avatar shown for it (a round placeholder in the type's colour).
 */
public class ServerLoginState {
    private static final int[] COLORS = {0xFF8E8E93, 0xFF3A6EA5, 0xFFF29D38, 0xFF34A853};

    public final int type;
    public boolean needsMobileVerify;
    /** The bind reminder: seconds between two, before the first, and whether a verified account is reminded anyway. */
    public long remindInterval = 24 * 60 * 60;
    public long firstRemindInterval = 0;
    public boolean forceRemind;

    /**
     * The bind reminder's text.
     */
    public String message(Context context) {
        return context.getString(R.string.netease_mpay__bind_reminder);
    }

    public ServerLoginState(int type) {
        this.type = type;
    }

    public void loadAvatar(Activity activity, String gameId, ImageView avatar) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(COLORS[Math.abs(type) % COLORS.length]);
        avatar.setImageDrawable(shape);
    }
}
