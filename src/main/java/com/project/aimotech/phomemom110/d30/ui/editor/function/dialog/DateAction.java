/*
 * Date panel with two tabs. The first has year, month and day wheels, and every wheel change
 * writes the picked date into the label content view. The second lists date formats for the picked
 * date, and tapping one writes that bean's format value instead. create must run in its fixed
 * order: today's date is stored, the layout is inflated, the locale is checked, then views, wheel
 * data and listeners are set up. The confirm button switches the auto height layout back to the
 * editor panel.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basicres.widget.loopview.LoopView;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.date.DateFormatAdapter;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.DateFormatBean;
import com.project.aimotech.phomemom110.d30.ui.editor.function.FuncAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateAction extends BaseAction {

    /**
     * The year loop stops before END_YEAR, so the wheel holds 1900 to 2499, which is 600 entries.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2500;
    /**
     * Holds year, Calendar month (zero-based) and day of month. These are read when the wheels are
     * first positioned.
     */
    private int[] mSelectedDate = new int[3];
    private List<String> mListYear;
    private List<String> mListMonth;
    private List<String> mListDay;
    private LoopView mLoopViewYear;
    private LoopView mLoopViewMonth;
    private LoopView mLoopViewDay;
    private Button mSureView;
    private boolean mIsYearEnable = true;
    private boolean mIsChinese;
    private TextView dateView;
    private TextView formatView;
    private LinearLayout datePickerView;
    private RecyclerView formatRecyclerView;
    /**
     * Index of the checked format bean, or -1 when none is checked.
     */
    private int mSelectedPosition = -1;
    private DateFormatAdapter dateFormatAdapter = null;
    private List<DateFormatBean> beans = new ArrayList<>();

    /**
     * getCurrentDate must run before initData, which positions the wheels from mSelectedDate.
     * initView needs the view inflated by create(context, res).
     */
    public void create(Context context) {
        getCurrentDate();
        create(context, R.layout.d30_editor_expand_date);
        // Chooses unit suffixes on the wheel items and the 年/月/日 text form in updateTime.
        mIsChinese = "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mSureView = view.findViewById(R.id.sureView);
        datePickerView = view.findViewById(R.id.datePickerView);
        dateView = view.findViewById(R.id.dateView);
        formatView = view.findViewById(R.id.formatView);
        mLoopViewYear = view.findViewById(R.id.yearLoopView);
        mLoopViewYear.setItemsVisibleCount(7);
        mLoopViewMonth = view.findViewById(R.id.monthLoopView);
        mLoopViewMonth.setItemsVisibleCount(7);
        mLoopViewMonth.setLoopEnable(false);
        // This listener is replaced in initListener by one that also updates the label.
        mLoopViewMonth.setListener(index -> initDay());
        mLoopViewDay = view.findViewById(R.id.dayLooper);
        mLoopViewDay.setItemsVisibleCount(7);
        mLoopViewDay.setLoopEnable(false);
        initRecyclerView();
    }

    private void initRecyclerView() {
        formatRecyclerView = view.findViewById(R.id.formatRecyclerView);
        formatRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (dateFormatAdapter == null) {
            dateFormatAdapter = new DateFormatAdapter();
        }
        formatRecyclerView.setAdapter(dateFormatAdapter);
    }

    private void initData() {
        // Outside Chinese locales the suffixes are empty, so items are bare numbers.
        String year = mIsChinese ? context.getResources().getString(com.project.aimotech.basicres.R.string.unit_year) : "";
        String month = mIsChinese ? context.getResources().getString(com.project.aimotech.basicres.R.string.unit_month) : "";
        String day = mIsChinese ? context.getResources().getString(com.project.aimotech.basicres.R.string.unit_day) : "";

        mListYear = new ArrayList<>();
        // Each year sits at position year minus START_YEAR; for example, 2024 is at position 124.
        for (int i = START_YEAR; i < END_YEAR; i++) {
            mListYear.add(i + year);
        }
        mLoopViewYear.setItems(mListYear);
        setSelectedYear(mSelectedDate[0]);

        mListMonth = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            mListMonth.add(i + month);
        }
        mLoopViewMonth.setItems(mListMonth);
        // The stored month is Calendar's zero-based value, so it maps straight to a position:
        // March is 2, which shows "3".
        setSelectedMonth(mSelectedDate[1]);


        mListDay = new ArrayList<>();
        // getMaxDay reads the year and month wheels, so those must be positioned before the day
        // list is built.
        int maxDay = getMaxDay();
        for (int i = 1; i <= maxDay; i++) {
            mListDay.add(i + day);
        }
        mLoopViewDay.setItems(mListDay);
        // Day 5 goes to position 4.
        setSelectedDay(mSelectedDate[2]);
    }

    private void initListener() {
        if (dateView != null) {
            dateView.setOnClickListener(v -> {
                animatorText(dateView, formatView);
                formatRecyclerView.setVisibility(View.GONE);
                datePickerView.setVisibility(View.VISIBLE);
            });
        }
        if (formatView != null) {
            formatView.setOnClickListener(v -> {
                animatorText(formatView, dateView);
                formatRecyclerView.setVisibility(View.VISIBLE);
                datePickerView.setVisibility(View.GONE);
                // Builds an unpadded date string, such as "2024-3-5", and rebuilds the format list
                // for it each time the tab is opened.
                updateDateFormatList(String.format("%s-%s-%s", String.valueOf(getSelectedYear()), String.valueOf(getSelectedMonth()), String.valueOf(getSelectedDay())));
            });
        }
        if (dateFormatAdapter != null) {
            dateFormatAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The old check is cleared first so that only one bean shows as selected.
                if (mSelectedPosition != -1) {
                    beans.get(mSelectedPosition).setSelected(false);
                    dateFormatAdapter.notifyItemChanged(mSelectedPosition);
                }
                DateFormatBean bean = beans.get(position);
                bean.setSelected(true);
                dateFormatAdapter.notifyItemChanged(position);
                mSelectedPosition = position;
                LabelContentView labelContentView = geLabelContentView();
                if (labelContentView != null) {
                    labelContentView.updateTimeData(bean.getDateFormat());
                }
            });
        }
        if (mLoopViewYear!=null&&mLoopViewMonth!=null&&mLoopViewDay!=null){
            mLoopViewYear.setListener(index -> {

            });
            // Year and month both change the month length, so the day list is rebuilt before the
            // label is updated.
            mLoopViewYear.setListener(index -> {
                initDay();
                updateTime();
            });
            // Same as the year wheel: rebuild the days, then update the label.
            mLoopViewMonth.setListener(index -> {
                initDay();
                updateTime();
            });
            mLoopViewDay.setListener(index -> {
                updateTime();
            });
        }
        // Returns the auto height layout to the editor panel. Nothing happens if no layout was
        // added.
        mSureView.setOnClickListener(v->{
            AutoHeightLayout autoHeightLayout = getAutoHeightLayout();
            if (autoHeightLayout!=null){
                autoHeightLayout.addFuncView(FuncAction.FUN_TYPE_EDITOR);
            }
        });
    }

    /**
     * 更新日期样式列表
     */
    private void updateDateFormatList(String date) {
        if (dateFormatAdapter != null) {
            // getDateFormat checks the first bean and resets mSelectedPosition to 0, so the click
            // handler clears the right item later.
            beans = getDateFormat(date);
            dateFormatAdapter.setList(beans);
        }
    }

    /**
     * 更新日期数据
     */
    private void updateTime() {
        LabelContentView labelContentView = geLabelContentView();
        if (labelContentView!=null){
            if (mIsChinese) {
                // For example, "2024年3月5日" here, or "2024-3-5" in other locales.
                labelContentView.updateTimeData(getSelectedYear() + "年" + getSelectedMonth() + "月" + getSelectedDay() + "日");
            } else {
                labelContentView.updateTimeData(getSelectedYear() + "-" + getSelectedMonth() + "-" + getSelectedDay());
            }
        }
    }

    private void initDay() {
        // The old day position is kept across the rebuild and clamped when the new month is
        // shorter. For example, position 30 (day 31) moving to a 28-day February becomes position
        // 27.
        int originDaySelect = mLoopViewDay.getSelectedItem();
        mListDay = new ArrayList<>();
        int maxDay = getMaxDay();
        for (int i = 1; i <= maxDay; i++) {
            mListDay.add(i + context.getResources().getString(com.project.aimotech.basicres.R.string.unit_day));
        }
        mLoopViewDay.setItems(mListDay);
        if (originDaySelect >= mListDay.size()) {
            originDaySelect = mListDay.size() - 1;
        }
        mLoopViewDay.setCurrentPosition(originDaySelect);
    }

    /**
     * 设置当前日期
     */
    public void setCurrentData() {
        // Unlike getCurrentDate, this also moves the wheels to today and switches back to the date
        // tab.
        Calendar calendar = Calendar.getInstance();
        mSelectedDate[0] = calendar.get(Calendar.YEAR);
        mSelectedDate[1] = calendar.get(Calendar.MONTH);
        mSelectedDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
        setSelectedYear(mSelectedDate[0]);
        setSelectedMonth(mSelectedDate[1]);
        setSelectedDay(mSelectedDate[2]);
        animatorText(dateView, formatView);
        formatRecyclerView.setVisibility(View.GONE);
        datePickerView.setVisibility(View.VISIBLE);
    }

    private void setSelectedYear(int year) {
        // Years below 1900 go to the first entry and years above END_YEAR go to the last.
        if (year < START_YEAR) {
            mLoopViewYear.setCurrentPosition(0);
        } else if (year > END_YEAR) {
            mLoopViewYear.setCurrentPosition(mListYear.size() - 1);
        } else {
            mLoopViewYear.setCurrentPosition(year - START_YEAR);
        }
    }

    private void setSelectedMonth(int month) {
        // Takes a zero-based position. Anything above 12 is held at position 11, which is
        // December.
        if (month > 12) {
            mLoopViewMonth.setCurrentPosition(11);
        } else {
            mLoopViewMonth.setCurrentPosition(month);
        }
    }

    private void setSelectedDay(int day) {
        // Takes a 1-based day. A day past the list end selects the last day.
        if (day > mListDay.size()) {
            mLoopViewDay.setCurrentPosition(mListDay.size() - 1);
        } else {
            mLoopViewDay.setCurrentPosition(day - 1);
        }
    }

    private void setDate(int[] date) {
        setSelectedYear(date[0]);
        setSelectedMonth(date[1]);
        setSelectedDay(date[2]);
    }

    /**
     * Returns the length of the month currently on the wheels. For example, year 2024 and month 2
     * set the calendar to 1 February 2024, and the actual maximum is 29.
     */
    private int getMaxDay() {
        Calendar calendar = Calendar.getInstance();
        // start from the first day so that setting the month does not roll over
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // When the flag is off, the month length is measured in the fixed year 2008 instead of the
        // selected year.
        if (mIsYearEnable) {
            calendar.set(Calendar.YEAR, getSelectedYear());
        } else {
            calendar.set(Calendar.YEAR, 2008);
        }
        // Calendar months are zero-based
        calendar.set(Calendar.MONTH, getSelectedMonth() - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int getSelectedYear() {
        // Converts a wheel index to a year: index 124 gives 2024.
        return mLoopViewYear.getSelectedItem() + START_YEAR;
    }

    private int getSelectedMonth() {
        // Month positions are zero-based, so index 0 gives 1.
        return mLoopViewMonth.getSelectedItem() + 1;
    }

    private int getSelectedDay() {
        // Day positions are zero-based, so index 0 gives day 1.
        return mLoopViewDay.getSelectedItem() + 1;
    }

    private void getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        mSelectedDate[0] = calendar.get(Calendar.YEAR);
        mSelectedDate[1] = calendar.get(Calendar.MONTH);
        mSelectedDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Makes one bean per entry in the format_date array, all sharing the same date string. As a
     * side effect, it preselects the first bean and sets mSelectedPosition to 0.
     */
    private List<DateFormatBean> getDateFormat(String date) {
        String[] dates = context.getResources().getStringArray(R.array.format_date);
        List<DateFormatBean> beans = new ArrayList<>();
        for (int i = 0; i < dates.length; i++) {
            String format = dates[i];
            DateFormatBean bean = new DateFormatBean();
            bean.setDate(date);
            bean.setFormat(format);
            if (i == 0) {
                bean.setSelected(true);
                mSelectedPosition = 0;
            }
            beans.add(bean);
        }
        return beans;
    }

    private void animatorText(TextView animatorView, TextView hideView) {
        // With a duration of zero, the animation jumps to 16. The tapped tab ends at size 16 in
        // black and the other at size 14 in gray.
        ValueAnimator animator = ValueAnimator.ofInt(14, 16);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // translateValue falls from 2 to 0, so the active text grows from 14 to 16 while the
            // other shrinks from 16 to 14.
            int translateValue = 16 - value;
            animatorView.setTextSize(16 - translateValue);
            hideView.setTextSize(14 + translateValue);
            if (value == 16) {
                hideView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
                animatorView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }
        });
        animator.setDuration(0);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
    }

}
