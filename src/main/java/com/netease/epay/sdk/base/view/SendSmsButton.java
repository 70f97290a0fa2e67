/*
 * The "get code" button of an SMS step: a press asks the listener to send the code and starts a
 * 60-second wait before the next one. isClick tells that a code was asked for.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class SendSmsButton extends Button {

    private static final long COLD_TIME = 60000;
    public boolean isClick;
    private ISendSmsListener listener;
    private CountDownTimer timer;

    public interface ISendSmsListener {
        void sendSms();
    }

    public SendSmsButton(Context context) {
        this(context, null);
    }

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
        setOnClickListener(v -> sendSms(false));
    }

    public void setListener(ISendSmsListener listener) {
        this.listener = listener;
    }

    /**
     * auto: sent by the page itself rather than by a press.
     */
    public void sendSms(boolean auto) {
        if (timer != null) {
            return;
        }
        isClick = true;
        startColdTime();
        if (listener != null) {
            listener.sendSms();
        }
    }

    /**
     * A code was sent by other means: only the wait starts.
     */
    public void markSent() {
        if (timer == null) {
            isClick = true;
            startColdTime();
        }
    }

    private void startColdTime() {
        setEnabled(false);
        timer = new CountDownTimer(COLD_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                resetColdTime();
            }
        };
        timer.start();
    }

    /**
     * Ends the wait at once, so another code may be asked for.
     */
    public void resetColdTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText("重新获取");
    }

    /**
     * After a pay answer: a code that is still valid keeps the wait, another ends it.
     */
    public void resetColdTime(Boolean codeStillValid) {
        if (codeStillValid == null || !codeStillValid) {
            resetColdTime();
        }
    }
}
