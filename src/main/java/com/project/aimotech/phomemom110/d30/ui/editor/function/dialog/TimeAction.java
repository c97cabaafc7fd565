/*
 * Runs the time panel of the label editor, where hour and minute wheels and a list of display
 * formats write a time string into the current LabelContentView. create reads the clock into
 * mSelectedDate first, then inflates the layout and runs initView, initData and initListener in
 * that order, because each step uses fields the one before it set. The two tabs swap between the
 * wheels and the format list, and opening the format tab rebuilds the beans for the time on the
 * wheels. A wheel change sends a 12-hour "hh:mm a" string, while a format click sends that bean's
 * own formatted text. setCurrentData resets everything to the present time.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 时间动作
 */
public class TimeAction extends BaseAction {

    private Button mSureView;
    private LinearLayout datePickerView;
    private LoopView mLoopViewHour;//上下滑动的控件 时
    private LoopView mLoopViewMinute;//上下滑动的控件 分
    /**
     * Index into beans of the highlighted format row, or -1 before any list is built;
     * getDateFormat sets it to 0 whenever it builds a list.
     */
    private int mSelectedPosition = -1;
    private TextView dateView, formatView;
    private DateFormatAdapter dateFormatAdapter = null;
    private RecyclerView formatRecyclerView;
    private List<String> mListHour, mListMinute;
    private int[] mSelectedDate = new int[2];//选择的时 分
    /**
     * Null until the format tab has been opened once; the item click listener reads it, so it
     * relies on the list having been built.
     */
    private List<DateFormatBean> beans;
    /**
     * Hour wheel range; END_HOUR is exclusive in the initData loop, so the wheel holds the 24
     * entries 0 to 23.
     */
    private static final int START_HOUR = 0;
    private static final int END_HOUR = 24;

    @Override
    public void create(Context context) {
        // Has to run before initData, which positions the wheels from mSelectedDate.
        getCurrentDate();
        create(context, R.layout.d30_editor_expand_time);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mSureView = view.findViewById(R.id.sureView);
        datePickerView = view.findViewById(R.id.datePickerView);
        dateView = view.findViewById(R.id.dateView);
        formatView = view.findViewById(R.id.formatView);
        mLoopViewHour = view.findViewById(R.id.hourLoopView);
        mLoopViewMinute = view.findViewById(R.id.minuteLooper);
        // Shows seven rows of each wheel at a time.
        mLoopViewHour.setItemsVisibleCount(7);
        mLoopViewMinute.setItemsVisibleCount(7);
        initRecyclerView();
    }

    private void initRecyclerView() {
        formatRecyclerView = view.findViewById(R.id.formatRecyclerView);
        formatRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Keeps an adapter that already exists, so a second call to create reuses it.
        if (dateFormatAdapter == null) {
            dateFormatAdapter = new DateFormatAdapter();
        }
        formatRecyclerView.setAdapter(dateFormatAdapter);
    }

    private void initData() {
        // Unit suffixes are added only when the system language is Chinese; in other locales they
        // stay empty and entries are bare numbers.
        boolean isZh = "zh".equals(context.getResources().getConfiguration().locale.getLanguage());

        String minUnit = "";
        if (isZh) {
            minUnit = context.getResources().getString(com.project.aimotech.basicres.R.string.unit_min);
        }
        String hourUnit = "";
        if (isZh) {
            hourUnit = context.getResources().getString(com.project.aimotech.basicres.R.string.unit_h);
        }

        List<String> rangeList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Pads single digits with a zero, so 5 becomes "05" plus the unit suffix, and 12 stays
            // "12".
            if (i <= 9) {
                rangeList.add("0" + i + minUnit);
            } else {
                rangeList.add(i + minUnit);
            }
        }
        mLoopViewMinute.setItems(rangeList);
        // Positions the minute wheel at the current minute; MINUTE is 0 to 59, which lines up with
        // the 60 entries just set.
        setSelectedMonth(mSelectedDate[1]);

