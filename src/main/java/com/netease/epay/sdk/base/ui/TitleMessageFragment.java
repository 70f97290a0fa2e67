/*
 * A message dialog with one button (OnlyMessageFragment), set up by a Builder: the pay screens'
 * tips. build() gives the dialog itself; its button calls the callback's doneClick.
 */
package com.netease.epay.sdk.base.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;

public class TitleMessageFragment extends OnlyMessageFragment {

    public interface ITitleMsgCallback {
        void doneClick();
    }

    public static class Builder {
        private String msg;
        private String btnText;
        private ITitleMsgCallback callback;

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setBtnText(String btnText) {
            this.btnText = btnText;
            return this;
        }

        /**
         * Another name for setBtnText; both set the same field.
         */
        public Builder setBtnContent(String btnText) {
            return setBtnText(btnText);
        }

        public Builder setCallback(ITitleMsgCallback callback) {
            this.callback = callback;
            return this;
        }

        public TitleMessageFragment build() {
            TitleMessageFragment fragment = new TitleMessageFragment();
            // Only the arguments bundle that OnlyMessageFragment.newInstance builds from msg and
            // btnText is kept, with an empty string in its first slot; the fragment it returns is
            // dropped.
            fragment.setArguments(OnlyMessageFragment.newInstance("", msg, btnText, null).getArguments());
            // The copy fixes the callback at build time, so a later setCallback on this Builder
            // does not reach a fragment already built.
            final ITitleMsgCallback done = callback;
            if (done != null) {
                // The code and message passed to the parent's callback are ignored. With no
                // callback set, the field is left unassigned here.
                fragment.callback = (code, message) -> done.doneClick();
            }
            return fragment;
        }

        /**
         * Each call builds a new dialog, shown under the tag "TitleMessageFragment".
         */
        public void show(FragmentActivity activity) {
            LogicUtil.showFragmentKeepAll(build(), "TitleMessageFragment", activity);
        }
    }
}
