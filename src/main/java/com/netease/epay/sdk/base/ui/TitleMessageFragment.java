/*
 * A message dialog with one button (OnlyMessageFragment), set up by a Builder: the pay screens'
 * tips.
 */
package com.netease.epay.sdk.base.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;

public class TitleMessageFragment {

    public static class Builder {
        private String msg;
        private String btnText;

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setBtnText(String btnText) {
            this.btnText = btnText;
            return this;
        }

        public void show(FragmentActivity activity) {
            LogicUtil.showFragmentKeepAll(OnlyMessageFragment.newInstance("", msg, btnText, null), "TitleMessageFragment", activity);
        }
    }
}
