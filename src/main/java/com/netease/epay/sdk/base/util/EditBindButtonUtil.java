/*
 * Keeps a button enabled only while every input bound to it has text.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class EditBindButtonUtil {

    private final Button button;
    private final List<TextView> inputs = new ArrayList<>();

    public EditBindButtonUtil(Button button) {
        this.button = button;
    }

    public void addEditText(TextView input) {
        if (input == null) {
            return;
        }
        inputs.add(input);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                update();
            }
        });
        update();
    }

    private void update() {
        if (button == null) {
            return;
        }
        boolean filled = true;
        for (TextView input : inputs) {
            filled = filled && !TextUtils.isEmpty(input.getText());
        }
        button.setEnabled(filled);
    }
}
