/*
 * Wires three listeners onto the given views and keeps only the EditText; getText, clear and focus
 * all act on it. clear, like the button, goes through the text watcher, so the button hides again.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.widget.ViewUtils;

/**
 * A text field with its clear button: the button shows while there is text and empties the
 * field; the keyboard's action key runs the given action.
 */
public class ClearableInput {
    private final EditText editText;

    public ClearableInput(EditText editText, final View clearButton, final ViewUtils.ClickAction action) {
        this.editText = editText;
        // The button starts hidden and is updated only after a text change, so text already in the
        // field leaves it hidden until the next edit.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearableInput.this.editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Next and Done are consumed; any other action returns false, leaving the
                // field's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The action gets the field itself as the clicked view.
                    action.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void clear() {
        editText.setText("");
    }

    public void focus() {
        editText.requestFocus();
    }
}
