/*
 * Holds a date pattern, a raw date or time string and a selection flag, and renders the raw value
 * through the pattern in the English locale. A dash in the raw value means year-month-day, a colon
 * means hour:minute, and any other value is parsed and reformatted with the pattern itself. If
 * that parse fails, the current moment is shown instead.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.item;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatBean {
    private String format;
    private boolean isSelected;
    private String date;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDate() {
        return date;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public String getDateFormat() {
        // A null or empty raw value gives an empty string before the pattern is ever used.
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        if (date.contains("-")) {
            // 这是日期格式
            Calendar calendar = Calendar.getInstance();
            String[] dateTimeStrings = date.split("-");
            int[] times = new int[3];
            // Parts are parsed only when there are at least three; otherwise times keeps its
            // zeros. A part that is not a number makes parseInt throw.
            if (dateTimeStrings.length > 2) {
                for (int i = 0; i < dateTimeStrings.length; i++) {
                    times[i] = Integer.parseInt(dateTimeStrings[i]);
                }
            }
            // The month part is shifted to Calendar's zero-based month, so a month part of 3
            // becomes index 2. Hour, minute and second keep the current time of day because only
            // year, month and day are set.
            calendar.set(times[0], times[1] - 1, times[2]);
            SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.ENGLISH);
            Log.e("time", format1.format(calendar.getTimeInMillis()));
            return format1.format(calendar.getTimeInMillis());
        } else if (date.contains(":")) {
            // 这是时间格式
            Calendar calendar = Calendar.getInstance();
            String[] dateTimeStrings = date.split(":");
            int[] times = new int[2];
            // Exactly two parts are needed; otherwise hour and minute both stay zero. For "9:30"
            // the hour of day becomes 9 and the minute 30, on today's date, with seconds left at
            // the current value.
            if (dateTimeStrings.length == 2) {
                for (int i = 0; i < dateTimeStrings.length; i++) {
                    Log.e("time", Integer.parseInt(dateTimeStrings[i]) + "");
                    times[i] = Integer.parseInt(dateTimeStrings[i]);
                }
            }
            calendar.set(Calendar.HOUR_OF_DAY, times[0]);
            calendar.set(Calendar.MINUTE, times[1]);
            SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.ENGLISH);
            return format1.format(calendar.getTimeInMillis());
        }

        // With no separator, the raw value is taken as already written in the pattern, so parsing
        // and then formatting puts it into the pattern's canonical form.
        SimpleDateFormat format2 = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            Date date1 = format2.parse(date);
            String date2 = format2.format(date1);
            return date2;
        } catch (ParseException e) {
            // Unparseable input falls back to the current date and time in the same pattern.
            return format2.format(new Date());
        }
    }
}
