/*
 * Draws a vertical letter index and turns touches on it into letter choices. Letters are spaced
 * evenly over the view's height, and the letter at isChoosedPosition gets a filled circle. A
 * touch's Y position is mapped to a letter index. A new index redraws the bar, notifies the
 * listener and shows the letter in the optional TextView, which fades out when the finger lifts.
 * setSelected and reset move the highlight from outside without notifying the listener.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;

public class SidebarView extends View {
    //显示的字母，请确保每一个元素都是就是个英文字母或者#
    public String[] arrLetters = new String[0];
    /**
     * Null until setOnLetterClickedListener is called; touches still move the highlight without
     * it.
     */
    private OnLetterClickedListener listener = null;
    //TextView是为了显示用户点击的是哪个字符
    private TextView textView_dialog;
    //判断用户点击的是否是同一个字符
    private int isChoosedPosition = 0;

    public SidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only reports an entry that is not one letter or "#"; updateArrLetters stores the array
     * anyway.
     */
    private void checkArrLetters(String[] arrLetters) {
        for (String arrLetter : arrLetters) {
            if (arrLetter == null || arrLetter.length() != 1 || !(Character.isLetter(arrLetter.charAt(0)) || (arrLetter.charAt(0) == '#'))) {
                ExceptionUtil.uploadSentry("EP1506", "Array contains invalid element: " + arrLetter);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrLetters == null || arrLetters.length == 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // Integer division gives each letter an equal slot. For example, height 260 with 26
        // letters gives 10 px each, and any remainder stays blank at the bottom.
        int txtSingleHeight = height / arrLetters.length;


        //创建画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        for (int i = 0; i < arrLetters.length; i++) {
            int posX = width / 2;
            // Centre of slot i; with 10 px slots, i = 2 is drawn at y 25.
            int posY = txtSingleHeight * i + txtSingleHeight / 2;
            //绘制选中字符的背景圆球
            if (i == isChoosedPosition) {
                // The circle is limited by half the width and half the slot, so it stays inside
                // its cell.
                int radius = Math.min(posX, txtSingleHeight / 2);
                paint.setColor(getResources().getColor(R.color.epaysdk_v3_Btn_Primary));
                canvas.drawCircle(posX, posY, radius, paint);
                paint.setColor(getResources().getColor(R.color.epaysdk_v3_Btn_Primary_Text));
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            }
            paint.setTextSize(UiUtil.dp2px(getContext(), 11));
            //绘制多个字符，用于显示
            float singleTextXPos = (width - paint.measureText(arrLetters[i])) / 2;
            //基线的计算：根据baseline = y - (ascent + descent)/2算出baseline的值
            float baseLine=(paint.descent() - paint.ascent()) / 2 - paint.descent();
            canvas.drawText(arrLetters[i], singleTextXPos, posY+baseLine, paint);
            // Clears the colour and fake bold set for the highlighted letter so the next letter
            // starts plain, then restores anti-aliasing and typeface.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch Y to a letter index. For example, y 95 on a 260 px view with 26 letters
        // gives 9.5, truncated to 9. A y beyond the view gives an index outside the array, which
        // is filtered below.
        final int position = (int) (event.getY() / getHeight() * arrLetters.length);
        final int lastTouchedPosition = isChoosedPosition;
        switch (event.getAction()) {
            // Lifting the finger fades the letter view out over 1000 ms and hides it at the end;
            // the highlight stays.
            case MotionEvent.ACTION_UP:
                if (textView_dialog != null) {
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(1000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textView_dialog.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    textView_dialog.startAnimation(animation);
                }
                return true;

            // user's finger move1 and stay at text position ,then user's fingure move2 to another text position back to move1 position
            // position from move1 -> move2, this is a position change
            // position from move2 -> move1, this is no position change, so don't set another word to TextView.txtview
            default: {
                if (lastTouchedPosition != position) {
                    if (position >= 0 && position < arrLetters.length) {
                        if (position != isChoosedPosition) {
                            isChoosedPosition = position;
                            invalidate();
                            if (listener != null) {
                                listener.onLetterClicked(arrLetters[position]);
                            }
                            if (textView_dialog != null) {
                                textView_dialog.setVisibility(View.VISIBLE);
                                textView_dialog.setText(arrLetters[position]);
                            }
                        }
                    }
                }
                break;
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Moves the highlight back to the first letter without notifying the listener.
     */
    public void reset() {
        isChoosedPosition = 0;
        invalidate();
    }

    public interface OnLetterClickedListener {
        void onLetterClicked(String letter);
    }

    public void setOnLetterClickedListener(OnLetterClickedListener lis) {
        this.listener = lis;
    }


    /**
     * One fixed label is mapped to "#" before a linear search. An unmatched value keeps the
     * current highlight, and a match only redraws, with no listener call or letter view.
     */
    public void setSelected(String character) {
        if ("\u514d\u8f93\u5361\u53f7\u6dfb\u52a0".equals(character)) {
            character = "#";
        }
        int selectedPosition = 0;
        for (; selectedPosition < arrLetters.length; selectedPosition++) {
            if (arrLetters[selectedPosition].equals(character)) {
                break;
            }
        }
        // 未找到对应字符时保持当前选中
        if (selectedPosition >= arrLetters.length) {
            return;
        }
        if (isChoosedPosition != selectedPosition) {
            isChoosedPosition = selectedPosition;
            invalidate();

        }
    }


    //这个View不仅需要监听点击事件还需要显示选中的是哪个字母
    public void setTextView(TextView textView) {
        this.textView_dialog = textView;
    }

    /**
     * A null or empty array is ignored, so the old letters stay; invalid entries are reported but
     * still stored.
     */
    public void updateArrLetters(String[] array) {
        if (array == null || array.length == 0) {
            return;
        }
        checkArrLetters(array);
        this.arrLetters = array;
        invalidate();
    }


}
