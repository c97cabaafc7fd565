/*
 * Text element that shows a formatted date, optionally followed by a time, built from stored date
 * and time fields, a day offset, and format indices into the format_date and format_time string
 * arrays. Each setter stores its field and then regenerates the content through getDateTimeString,
 * which fills in today's date when no date is stored. getState and setState carry these fields in
 * a TimeState alongside the inherited text attributes. Auto-update uses one static Timer for all
 * instances: each started instance joins a static list, and every second the timer posts a
 * live-time refresh to each listed view, drops stopped ones, and tears itself down when the list
 * empties.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.view.ViewGroup;

import com.project.aimotech.editor.R;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.TimeState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文本控件，支持日期、时间
 */
public class DragTime extends DragTextView implements IView {

    public static final int TYPE = 9;
    /**
     * Created by the first startAutoUpdate call, and cancelled and cleared by its own task once no
     * instance remains; every access holds the DragTime class lock.
     */
    private static Timer mTimer;

    /**
     * Instances registered for the per-second refresh; created and discarded together with mTimer.
     */
    private static List<DragTime> mListAutoDragTimes;

    /**
     * Volatile because the timer thread reads it while other threads set it; once it is false, the
     * next tick removes the instance from the list.
     */
    private volatile boolean mIsAutoUpdate;
    private int mFormatDateIndex = 0;
    /**
     * Index 0 means the content shows the date only; any other index appends the chosen time
     * pattern.
     */
    private int mFormatTimeIndex = 0;
    /**
     * Year, zero-based month and day in Calendar's own numbering; null until set or first
     * formatted.
     */
    private int[] mDateArray;
    /**
     * Hour of day, minute and second; when null, only the date is set on the calendar, and the
     * time of day comes from the current time.
     */
    private int[] mTimeArray;
    /**
     * Days added to the stored date when formatting; setDate resets it to 0.
     */
    private int mOffset = 0;