        mListHour = new ArrayList<>();
        for (int i = START_HOUR; i < END_HOUR; i++) {
            if (i <= 9) {
                mListHour.add("0" + i + hourUnit);
            } else {
                mListHour.add(i + hourUnit);
            }
        }
        mLoopViewHour.setItems(mListHour);
        // Positions the hour wheel at the current hour through the clamping in setSelectedYear.
        setSelectedYear(mSelectedDate[0]);
    }


    private void initListener() {
        if (dateView != null) {
            // The date tab takes the bold style and shows the wheels in place of the format list.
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
                // Rebuilds the format rows for the wheels' current hour and minute, with no
                // padding; for example 9 and 5 give "9:5".
                updateDateFormatList(String.format("%s:%s", String.valueOf(getSelectedHour()), String.valueOf(getSelectedMinute())));
            });
        }
        if (dateFormatAdapter != null) {
            // Clears the old highlight and redraws that row before marking the tapped row, so only
            // one row is highlighted; the bean's formatted text is then sent to the label.
            dateFormatAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (mSelectedPosition != -1) {
                    beans.get(mSelectedPosition).setSelected(false);
                    dateFormatAdapter.notifyItemChanged(mSelectedPosition);
                }
                DateFormatBean bean = beans.get(position);
                bean.setSelected(true);
                dateFormatAdapter.notifyItemChanged(position);
                mSelectedPosition = position;
                LabelContentView contentView = geLabelContentView();
                if (contentView != null) {
                    contentView.updateTimeData(bean.getDateFormat());
                }
            });
        }
        if (mLoopViewMinute != null) {
            // Both wheel listeners send the same value: "hour:minute" from the wheels, reformatted
            // by getDateFormatStr, so 13 and 5 become "01:05 PM".
            mLoopViewMinute.setListener(index -> {
                LabelContentView contentView = geLabelContentView();
                if (contentView != null) {
                    contentView.updateTimeData(getDateFormatStr(mLoopViewHour.getSelectedItem() + ":" + mLoopViewMinute.getSelectedItem()));
                }
            });
        }
        if (mLoopViewHour != null) {
            mLoopViewHour.setListener(index -> {
                LabelContentView contentView = geLabelContentView();
                if (contentView != null) {
                    contentView.updateTimeData(getDateFormatStr(mLoopViewHour.getSelectedItem() + ":" + mLoopViewMinute.getSelectedItem()));
                }
            });
        }
        // The confirm button switches the expandable area back to the editor function panel.
        mSureView.setOnClickListener(v -> {
            AutoHeightLayout layout = getAutoHeightLayout();
            if (layout != null) {
                layout.addFuncView(FuncAction.FUN_TYPE_EDITOR);
            }
        });
    }

    /**
     * Swaps in a fresh bean list, which also moves the highlight back to row 0.
     */
    private void updateDateFormatList(String time) {
        if (dateFormatAdapter != null) {
            beans = getDateFormat(time);
            dateFormatAdapter.setList(beans);
        }
    }

    /**
     * Clamps to the wheel's range. Values below START_HOUR select the first entry and values above
     * END_HOUR select the last; otherwise the position is the hour itself, since START_HOUR is 0.
     */
    private void setSelectedYear(int year) {
        if (year < START_HOUR) {
            mLoopViewHour.setCurrentPosition(0);
        } else if (year > END_HOUR) {
            mLoopViewHour.setCurrentPosition(mListHour.size() - 1);
        } else {
            mLoopViewHour.setCurrentPosition(year - START_HOUR);
        }
    }

    /**
     * No clamping here; callers pass Calendar.MINUTE, which always fits the 60 entries.
     */
    private void setSelectedMonth(int month) {
        mLoopViewMinute.setCurrentPosition(month);
    }

    private int getSelectedHour() {
        return mLoopViewHour.getSelectedItem();
    }

    private int getSelectedMinute() {
        return mLoopViewMinute.getSelectedItem();
    }

    /**
     * Fills mSelectedDate only and does not touch any view, so it is safe to call before the
     * layout is inflated.
     */
    private void getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        mSelectedDate[0] = calendar.get(Calendar.HOUR_OF_DAY);
        mSelectedDate[1] = calendar.get(Calendar.MINUTE);
    }

    /**
     * Public reset used when the time panel is opened: it re-reads the clock, moves both wheels
     * and returns to the wheel tab.
     */
    public void setCurrentData() {
        Calendar calendar = Calendar.getInstance();
        mSelectedDate[0] = calendar.get(Calendar.HOUR_OF_DAY);
        mSelectedDate[1] = calendar.get(Calendar.MINUTE);
        setSelectedYear(mSelectedDate[0]);
        setSelectedMonth(mSelectedDate[1]);
        animatorText(dateView, formatView);
        formatRecyclerView.setVisibility(View.GONE);
        datePickerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one bean per entry of d30_time_list, all sharing the same time string. The first bean
     * is preselected and mSelectedPosition is set to 0; an empty array yields an empty list and
     * leaves mSelectedPosition as it was.
     */
    private List<DateFormatBean> getDateFormat(String hourMinute) {
        String[] figureList = context.getResources().getStringArray(R.array.d30_time_list);
        List<DateFormatBean> result = new ArrayList<>();
        for (int i = 0; i < figureList.length; i++) {
            String format = figureList[i];
            DateFormatBean bean = new DateFormatBean();
            bean.setDate(hourMinute);
            bean.setFormat(format);
            if (i == 0) {
                bean.setSelected(true);
                mSelectedPosition = 0;
            }
            result.add(bean);
        }
        return result;
    }

    private void animatorText(TextView targetTextView, TextView lastTextView) {
        // With a duration of 0, the animator jumps straight to 16. The target text ends at 16 and
        // the other at 14 (14 and 16 the other way round at value 14). At the final value the
        // colours swap, so the target turns black and the other turns gray.
        ValueAnimator textAnimator = ValueAnimator.ofInt(14, 16);
        textAnimator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            targetTextView.setTextSize(16 - (16 - value));
            lastTextView.setTextSize(14 + (16 - value));
            if (value == 16) {
                lastTextView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
                targetTextView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }
        });
        textAnimator.setDuration(0);
        textAnimator.setInterpolator(new BounceInterpolator());
        textAnimator.start();
    }

    /**
     * Returns "" for empty input or input without a colon. Otherwise it sets today's hour and
     * minute from the two parts and formats them in 12-hour form; "13:5" gives "01:05 PM". When
     * the split does not give exactly two parts, both values stay 0, which gives "12:00 AM". A
     * non-numeric part throws NumberFormatException.
     */
    private String getDateFormatStr(String source) {
        String result = "";
        if (TextUtils.isEmpty(source)) {
            return result;
        }
        if (source.contains(":")) {
            Calendar calendar = Calendar.getInstance();
            String[] date = source.split(":");
            int[] value = new int[2];
            if (date.length == 2) {
                for (int i = 0; i < date.length; i++) {
                    value[i] = Integer.parseInt(date[i]);
                }
            }
            calendar.set(Calendar.HOUR_OF_DAY, value[0]);
            calendar.set(Calendar.MINUTE, value[1]);
            // Locale.ENGLISH keeps the AM/PM markers in English whatever the device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            result = simpleDateFormat.format(calendar.getTimeInMillis());
        }

        return result;
    }

}
