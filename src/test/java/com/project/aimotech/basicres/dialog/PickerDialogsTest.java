/*
 * Tests the date, time and term picker dialogs by dragging their wheels with DialogHost.drag and
 * confirming with btn_positive. Date and time arrive as int arrays, the month zero-based and the
 * time as hour, minute, second; the term picker hands back start and end millis plus a text, and
 * refuses an end earlier than its start.
 */
package com.project.aimotech.basicres.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    private final Activity activity = DialogHost.activity();

    /**
     * Idling after the click makes sure the listener has run and any dismiss is done before the
     * checks.
     */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.btn_positive).performClick();
        DialogHost.idle();
    }

    private static LoopView wheel(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void datePickerReturnsTheWheels() {
        int[][] picked = new int[1][];
        // The month is zero-based: {2023, 0, 30} is 30 January 2023.
        DatePickerDialog dialog = new DatePickerDialog(activity, new int[]{2023, 0, 30});
        dialog.setPickCompleteListener(date -> picked[0] = date);
        dialog.show();
        DialogHost.idle();
        DialogHost.drag(wheel(dialog, R.id.loopview_month), 1);
        // February 2023 has 28 days: day 30 is clamped to the 28th.
        assertEquals(28, dialog.getSelectedDay());
        // From the clamped 28th, three rows back on the day wheel give the 25th, so the result is
        // {2023, 1, 25}.
        DialogHost.drag(wheel(dialog, R.id.loopview_day), -3);
        confirm(dialog);
        assertArrayEquals(new int[]{2023, 1, 25}, picked[0]);
        assertFalse(dialog.isShowing());

        // February 29th, then a year without one
        DatePickerDialog leap = new DatePickerDialog(activity, new int[]{2024, 1, 29});
        leap.show();
        DialogHost.idle();
        // Moving the year back from 2024 to 2023 clamps 29 February to the 28th.
        DialogHost.drag(wheel(leap, R.id.loopview_year), -1);
        assertEquals(28, leap.getSelectedDay());
    }

    @Test
    public void timePickerIn24And12HourMode() {
        int[][] picked = new int[1][];
        TimePickerDialog dialog = new TimePickerDialog(activity, new int[]{15, 30, 0}, "HH:mm:ss");
        dialog.setPickCompleteListener(time -> picked[0] = time);
        dialog.show();
        DialogHost.idle();
        // The minute wheel here has the id loopview_month; two rows forward turn 30 into 32.
        DialogHost.drag(wheel(dialog, R.id.loopview_month), 2);
        confirm(dialog);
        assertArrayEquals(new int[]{15, 32, 0}, picked[0]);

        // 12-hour wheel: 15:30 shows "3", and the afternoon is kept.
        dialog = new TimePickerDialog(activity, new int[]{15, 30, 0}, "hh:mm");
        dialog.setPickCompleteListener(time -> picked[0] = time);
        // Item 2 is the hour 3 on a wheel whose first item is 1; one row forward gives 4, which
        // stays in the afternoon as 16.
        assertEquals(2, wheel(dialog, R.id.loopview_year).getSelectedItem());
        dialog.show();
        DialogHost.idle();
        DialogHost.drag(wheel(dialog, R.id.loopview_year), 1);
        confirm(dialog);
        assertArrayEquals(new int[]{16, 30, 0}, picked[0]);

        dialog = new TimePickerDialog(activity, new int[]{0, 5, 0}, "hh:mm");
        dialog.setPickCompleteListener(time -> picked[0] = time);
        // Midnight sits at item 11, the 12 at the wheel's end, and confirming unchanged gives hour
        // 0 back rather than 12.
        assertEquals(11, wheel(dialog, R.id.loopview_year).getSelectedItem());
        dialog.show();
        DialogHost.idle();
        confirm(dialog);
        assertArrayEquals(new int[]{0, 5, 0}, picked[0]);
    }

    @Test
    public void termPickerGivesTheTermOrRefusesAnInvertedOne() {
        long[] term = new long[2];
        String[] text = new String[1];
        TermPickerDialog dialog = new TermPickerDialog(activity);
        dialog.setOnTermPickCompleteListener((start, end, content) -> {
            term[0] = start;
            term[1] = end;
            text[0] = content;
        });
        dialog.show();
        DialogHost.idle();
        // Read before the drags, so the test assumes the year does not roll over while it runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The start tab is selected first: the start moves one year back.
        DialogHost.drag(wheel(dialog, R.id.loopview_year), -1);
        // Switching to the end tab points the wheels at the end date, which starts at the current
        // year.
        dialog.findViewById(R.id.tv_end).performClick();
        assertEquals(year, dialog.getSelectedYear());
        confirm(dialog);
        assertNotNull(text[0]);
        // The text begins with the start date and holds date_to between spaces before the end
        // date.
        assertTrue(text[0].startsWith((year - 1) + "-"));
        assertTrue(text[0].contains(" " + activity.getString(R.string.date_to) + " " + year + "-"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(term[0]);
        assertEquals(year - 1, start.get(Calendar.YEAR));
        assertTrue(term[0] < term[1]);
        assertFalse(dialog.isShowing());

        // An end before the start is refused with a tip and the dialog stays.
        text[0] = null;
        dialog = new TermPickerDialog(activity);
        dialog.setOnTermPickCompleteListener((start1, end, content) -> text[0] = content);
        dialog.show();
        DialogHost.idle();
        // Here the end tab is chosen first, so the two-year drag moves the end before the
        // still-current start.
        dialog.findViewById(R.id.tv_end).performClick();
        DialogHost.drag(wheel(dialog, R.id.loopview_year), -2);
        confirm(dialog);
        assertNull(text[0]);
        assertEquals(activity.getString(R.string.tip_term_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
