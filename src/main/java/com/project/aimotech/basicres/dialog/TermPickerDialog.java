/*
 * Shows a bottom dialog where one set of year, month and day wheels edits either a start date or
 * an end date, chosen by tapping the start or end label. It reports the range as epoch
 * milliseconds plus a text form. mType picks which of two int arrays the wheels write into; each
 * array holds year, a month index 0–11 and a day of month. Each wheel change rebuilds the day list
 * when needed, then copies the wheel positions into the active array and its label. Confirm turns
 * both arrays into times through Calendar, rejects a start later than the end with a toast, and
 * otherwise notifies the listener and dismisses.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.project.aimotech.basiclib.util.DateUtil;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description: 时间段选择
 **/

public class TermPickerDialog extends BottomDialog {
    /** 起始年 */
    private static final int START_YEAR = 1900;
    /** 结束年 */
    private static final int END_YEAR = 2500;

    private ImageButton mBtnNegative;
    private ImageButton mBtnPositive;

    private TextView mTvStart;
    private TextView mTvEnd;
    
    private View mLineStart;
    private View mLineEnd;

    /**
     * The three wheels are shared by both dates; on each change their positions are copied into
     * the array named by mType.
     */
    private LoopView mLoopViewYear;
    private LoopView mLoopViewMonth;
    private LoopView mLoopViewDay;

    /**
     * When false, getMaxDay measures month lengths in a fixed year instead of the selected one.
     */
    private boolean mIsYearEnable = true;
    /** 当前选择类型，0为开始日期，1为结束日期 */
    private int mType;
    /** 开始年月日*/
    private int[] mSelectedDateStart;
    /** 结束年月日*/
    private int[] mSelectedDateEnd;

    /**
     * Label lists for the wheels; a wheel position is an index into these, so year position 0 is
     * 1900.
     */
    private List<String> mListYear;
    private List<String> mListMonth;
    private List<String> mListDay;

    /**
     * Optional; confirm skips the callback when this is null but still validates and dismisses.
     */
    private OnTermPickCompleteListener mOnTermPickCompleteListener;

    public TermPickerDialog(Context context) {
        super(context);

        // The layout must be set before initView, because findViewById looks views up in it.
        setContentView(R.layout.dialog_term_picker);

        // Order matters: initData fills the wheels that initView finds, and the tab handlers from
        // initEvent use the lists that initData builds.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mBtnNegative = findViewById(R.id.btn_negative);
        mBtnPositive = findViewById(R.id.btn_positive);
        
        mTvStart = findViewById(R.id.tv_start);
        mTvEnd = findViewById(R.id.tv_end);
        mLineStart = findViewById(R.id.v_line_start);
        mLineEnd = findViewById(R.id.v_line_end);

        mLoopViewYear = findViewById(R.id.loopview_year);
        mLoopViewYear.setItemsVisibleCount(7);
        // The year wheel rebuilds the day list, since February's length depends on the year.
        mLoopViewYear.setListener(position -> {
            initDay();

            refreshDate();
        });

        mLoopViewMonth = findViewById(R.id.loopview_month);
        mLoopViewMonth.setItemsVisibleCount(7);
        mLoopViewMonth.setLoopEnable(false);
        // A month change also rebuilds the days first, so refreshDate reads a day already clamped
        // to the new month's length.
        mLoopViewMonth.setListener(position -> {
            initDay();

            refreshDate();
        });

        mLoopViewDay = findViewById(R.id.loopview_day);
        mLoopViewDay.setItemsVisibleCount(7);
        mLoopViewDay.setLoopEnable(false);
        // A day change leaves the list alone and only copies the selection.
        mLoopViewDay.setListener(position -> {
            refreshDate();
        });
    }

    private void initData() {
        // Start and end come from separate getDateArray calls; index 1 is used here directly as a
        // month wheel position, so it is read as 0–11.
        int[] dateArray = DateUtil.getDateArray();
        int[] dateArrayCopy = DateUtil.getDateArray();
        mSelectedDateStart = dateArray;
        mSelectedDateEnd = dateArrayCopy;
        
        // The labels are filled straight from the arrays, before any wheel has items.
        refreshStartDate();
        refreshEndDate();

        mListYear = new ArrayList<>();
        // END_YEAR is exclusive, so the year wheel ends at 2499.
        for(int i = START_YEAR; i < END_YEAR; i++) {
            mListYear.add(i + getContext().getResources().getString(R.string.unit_year));
        }
        mLoopViewYear.setItems(mListYear);
        // Each array gets its own year back, and the wheel is positioned at the end year.
        setSelectedYear(dateArray[0], dateArrayCopy[0]);

        mListMonth = new ArrayList<>();
        for(int i = 1; i <= 12; i++) {
            mListMonth.add(i + getContext().getResources().getString(R.string.unit_month));
        }
        mLoopViewMonth.setItems(mListMonth);
        setSelectedMonth(dateArray[1], dateArrayCopy[1]);

        mListDay = new ArrayList<>();
        // getMaxDay reads the year and month wheels positioned just above, so the day list fits
        // the initial month, e.g. 29 entries for month index 1 in 2024.
        int maxDay = getMaxDay();
        for(int i = 1; i <= maxDay; i++) {
            mListDay.add(i + getContext().getResources().getString(R.string.unit_day));
        }
        mLoopViewDay.setItems(mListDay);
        setSelectedDay(dateArray[2], dateArrayCopy[2]);
    }

