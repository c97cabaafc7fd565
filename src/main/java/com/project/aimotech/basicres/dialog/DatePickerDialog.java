/*
 * Bottom sheet with three scroll wheels for year, month and day, which takes and returns a date as
 * {year, month, day}. Month is a zero-based index in the Calendar style, so 0 shows the first
 * month label, while day is 1-based. When the year or month wheel reports a new index, the day
 * wheel is rebuilt with that month's length from Calendar. The confirm button reports the three
 * wheels' current values.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends BottomDialog {

    private final static int START_YEAR = 1900;
    /**
     * This is an exclusive bound, so the year list holds 1900 to 2499, which is 600 entries. A
     * year's position is the year minus 1900.
     */
    private final static int END_YEAR = 2500;
    private ImageButton mBtnNegative;
    private ImageButton mBtnPositive;
    private LoopView mLoopViewYear;
    private LoopView mLoopViewMonth;
    private LoopView mLoopViewDay;

    private List<String> mListYear;
    private List<String> mListMonth;
    private List<String> mListDay;
    private int[] mSelectedDate;
    private int mType;
    private boolean mIsYearEnable = true;

    public DatePickerDialog(@NonNull Context context, int[] selectedDate) {
        super(context);
        this.mSelectedDate = selectedDate;
        setContentView(R.layout.dialog_date_picker);
        initView();
        // initData needs the wheels from initView. Inside it, the year and month positions are set
        // before the day list is sized, because getMaxDay reads them.
        initData();
        initEvent();
    }

    private void initView() {
        mBtnNegative = (ImageButton) findViewById(R.id.btn_negative);
        mBtnPositive = (ImageButton) findViewById(R.id.btn_positive);
        mLoopViewYear = (LoopView) findViewById(R.id.loopview_year);
        mLoopViewYear.setItemsVisibleCount(7);
        // A new year can change the length of February, so the day list is rebuilt.
        mLoopViewYear.setListener(index -> initDay());
        mLoopViewMonth = (LoopView) findViewById(R.id.loopview_month);
        mLoopViewMonth.setItemsVisibleCount(7);
        mLoopViewMonth.setLoopEnable(false);
        mLoopViewMonth.setListener(index -> initDay());
        mLoopViewDay = (LoopView) findViewById(R.id.loopview_day);
        mLoopViewDay.setItemsVisibleCount(7);
        mLoopViewDay.setLoopEnable(false);
    }

    private void initData() {
        mListYear = new ArrayList<String>();
        for (int i = START_YEAR; i < END_YEAR; i++) {
            mListYear.add(i + getContext().getResources().getString(R.string.unit_year));
        }
        mLoopViewYear.setItems(mListYear);
        setSelectedYear(mSelectedDate[0]);
        mListMonth = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            mListMonth.add(i + getContext().getResources().getString(R.string.unit_month));
        }
        mLoopViewMonth.setItems(mListMonth);
        setSelectedMonth(mSelectedDate[1]);

        mListDay = new ArrayList<String>();
        int maxDay = getMaxDay();
        for (int i = 1; i <= maxDay; i++) {
            mListDay.add(i + getContext().getResources().getString(R.string.unit_day));
        }
        mLoopViewDay.setItems(mListDay);
        setSelectedDay(mSelectedDate[2]);
    }

    /**
     * Keeps the day position across the rebuild but clamps it to the new last day. For example,
     * day 31 (position 30) with February 2023 chosen, which has 28 days, lands on position 27, the
     * 28th.
     */
    private void initDay() {
        int selectedItem = mLoopViewDay.getSelectedItem();
        mListDay = new ArrayList<String>();
        int maxDay = getMaxDay();
        for (int i = 1; i <= maxDay; i++) {
            mListDay.add(i + getContext().getResources().getString(R.string.unit_day));
        }
        mLoopViewDay.setItems(mListDay);
        if (selectedItem >= mListDay.size()) {
            mLoopViewDay.setCurrentPosition(mListDay.size() - 1);
        } else {
            mLoopViewDay.setCurrentPosition(selectedItem);
        }
    }

    private void initEvent() {
        mBtnNegative.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
        });
        // The dialog closes before the listener runs. The array is read from the wheels, so its
        // month is zero-based.
        mBtnPositive.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
                if (pickCompleteListener != null) {
                    pickCompleteListener.onPickComplete(new int[]{getSelectedYear(), getSelectedMonth(), getSelectedDay()});
                }
            }
        });
    }

    /**
     * Years out of range are clamped: 1850 lands on 1900 and 2600 on 2499. Inside the range, 2024
     * maps to position 124.
     */
    private void setSelectedYear(int selectedYear) {
        if(selectedYear<START_YEAR){
            mLoopViewYear.setCurrentPosition(0);
        }else if(selectedYear>=END_YEAR){
            mLoopViewYear.setCurrentPosition(mListYear.size()-1);
        }else{
            mLoopViewYear.setCurrentPosition(selectedYear - START_YEAR);
        }
    }

    /**
     * The month value is used as the position directly, so it must be zero-based. Values above 12
     * land on the last month.
     */
    private void setSelectedMonth(int selectedMonth) {
        if (selectedMonth > 12) {
            mLoopViewMonth.setCurrentPosition(11);
        } else {
            mLoopViewMonth.setCurrentPosition(selectedMonth);
        }
    }

    /**
     * Days are 1-based, so day 15 is position 14. A day past the current month's length clamps to
     * the last day.
     */
    private void setSelectedDay(int selectedDay) {
        if (selectedDay > mListDay.size()) {
            mLoopViewDay.setCurrentPosition(mListDay.size() - 1);
        } else {
            mLoopViewDay.setCurrentPosition(selectedDay - 1);
        }
    }

    /**
     * 设置选择的日期
     *
     * @param date 选择的日期 {year,month,day}
     */
    public void setDate(int[] date) {
        setSelectedYear(date[0]);
        setSelectedMonth(date[1]);
        setSelectedDay(date[2]);
    }

    /**
     * Adds 1900 to the wheel position, the reverse of setSelectedYear.
     */
    public int getSelectedYear() {
        return mLoopViewYear.getSelectedItem() + START_YEAR;
    }

    /**
     * Returns the raw position, 0 to 11, which is what Calendar.MONTH expects.
     */
    public int getSelectedMonth() {
        return mLoopViewMonth.getSelectedItem();
    }

    public int getSelectedDay() {
        return mLoopViewDay.getSelectedItem() + 1;
    }

    /**
     * 设置显示格式
     *
     * @param format 使用字符:y-年，M-月，d-日;如："yyyy-MM-dd"、"MM-dd"
     */
    public void setFormat(String format) {
        // Only the wheels' visibility changes; hidden wheels still hold and report their values.
        // Year shows for y or Y, month only for uppercase M and day only for lowercase d, so
        // "MM-dd" hides the year.
        if (!format.contains("y") && !format.contains("Y")) {
            mLoopViewYear.setVisibility(View.GONE);
        } else {
            mLoopViewYear.setVisibility(View.VISIBLE);
        }
        if (format.contains("M")) {
            mLoopViewMonth.setVisibility(View.VISIBLE);
        } else {
            mLoopViewMonth.setVisibility(View.GONE);
        }
        if (format.contains("d")) {
            mLoopViewDay.setVisibility(View.VISIBLE);
        } else {
            mLoopViewDay.setVisibility(View.GONE);
        }

    }

    /**
     * Gives the length of the chosen month. Year 2024 with month index 1 gives 29, and with index
     * 3 it gives 30.
     */
    private int getMaxDay() {
        Calendar calendar = Calendar.getInstance();
        if (mIsYearEnable) {
            calendar.set(Calendar.YEAR, getSelectedYear());
        } else {
            // 2008 is a leap year, so when the year is not used, February still offers 29 days.
            calendar.set(Calendar.YEAR, 2008);
        }
        // Day 1 first, so that a shorter month is not rolled into the next one by today's day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, getSelectedMonth());
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public interface PickCompleteListener {
        void onPickComplete(int[] date);
    }

    private PickCompleteListener pickCompleteListener;

    public void setPickCompleteListener(PickCompleteListener listener) {
        pickCompleteListener = listener;
    }
}
