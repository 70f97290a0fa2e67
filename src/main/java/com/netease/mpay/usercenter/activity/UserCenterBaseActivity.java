/*
 * Base page for screens that have a title bar with back and close buttons. Subclasses choose which
 * buttons to show, and the hardware back key is routed to whichever of the two actions is in
 * effect.
 */
package com.netease.mpay.usercenter.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BasePage;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.SingleClickListener;

public abstract class UserCenterBaseActivity extends BasePage {

    /**
     * Set only by setBackVisible. Until it is called, this stays false, so a back press acts as
     * close.
     */
    private boolean isBackMode;

    public UserCenterBaseActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A missing button is skipped quietly. Hiding a button leaves any listener it already had but
     * makes it GONE.
     */
    private void bindClick(View button, boolean visible, View.OnClickListener clickListener) {
        if (button == null) {
            return;
        }

        if (visible) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    protected void setTitle2(String title) {
        TextView subTitle = activity.findViewById(R.id.netease_mpay__title_text);
        if (subTitle != null) {
            subTitle.setText(title);
            subTitle.setTypeface(ResourceUtils.getTitleTypeface());
        }
    }

    protected void setBackVisible(boolean visible) {
        isBackMode = visible;
        bindClick(activity.findViewById(R.id.netease_mpay__title_back), visible, new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onBackClicked();
            }
        }.build());
    }

    protected void setCloseVisible(boolean visible) {
        bindClick(activity.findViewById(R.id.netease_mpay__title_close), visible, new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onCloseClicked();
            }
        }.build());
    }

    @Override
    public final boolean onBackPressed() {
        if (isBackMode) {
            onBackClicked();
        } else {
            onCloseClicked();
        }
        return true;
    }

    protected abstract void onBackClicked();

    protected abstract void onCloseClicked();


}
