/*
 * Listens to a GridPasswordView: each change of the password (complete when all six digits are
 * in), and each digit typed or deleted.
 */
package com.netease.epay.sdk.base.view.gridpwd;

public abstract class EpaySdkPasswordChangedListener {

    /**
     * @param isComplete all six digits are in
     */
    public abstract void onPwdChanged(boolean isComplete, String pwdString);

    public void riskInput(boolean isDel) {
    }
}
