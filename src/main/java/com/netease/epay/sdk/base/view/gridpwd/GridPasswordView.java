/*
 * The six-digit short password input: six cells that show a dot per digit typed into a hidden
 * numeric input.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * The six cells only mirror a hidden 1x1, fully transparent EditText. Keystrokes go into that
 * input, and its text watcher repaints the cells and tells the listener. A tap anywhere on the
 * view focuses the input and raises the keyboard.
 */
public class GridPasswordView extends PasswordView {

    public static final int LENGTH = 6;
    private final EditText input;
    private final TextView[] cells = new TextView[LENGTH];
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag("GridPasswordView");
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // At 1x1 px with alpha 0 the input can still take focus and keyboard input, while the user
        // sees only the cells.
        input.setLayoutParams(new LayoutParams(1, 1));
        input.setAlpha(0f);
        addView(input);
        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setBackgroundResource(R.drawable.epaysdk_bg_grid_pwd_cell);
            cells[i].setTextColor(getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            // Width 0 with weight 1 splits the row evenly among the six cells.
            addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = 0; i < LENGTH; i++) {
                    // Each typed digit shows as a dot, and the digits themselves are never
                    // displayed. For example, three digits fill the first three cells and leave
                    // the rest blank.
                    cells[i].setText(i < s.length() ? "●" : "");
                }
                if (listener != null) {
                    // count < before marks a deletion: a backspace removes one character (before
                    // 1) and inserts none (count 0). riskInput is called before onPwdChanged,
                    // which reports complete only at six digits.
                    listener.riskInput(count < before);
                    listener.onPwdChanged(s.length() == LENGTH, s.toString());
                }
            }
        });
        setOnClickListener(v -> showKeyBoard());
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Types digits as the keyboard would.
     */
    public void appendPassword(String digits) {
        // Appended text passes through the length filter, so digits past the sixth are dropped,
        // and the watcher fires just as it does for typing.
        input.append(digits);
    }

    public void clearPassword() {
        // Clearing also runs the watcher: onPwdChanged(false, "") is reported, plus
        // riskInput(true) when there were digits before.
        input.setText("");
    }

    public TextView[] getViewArr() {
        return cells;
    }

    public void showKeyBoard() {
        input.requestFocus();
        LogicUtil.showSoftInput(input, true);
    }

    /**
     * Whether the keyboard stays up by itself (no delay needed before leaving the page).
     */
    public boolean isAlwaysOn() {
        return false;
    }

    public void screenOrientationChange() {
        // The keyboard is raised again only when the hidden input had focus.
        if (input.hasFocus()) {
            showKeyBoard();
        }
    }
}
