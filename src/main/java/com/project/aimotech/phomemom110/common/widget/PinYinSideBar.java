/*
 * Draws a vertical A to Z index bar and reports which letter is under the finger. onDraw splits
 * the view height into 26 equal rows and draws each letter centered horizontally at the bottom of
 * its row. dispatchTouchEvent maps each touch's y position to the same row, reports its index and
 * letter to the listener, and adds a separate callback when the finger lifts.
 */
package com.project.aimotech.phomemom110.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PinYinSideBar extends View {
    String[] chartList = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};
    private Paint mTextPaint;


    public PinYinSideBar(Context context) {
        super(context);
        init();
    }

    public PinYinSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinYinSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PinYinSideBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#000000"));
        mTextPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: for a 520 px tall view each row is 20 px and letter i's baseline sits
        // at (i + 1) * 20; any leftover pixels stay blank at the bottom.
        int textDimens = height / chartList.length;
        for (int i = 0; i < chartList.length; i++) {
            String text = chartList[i];
            float xPos = (int) (width / 2 - mTextPaint.measureText(text)
                    / 2);
            float yPos = i * textDimens + textDimens;
            canvas.drawText(text, xPos, yPos, mTextPaint);
        }
    }

    private onCharacterClickListener mCharacterClickListener;

    public void setOnCharacterClickListener(onCharacterClickListener listener) {
        this.mCharacterClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int height = getHeight();
        // Uses the same integer row height as onDraw, so touch rows match drawn rows; for example,
        // y = 45 in a 520 px view gives 45 / 20 = 2, the letter C. A slightly negative y truncates
        // to 0 and reports A, and rows past Z are skipped by the range check.
        int index = (int) (y / (height / chartList.length));
        if (index >= 0 && index < chartList.length) {
            // onClick fires on every event, including each move within one row, so a listener can
            // receive the same letter many times during one drag.
            if (mCharacterClickListener != null)
                mCharacterClickListener.onClick(index, chartList[index]);
        }
        // On release, onClick for the final position is sent first and onActionUp follows, so the
        // listener sees the last letter before the release.
        if (action == MotionEvent.ACTION_UP) {
            if (mCharacterClickListener != null)
                mCharacterClickListener.onActionUp();
        }
        // Returning true consumes every event, so this view keeps getting the rest of the gesture
        // and a drag reports each row it passes.
        return true;
    }

    public interface onCharacterClickListener {
        void onClick(int index, String s);

        void onActionUp();
    }

}
