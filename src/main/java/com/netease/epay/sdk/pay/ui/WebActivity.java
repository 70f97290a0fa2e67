/*
 * A pay page on the web: hosts the page fragment given by getFirstFragment, by default the page of
 * the "WebActivity_h5PostUrl" extra (PayController.gotoH5). Subclasses may set the fragment later
 * with setContentFragment. It works for the "pay" controller: back ends the pay as the user's
 * (SdkActivity.onBackPressed).
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_pay.PayData;

public class WebActivity extends SdkActivity {


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        Fragment first = getFirstFragment();
        if (first != null) {
            setContentFragment(first);
        }
    }

    @Override
    public String getControllerAction() {
        return "pay";
    }

    public Fragment getFirstFragment() {
        String url = getIntent() == null ? null : getIntent().getStringExtra("WebActivity_h5PostUrl");
        return WebPayFullFragment.newInstance(true, url, PayData.mainOrderId);
    }

    public void setContentFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.custom, fragment)
                .commitAllowingStateLoss();
    }
}
