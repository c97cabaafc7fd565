/*
 * Shows a bottom dialog with hour, minute and second wheels, reusing the year, month and day wheel
 * ids of the date layout. The constructor's array holds hour, minute and second. The format string
 * decides the hour wheel: "H" gives 0–23; otherwise "h" gives 1–12 with a remembered
 * morning-or-afternoon flag; with neither, the wheel is hidden. Confirm dismisses and hands the
 * three values back through PickCompleteListener, and setTime repositions the wheels later.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 时间选择弹框
 */
public class TimePickerDialog extends BottomDialog {
    private ImageButton mBtnNegative;
    private ImageButton mBtnPositive;

    private LoopView mLoopViewYear;
    private LoopView mLoopViewMonth;
    private LoopView mLoopViewDay;
    private List<String> mListYear;
    private List<String> mListMonth;
    private List<String> mListDay;
    /**
     * Initial hour, minute and second; read only during initData.
     */
    private int[] select;
    /**
     * True for the 24-hour wheel, where a position equals the hour.
     */
    private boolean mIsH;
    /** 12-hour mode: the hour given was in the afternoon. */
    private boolean mIsPm;
    /**
     * Optional; when none is set, confirm just closes.
     */
    private PickCompleteListener pickCompleteListener;

    public TimePickerDialog(Context context,int[]select,String format) {
        super(context);
        this.select=select;
        setContentView(R.layout.dialog_date_picker);
        // initView must run first, because initData positions the wheels it finds.
        initView();
        initData(format);
        initEvent();
    }

    private void initView() {
        mBtnNegative = findViewById(R.id.btn_negative);
        mBtnPositive = findViewById(R.id.btn_positive);
        mLoopViewYear = findViewById(R.id.loopview_year);
        mLoopViewYear.setItemsVisibleCount(7);
        mLoopViewYear.setLoopEnable(false);

        mLoopViewMonth = findViewById(R.id.loopview_month);
        mLoopViewMonth.setItemsVisibleCount(7);
        mLoopViewMonth.setLoopEnable(false);

        mLoopViewDay = findViewById(R.id.loopview_day);
        mLoopViewDay.setItemsVisibleCount(7);
        mLoopViewDay.setLoopEnable(false);

    }

    private void initData(String format) {
        // "H" is checked before "h", so a format holding both gets the 24-hour wheel.
        if(format.contains("H")){
            mListYear = new ArrayList<>();
            for(int i = 0; i < 24; i++) {
                mListYear.add(i + getContext().getResources().getString(R.string.unit_h));
            }
            mLoopViewYear.setItems(mListYear);
            // mIsH is set before setSelectedYear, so the hour maps straight to its position, e.g.
            // 15 to position 15.
            mIsH=true;
            setSelectedYear(select[0]);
        }else if(format.contains("h")){
            mListYear = new ArrayList<>();
            for(int i = 1; i <=12; i++) {
                mListYear.add(i + getContext().getResources().getString(R.string.unit_h));
            }
            mLoopViewYear.setItems(mListYear);
            // mIsH still holds its default of false here, so setSelectedYear takes the 12-hour
            // path and also sets mIsPm.
            setSelectedYear(select[0]);
            mIsH=false;
        }else{
            mLoopViewYear.setVisibility(View.GONE);
        }

        mListMonth = new ArrayList<>();
        // Minutes 0–59; the position equals the minute.
        for(int i = 0; i < 60; i++) {
            mListMonth.add(i + getContext().getResources().getString(R.string.unit_min));
        }
        mLoopViewMonth.setItems(mListMonth);
        setSelectedMonth(select[1]);

        mListDay = new ArrayList<>();
        // 0 through 59 inclusive, which is 60 entries.
        for(int i = 0; i < 60; i++) {
            mListDay.add(i + getContext().getResources().getString(R.string.unit_s));
        }
        mLoopViewDay.setItems(mListDay);
        setSelectedDay(select[2]);
    }

    private void initEvent() {
        mBtnNegative.setOnClickListener(view -> {
            if(isShowing()) {
                dismiss();
            }
        });
        mBtnPositive.setOnClickListener(view -> {
            if(isShowing()) {
                // The dialog closes before the listener runs.
                dismiss();
                if(pickCompleteListener!=null){


                    if(mIsH){
                        // In 24-hour mode each position is the value itself.
                        pickCompleteListener.onPickComplete(new int[]{mLoopViewYear.getSelectedItem(),mLoopViewMonth.getSelectedItem(),mLoopViewDay.getSelectedItem()});
                    }else{
                        // Converts a 12-hour position back to an hour. Position 2 ("3") gives 3,
                        // and position 11 ("12") gives 0; the half of the day given is kept.
                        int i=mLoopViewYear.getSelectedItem()+1;
                        i=i>11?0:i;
                        // With mIsPm set, position 11 yields 0 + 12, so a given hour of 12 comes
                        // back as 12.
                        pickCompleteListener.onPickComplete(new int[]{mIsPm?i+12:i,mLoopViewMonth.getSelectedItem(),mLoopViewDay.getSelectedItem()});
                    }








                }
            }
        });
    }

    /**
     * Repositions all wheels; in 12-hour mode this also resets mIsPm from select[0].
     */
    public void setTime(int[] select) {
        setSelectedYear(select[0]);

        setSelectedMonth(select[1]);

        setSelectedDay(select[2]);
    }


    private void setSelectedYear(int year) {
        if(mIsH){
            mLoopViewYear.setCurrentPosition(year);
        }else{
            // The inverse of the confirm mapping. Hour 0 (and 12) goes to position 11 ("12"), and
            // hour 3 (and 15) goes to position 2.
            mIsPm=year>=12;
            year=year%12-1;
            year=year<0?11:year;
            mLoopViewYear.setCurrentPosition(year);
        }
    }

    private void setSelectedMonth(int month) {
        // The minute value is used directly as the position.
        mLoopViewMonth.setCurrentPosition(month);
    }

    private void setSelectedDay(int day) {
        if(day > mListDay.size()) {
            mLoopViewDay.setCurrentPosition(mListDay.size());
        } else {
            // The seconds list starts at 0, so a value is its own position, e.g. 30 at position
            // 30.
            mLoopViewDay.setCurrentPosition(day);
        }
    }

    public void setPickCompleteListener(PickCompleteListener pickCompleteListener) {
        this.pickCompleteListener = pickCompleteListener;
    }


    public interface PickCompleteListener{

        /**
         * times holds the hour as 0–23, then minute and second, in that order.
         */
        void onPickComplete(int []times);
    }
}
