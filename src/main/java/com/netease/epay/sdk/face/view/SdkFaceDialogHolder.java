/*
 * Adapts the face-detection dialogs of FaceDialogHolder to the SDK's own fragments and error
 * codes. Incoming codes are first mapped with StErrorUtil.stdMappingCode. The retry dialog still
 * uses the parent's rendering, but with the mapped code and a description passed through
 * ErrorCodeUtil. The single- and two-button dialogs are replaced by OnlyMessageFragment and
 * TitleMsg2BtnFragment, shown through showDialogFragment. Each caller Runnable is null-checked
 * before it runs, so a null means that button does nothing beyond the fragment's own handling.
 */
package com.netease.epay.sdk.face.view;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.view.FaceDialogHolder;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.face.util.StErrorUtil;

public class SdkFaceDialogHolder extends FaceDialogHolder {

    public SdkFaceDialogHolder(FragmentActivity faceActivity) {
        super(faceActivity);
    }

    @Override
    public void showRetryDialog(String retcode, String desc, Runnable yesAction, final Runnable cancelAction) {
        // The mapped code, not the raw retcode, is what both the description helper and the parent
        // dialog receive.
        String retCodeStd = StErrorUtil.stdMappingCode(retcode);

        String newDesc = ErrorCodeUtil.appendStdCodeIfNeed(retCodeStd, desc);

        super.showRetryDialog(retCodeStd, newDesc, yesAction, cancelAction);
    }

    @Override
    public void showSingleButtonDialog(String code, String title, String msg, final Runnable callback) {
        String stdCode = StErrorUtil.stdMappingCode(code);
        // The code and message handed back through the fragment callback are ignored; only the
        // caller's Runnable runs.
        showDialogFragment(OnlyMessageFragment.newInstance(stdCode, title, msg, new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String code, String msg) {
                if (callback != null)
                    callback.run();
            }
        }));
    }

    @Override
    public void showTwoButtonDialog(final String title, final String msg, final Runnable leftCallback, final Runnable rightCallback) {
        showDialogFragment(TitleMsg2BtnFragment.getInstance(new TitleMsg2BtnFragment.ITitleTwoBtnFragCallback() {
            @Override
            public void rightClick() {
                if (rightCallback != null)
                    rightCallback.run();
            }

            @Override
            public void leftClick() {
                if (leftCallback != null)
                    leftCallback.run();
            }

            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getLeft() {
                // Labels are fixed: left reads Cancel (取消) and runs leftCallback, right reads OK
                // (确定) and runs rightCallback.
                return "取消";
            }

            @Override
            public String getRight() {
                return "确定";
            }
        }));
    }
}
