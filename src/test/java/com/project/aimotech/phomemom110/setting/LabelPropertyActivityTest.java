/*
 * Checks the default label property screen. Back press is its save step: an out-of-range width
 * blocks leaving, while valid values are stored and the screen closes. The values must survive
 * clearing LabelProperty's static fields and then prefill the new-label screen. Those statics are
 * the state shared by the screen, the reload and the assertions.
 */
package com.project.aimotech.phomemom110.setting;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.NewLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelPropertyActivityTest extends AppFixture {

    @Test
    public void defaultsAreKeptAndUsedByTheNextNewLabel() {
        signIn();
        Activity main = openMain();
        Activity defaults = openSetting(main, R.string.label_property);
        assertTrue(defaults instanceof LabelPropertyActivity);

        ((EditText) defaults.findViewById(R.id.et_width)).setText("0");
        // Width 0 is refused: the out-of-range toast shows and the screen stays open.
        defaults.onBackPressed();
        assertEquals(str(R.string.width_out_of_range), lastToast());
        assertFalse(defaults.isFinishing());

        ((EditText) defaults.findViewById(R.id.et_width)).setText("48");
        ((EditText) defaults.findViewById(R.id.et_height)).setText("25");
        ((RadioGroup) defaults.findViewById(R.id.rg_direction)).check(R.id.rb_direction_90);
        ((RadioGroup) defaults.findViewById(R.id.rg_paper_type)).check(R.id.rb_hole);
        // Both values are read before the plus taps, so what is reloaded can be compared with
        // exactly one step more.
        int concentration = LabelProperty.concentration;
        int speed = LabelProperty.speed;
        defaults.findViewById(R.id.numadj_concentration).findViewById(R.id.iv_add).performClick();
        defaults.findViewById(R.id.numadj_speed).findViewById(R.id.iv_add).performClick();
        // A second back press with valid values saves them and finishes the screen.
        defaults.onBackPressed();
        assertTrue(defaults.isFinishing());

        // kept across a restart of the app
        LabelProperty.concentration = -1;
        LabelProperty.speed = -1;
        // Both fields were set to -1 first, so getDafaultProperty must read the stored values
        // back. For example, a concentration of 3 before the tap must return as 4.
        LabelProperty kept = LabelProperty.getDafaultProperty();
        assertEquals(concentration + 1, LabelProperty.concentration);
        assertEquals(speed + 1, LabelProperty.speed);
        assertEquals(90, kept.direction);
        // rb_direction_90 is stored as 90 and the hole paper type as 1.
        assertEquals(1, kept.paperType);

        assertTrue(AppHost.tap("rb_home"));
        assertTrue(AppHost.tap("ll_new"));
        // follow returns the activity that main just started, which must be the new-label screen
        // filled from the saved defaults.
        Activity label = AppHost.follow(main);
        assertTrue(label instanceof NewLabelActivity);
        assertEquals("48", ((EditText) label.findViewById(R.id.et_width)).getText().toString());
        assertEquals("25", ((EditText) label.findViewById(R.id.et_height)).getText().toString());
        assertEquals(R.id.rb_direction_90, ((RadioGroup) label.findViewById(R.id.rg_direction)).getCheckedRadioButtonId());
        assertEquals(R.id.rb_hole, ((RadioGroup) label.findViewById(R.id.rg_paper_type)).getCheckedRadioButtonId());
    }
}