    /**
     * Content starts as today's date in format 0, with a content width of padding plus 120.
     */
    public DragTime(Context context) {
        super(context);
        String time = getDateTimeString();
        mTextView.setContent(time);
        setContentSize(mPadding + 120, (float) ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDateFormat(int formatIndex) {
        this.mFormatDateIndex = formatIndex;
        mTextView.setContent(getDateTimeString());
    }

    public void setTimeFormat(int formatIndex) {
        this.mFormatTimeIndex = formatIndex;
        // When no time is stored, the current hour, minute and second are captured once, so the
        // shown time then stays fixed.
        if (mTimeArray == null) {
            Calendar calendar = Calendar.getInstance();
            mTimeArray = new int[3];
            mTimeArray[0] = calendar.get(Calendar.HOUR_OF_DAY);
            mTimeArray[1] = calendar.get(Calendar.MINUTE);
            mTimeArray[2] = calendar.get(Calendar.SECOND);
        }
        mTextView.setContent(getDateTimeString());
    }

    public void setDate(int[] date) {
        mOffset = 0;
        this.mDateArray = date;
        mTextView.setContent(getDateTimeString());
    }

    public void setTime(int[] time) {
        this.mTimeArray = time;
        mTextView.setContent(getDateTimeString());
    }

    /**
     * Shows the live current time instead of the stored fields; the auto-update timer posts this
     * call.
     */
    public void setCurrentTimeStr() {
        mTextView.setContent(getCurrentTimeString());
    }

    public int[] getDate() {
        return mDateArray;
    }

    public int[] getTime() {
        return mTimeArray;
    }

    /**
     * With a time format, the date is taken as the first space-separated part of the shown
     * content.
     */
    public String getDateString() {
        if (mFormatTimeIndex == 0)
            return mTextView.getContent().toString();
        else
            return mTextView.getContent().split(" ")[0];
    }

    /**
     * Returns the second space-separated part of the content as the time, or an empty string when
     * no time format is chosen.
     */
    public String getTimeString() {
        if (mFormatTimeIndex == 0)
            return "";
        else
            return mTextView.getContent().toString().split(" ")[1];
    }

    public String getDateFormat() {
        String dateFormat;
        // The index selects a pattern from the format_date resource array; an index outside the
        // array throws.
        dateFormat = getContext().getResources().getStringArray(R.array.format_date)[mFormatDateIndex];
        return dateFormat;
    }

    public String getTimeFormat() {
        String timeFormat;
        timeFormat = getContext().getResources().getStringArray(R.array.format_time)[mFormatTimeIndex];
        return timeFormat;
    }

    public int getDateFormatIndex() {
        return mFormatDateIndex;
    }

    public int getTimeFormatIndex() {
        return mFormatTimeIndex;
    }

    /**
     * Formats the current moment with both the date and time patterns, even when the time index is
     * 0, and ignores the stored fields and offset.
     */
    public String getCurrentTimeString() {
        String dateFormat = getDateFormat();
        String timeFormat = getTimeFormat();

        int[] dateArray;
        int[] timeArray;
        dateArray = new int[3];
        timeArray = new int[3];

        String dateTimeFormat = dateFormat + " " + timeFormat;

        Calendar calendar = Calendar.getInstance();
        dateArray[0] = calendar.get(Calendar.YEAR);
        dateArray[1] = calendar.get(Calendar.MONTH);
        dateArray[2] = calendar.get(Calendar.DAY_OF_MONTH);

        timeArray[0] = calendar.get(Calendar.HOUR_OF_DAY);
        timeArray[1] = calendar.get(Calendar.MINUTE);
        timeArray[2] = calendar.get(Calendar.SECOND);

        calendar.set(dateArray[0], dateArray[1], dateArray[2], timeArray[0], timeArray[1], timeArray[2]);
        calendar.add(Calendar.DAY_OF_MONTH, 0);

        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
        return sdf.format(calendar.getTimeInMillis());
    }

    /**
     * Without a stored date, today's date is saved into mDateArray and the calendar keeps the
     * current time; otherwise the calendar is set from the stored date and, if present, the stored
     * time. The offset is then added in days, and Calendar carries any overflow, e.g. day 30 plus
     * 5 rolls into the next month.
     */
    public String getDateTimeString() {
        String dateFormat = getDateFormat();
        if (mFormatTimeIndex != 0) {
            String timeFormat = getTimeFormat();
            dateFormat += " " + timeFormat;
        }

        Calendar calendar = Calendar.getInstance();
        if (mDateArray == null) {
            mDateArray = new int[3];
            mDateArray[0] = calendar.get(Calendar.YEAR);
            mDateArray[1] = calendar.get(Calendar.MONTH);
            mDateArray[2] = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            if (mTimeArray != null)
                calendar.set(mDateArray[0], mDateArray[1], mDateArray[2], mTimeArray[0], mTimeArray[1], mTimeArray[2]);
            else
                calendar.set(mDateArray[0], mDateArray[1], mDateArray[2]);
        }
        calendar.add(Calendar.DAY_OF_MONTH, mOffset);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(calendar.getTimeInMillis());
    }

    @Override
    public DragTime copy() {
        // Copies through getState, so a copy of an auto-updating source is registered with the
        // timer as well.
        return getViewByState(getContext(), getState());
    }

    public static DragTime getViewByState(Context context, TimeState state) {
        // The constructor first renders today's date, and setState then replaces it.
        DragTime dtv = new DragTime(context);
        dtv.setState(state);
        return dtv;
    }

    /**
     * Fields are stored before the content is regenerated so the text shows the saved date, time
     * and offset; the DragTextView setState then applies the text attributes, and auto-update
     * restarts last if it was saved on.
     */
    public void setState(TimeState state) {
        mFormatTimeIndex = state.timeFormatIndex;
        mFormatDateIndex = state.dateFormatIndex;
        mDateArray = state.dateArr;
        mTimeArray = state.timeArr;
        mOffset = state.dateOffset;

        mTextView.setContent(getDateTimeString());
        super.setState(state);
        mIsAutoUpdate = state.autoUpdateTime;
        if (mIsAutoUpdate) startAutoUpdate();
    }

    @Override
    public TimeState getState() {
        // The date and time arrays are stored by reference, so later changes to the view's arrays
        // also appear in this state.
        TimeState state = new TimeState();
        getState(state);
        state.textSize = mTextView.getTextSize();
        state.textSizeIndex = mTextView.getTextSizeIndex();
        state.typefaceId = mTextView.getTypeface();
        state.isBold = mTextView.isBold();
        state.isItalic = mTextView.isItalic();
        state.isUnderLine = mTextView.isUnderLine();
        state.isLineThrough = mTextView.isLineThrough();
        state.lineSpacingMult = mTextView.getLineSpacingMult();
        state.lineSpacingAdd = mTextView.getLineSpacingAdd();
        state.letterSpacing = mTextView.getLetterSpacing();
        state.textAlign = mTextView.getTextAlign();

        state.dateFormatIndex = mFormatDateIndex;
        state.timeFormatIndex = mFormatTimeIndex;

        state.dateArr = mDateArray;
        state.timeArr = mTimeArray;
        state.dateOffset = mOffset;
        state.autoUpdateTime = mIsAutoUpdate;
        getState(state);
        return state;
    }

    /**
     * Re-renders from the stored date with the new offset; unlike setDate, the date itself is
     * kept.
     */
    public void setOffset(int offset) {
        this.mOffset = offset;
        mTextView.setContent(getDateTimeString());
    }

    public int getOffset() {
        return mOffset;
    }

    public boolean isAutoUpdate() {
        return mIsAutoUpdate;
    }

    /**
     * Under the class lock, the first caller creates the list and a timer that fires at once and
     * then every 1000 ms; every call adds this instance, so two calls register it twice.
     */
    public void startAutoUpdate() {
        mIsAutoUpdate = true;
        synchronized (DragTime.class) {
            if (mTimer == null) {
                mListAutoDragTimes = new ArrayList<>();
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, so the refresh is posted to the view's thread;
                        // instances with the flag cleared are removed here rather than in
                        // stopAutoUpdate.
                        synchronized (DragTime.class) {
                            Iterator<DragTime> iterator = mListAutoDragTimes.iterator();
                            while (iterator.hasNext()) {
                                DragTime dragTime = iterator.next();
                                if (dragTime.mIsAutoUpdate)
                                    dragTime.post(dragTime::setCurrentTimeStr);
                                else
                                    iterator.remove();
                            }
                            // With no instance left, the timer cancels itself and both statics are
                            // cleared, so the next startAutoUpdate builds a new timer.
                            if (mListAutoDragTimes.isEmpty()) {
                                mTimer.cancel();
                                mTimer = null;
                                mListAutoDragTimes = null;
                            }
                        }
                    }
                }, 0L, 1000L);
            }
            mListAutoDragTimes.add(this);
        }
    }

    /**
     * Only clears the flag; the view leaves the list, and the timer may stop, at the next tick.
     */
    public void stopAutoUpdate() {
        mIsAutoUpdate = false;
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
