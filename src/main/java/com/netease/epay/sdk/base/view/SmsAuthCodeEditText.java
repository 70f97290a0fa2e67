/*
 * An SMS code input that tells its listener each change and the full code once it has its six
 * digits.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

/**
 * A length filter caps the input at six characters. Every change passes the whole text to the
 * listener, and each time the text reaches exactly six characters completion is reported as well.
 */
public class SmsAuthCodeEditText extends EditText {

    public static final int MAX_LENGTH = 6;
    private OnTextInputListener listener;

    public interface OnTextInputListener {
        void onTextInputChanged(String inputAfter, int maxLen);

        void onTextInputCompleted(String text);
    }

    public SmsAuthCodeEditText(Context context) {
        this(context, null);
    }

    public SmsAuthCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFilters replaces any filters set before, such as a maxLength taken from the layout
        // attributes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While no listener is set, changes go unreported, and a listener set later hears
                // only changes made after that.
                if (listener == null) {
                    return;
                }
                String text = s.toString();
                listener.onTextInputChanged(text, MAX_LENGTH);
                // The filter blocks a seventh character, so completion fires each time the text
                // becomes six long; deleting one digit and typing it again reports the code a
                // second time.
                if (text.length() == MAX_LENGTH) {
                    listener.onTextInputCompleted(text);
                }
            }
        });
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        this.listener = listener;
    }
}