    /**
     * 年、月改变的时候，刷新天
     */
    private void initDay() {
        // The old day position is kept so it survives the rebuild.
        int tempDay = mLoopViewDay.getSelectedItem();
        mListDay = new ArrayList<>();
        int maxDay = getMaxDay();
        for(int i = 1; i <= maxDay; i++) {
            mListDay.add(i + getContext().getResources().getString(R.string.unit_day));
        }
        mLoopViewDay.setItems(mListDay);
        // Clamps to the last day when the old position no longer exists: position 30 (day 31)
        // becomes 29 in a 30-day month.
        mLoopViewDay.setCurrentPosition(tempDay >= mListDay.size() ? mListDay.size() - 1 : tempDay);
    }

    private void initEvent() {
        // Cancel only closes; nothing is reported.
        mBtnNegative.setOnClickListener(view -> {
            if(isShowing()) {
                dismiss();
            }
        });
        mBtnPositive.setOnClickListener(view -> {
            // One Calendar serves both dates, so both share the zeroed hour, minute and second and
            // differ only in their date fields.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.YEAR, mSelectedDateStart[0]);
            // The arrays hold the month as 0–11, which matches Calendar.MONTH without conversion.
            mCalendar.set(Calendar.MONTH, mSelectedDateStart[1]);
            mCalendar.set(Calendar.DAY_OF_MONTH, mSelectedDateStart[2]);
            long startTime = mCalendar.getTimeInMillis();
            mCalendar.set(Calendar.YEAR, mSelectedDateEnd[0]);
            mCalendar.set(Calendar.MONTH, mSelectedDateEnd[1]);
            mCalendar.set(Calendar.DAY_OF_MONTH, mSelectedDateEnd[2]);
            long endTime = mCalendar.getTimeInMillis();
            // Equal dates pass; only a start strictly after the end keeps the dialog open with a
            // toast.
            if(startTime > endTime) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.tip_term_invalid), Toast.LENGTH_SHORT).show();
                return;
            }

