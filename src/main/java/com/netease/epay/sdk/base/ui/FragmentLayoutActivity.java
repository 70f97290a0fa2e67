/*
 * A full page that shows one fragment at a time in fragment_content, starting with
 * getFirstFragment. Back asks interceptExit, which by default leaves (realExit): the controller is
 * told the payer's abort (exitNotify) and the page closes.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

public abstract class FragmentLayoutActivity extends SdkActivity {

    public abstract Fragment getFirstFragment();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_fragment_layout);
        Fragment first = getFirstFragment();
        if (first != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, first).commitAllowingStateLoss();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View view) {
        interceptExit();
    }

    public void interceptExit() {
        realExit();
    }

    public void realExit() {
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    public void exitNotify(ErrorConstant.CUSTOM_CODE customCode) {
    }

    public TwoButtonMessageFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }
}
