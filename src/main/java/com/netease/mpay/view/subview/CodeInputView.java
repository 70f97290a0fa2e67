package com.netease.mpay.view.subview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.mpay.R;

/**
 * The code input of a login page with its send buttons (SMS, send type 1; voice, 2, where the page
 * has one). After a send
 * the buttons wait out a countdown, one tick a second, before the next send.
 */
public class CodeInputView {
    public static final int SEND_SMS = 1;
    public static final int SEND_VOICE = 2;
    static final int COUNTDOWN_SECONDS = 60;

    /** Told whether the send went through. */
    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }

    /** Sends a code of the given type. */
    public interface Sender {
        void send(int sendType, SendCallback callback);
    }

    /** Hears each second of the countdown (the seconds left). */
    public interface Ticker {
        void onTick(int secondsLeft);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EditText input;
    private final Button send;
    private final View voice;
    private final Ticker ticker;
    private int remaining;

    public CodeInputView(final Activity activity, final Sender sender, Ticker ticker) {
        this.input = activity.findViewById(R.id.netease_mpay__login_captcha);
        this.send = activity.findViewById(R.id.netease_mpay__login_send_code);
        this.voice = activity.findViewById(R.id.netease_mpay__login_send_voice);
        this.ticker = ticker;
        send.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (remaining > 0) {
                    tick(remaining);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(sender, SEND_SMS);
            }
        });
        if (voice != null) {
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCode(sender, SEND_VOICE);
                }
            });
        }
    }

    private void sendCode(Sender sender, int sendType) {
        setSendEnabled(false);
        sender.send(sendType, new SendCallback() {
            @Override
            public void onSuccess() {
                tick(COUNTDOWN_SECONDS);
            }

            @Override
            public void onFailure() {
                setSendEnabled(true);
            }
        });
    }

    private void tick(final int secondsLeft) {
        remaining = secondsLeft;
        ticker.onTick(secondsLeft);
        if (secondsLeft > 0 && send.getWindowToken() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tick(secondsLeft - 1);
                }
            }, 1000);
        }
    }

    /**
     * Shows the seconds left on the send button; at 0 the buttons send again.
     */
    public void setCountdown(int secondsLeft) {
        if (secondsLeft > 0) {
            setSendEnabled(false);
            send.setText(send.getContext().getString(R.string.netease_mpay__countdown, secondsLeft));
        } else {
            setSendEnabled(true);
            send.setText(R.string.netease_mpay__send_code);
        }
    }

    private void setSendEnabled(boolean enabled) {
        send.setEnabled(enabled);
        if (voice != null) {
            voice.setEnabled(enabled);
        }
    }

    public String getCode() {
        return input.getText().toString().trim();
    }

    /**
     * A rejected code: cleared for the next try.
     */
    public void showError() {
        input.setText("");
        input.requestFocus();
    }
}