            if(mOnTermPickCompleteListener != null) {
                // getDateString builds the readable form of the same two arrays.
                mOnTermPickCompleteListener.onTermPickComplete(startTime, endTime, getDateString());
            }
            if(isShowing()) {
                dismiss();
            }
        });

        // The start tab is active at first, matching mType's default of 0.
        mTvStart.setSelected(true);
        mTvStart.setOnClickListener(v -> {
            // Switching tabs loads that date into the wheels; setSelectedMonth must come before
            // initDay, so the day list has the right length before the day is positioned.
            mType = 0;
            setSelectedYear(mSelectedDateStart[0]);
            setSelectedMonth(mSelectedDateStart[1]);
            initDay();
            setSelectedDay(mSelectedDateStart[2]);
            mLineStart.setVisibility(View.VISIBLE);
            mLineEnd.setVisibility(View.INVISIBLE);
            mTvStart.setSelected(true);
            mTvEnd.setSelected(false);
        });
        // Mirror of the start tab, for the end array.
        mTvEnd.setOnClickListener(v -> {
            mType = 1;
            setSelectedYear(mSelectedDateEnd[0]);
            setSelectedMonth(mSelectedDateEnd[1]);
            initDay();
            setSelectedDay(mSelectedDateEnd[2]);
            mLineEnd.setVisibility(View.VISIBLE);
            mLineStart.setVisibility(View.INVISIBLE);
            mTvStart.setSelected(false);
            mTvEnd.setSelected(true);
        });
    }

    /**
     * 获取日期字符串
     *
     * @return
     */
    private String getDateString() {
        // For example, start {2024, 2, 5} and end {2024, 3, 1} give "2024-3-5 <date_to text>
        // 2024-4-1", with the month shown 1-based and no zero padding.
        StringBuilder builder = new StringBuilder();
        builder.append(mSelectedDateStart[0]).append("-").append(mSelectedDateStart[1] + 1).append("-").append(mSelectedDateStart[2])
                .append(" ").append(getContext().getResources().getString(R.string.date_to)).append(" ").append(mSelectedDateEnd[0])
                .append("-").append(mSelectedDateEnd[1] + 1).append("-").append(mSelectedDateEnd[2]);
        return builder.toString();
    }

    /**
     * 设置选择年
     *
     * @param year
     */
    private void setSelectedYear(int year) {
        // Values outside the list are clamped: 1850 gives position 0, while an in-range year such
        // as 2024 gives position 124.
        if(year < START_YEAR) {
            mLoopViewYear.setCurrentPosition(0);
        } else if(year > END_YEAR) {
            mLoopViewYear.setCurrentPosition(mListYear.size() - 1);
        } else {
            mLoopViewYear.setCurrentPosition(year - START_YEAR);
        }
    }

    /**
     * 设置选择月
     *
     * @param month
     */
    private void setSelectedMonth(int month) {
        // The position equals the 0-based month; values above 12 go to the last month.
        if(month > 12) {
            mLoopViewMonth.setCurrentPosition(11);
        } else {
            mLoopViewMonth.setCurrentPosition(month);
        }
    }

    /**
     * 设置选择日
     *
     * @param day
     */
    private void setSelectedDay(int day) {
        // The day is 1-based and the position 0-based: 15 gives 14, and 31 in a 30-entry list
        // gives 29.
        if(day > mListDay.size()) {
            mLoopViewDay.setCurrentPosition(mListDay.size() - 1);
        } else {
            mLoopViewDay.setCurrentPosition(day - 1);
        }
    }

    /**
     * 设置默认显示的时间
     *
     * @param startYear
     * @param endYear
     */
    public void setSelectedYear(int startYear, int endYear) {
        // Sets both stored years but moves the wheel to the end year only; the labels are not
        // refreshed here.
        mSelectedDateStart[0] = startYear;
        mSelectedDateEnd[0] = endYear;
        setSelectedYear(mSelectedDateEnd[0]);
    }

    /**
     * 设置默认显示的时间
     *
     * @param startMonth
     * @param endMonth
     */
    public void setSelectedMonth(int startMonth, int endMonth) {
        // Same pattern as the year overload: both months are stored and the wheel follows the end
        // month.
        mSelectedDateStart[1] = startMonth;
        mSelectedDateEnd[1] = endMonth;
        setSelectedMonth(mSelectedDateEnd[1]);
    }

    /**
     * 设置默认显示的时间
     *
     * @param startDay
     * @param endDay
     */
    public void setSelectedDay(int startDay, int endDay) {
        // Both days are stored; the wheel follows the end day and is clamped against the current
        // day list.
        mSelectedDateStart[2] = startDay;
        mSelectedDateEnd[2] = endDay;
        setSelectedDay(mSelectedDateEnd[2]);
    }

    /**
     * 获取选择的年
     *
     * @return
     */
    public int getSelectedYear() {
        // Position 124 gives 2024.
        return START_YEAR + mLoopViewYear.getSelectedItem();
    }

    /**
     * 获取选择的月
     *
     * @return
     */
    public int getSelectedMonth() {
        // Returns the 0-based month index, which is what Calendar.MONTH expects.
        return mLoopViewMonth.getSelectedItem();
    }

    /**
     * 获取选择的日
     *
     * @return
     */
    public int getSelectedDay() {
        // Position 0 is day 1.
        return mLoopViewDay.getSelectedItem()+1;
    }

    /**
     * 刷新当前选择时间
     */
    public void refreshDate() {
        // Writes into the start or end array according to mType and refreshes only that label; any
        // other mType value changes nothing.
        if(mType == 0) {
            mSelectedDateStart[0] = getSelectedYear();
            mSelectedDateStart[1] = getSelectedMonth();
            mSelectedDateStart[2] = getSelectedDay();
            refreshStartDate();
        } else if(mType == 1) {
            mSelectedDateEnd[0] = getSelectedYear();
            mSelectedDateEnd[1] = getSelectedMonth();
            mSelectedDateEnd[2] = getSelectedDay();
            refreshEndDate();
        }
    }

    private void refreshStartDate() {
        // Shows the year, a two-digit 1-based month and a two-digit day joined by em dashes, e.g.
        // {2024, 2, 5} as 2024—03—05.
        mTvStart.setText(new StringBuilder().append(mSelectedDateStart[0]).append("—").append(digitFormat(mSelectedDateStart[1] + 1, 2))
                .append("—").append(digitFormat(mSelectedDateStart[2], 2)));
    }

    private void refreshEndDate() {
        mTvEnd.setText(new StringBuilder().append(mSelectedDateEnd[0]).append("—").append(digitFormat(mSelectedDateEnd[1] + 1, 2))
                .append("—").append(digitFormat(mSelectedDateEnd[2], 2)));
    }

    /**
     * 获取某个月的最大天数
     *
     * @return
     */
    private int getMaxDay() {
        Calendar cal = Calendar.getInstance();
        // The year comes from the year wheel, so a leap year changes February.
        if(mIsYearEnable) {
            cal.set(Calendar.YEAR, getSelectedYear());
        } else {
            cal.set(Calendar.YEAR, 2008);
        }
        // Day 1 first, so that a shorter month is not rolled into the next one by today's day.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, getSelectedMonth());
        // For 2024 and month index 1 this returns 29; for 2023 it returns 28.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void setOnTermPickCompleteListener(OnTermPickCompleteListener listener) {
        this.mOnTermPickCompleteListener = listener;
    }

    private String digitFormat(int value, int digit) {
        // Zero-pads to digit places: (3, 2) gives "03", and longer numbers are not cut.
        return String.format("%0" + digit + "d", value);
    }

    public interface OnTermPickCompleteListener {
        /**
         * start and end are epoch milliseconds with hour, minute and second set to zero; content
         * is the text from getDateString.
         */
        void onTermPickComplete(long start, long end, String content);
    }
}
