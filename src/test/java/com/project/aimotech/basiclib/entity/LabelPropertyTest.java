/*
 * Checks that LabelProperty's default label survives a save and a reload. LibraryKit.init runs
 * first. The stock 40 by 30 label with paper type 2 is then changed, saved with setDefaultProperty
 * and read back.
 */
package com.project.aimotech.basiclib.entity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.project.aimotech.basiclib.LibraryKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelPropertyTest {

    @Test
    public void defaultLabelIsStoredAndReadBack() {
        LibraryKit.init(RuntimeEnvironment.getApplication(), Activity.class);
        LabelProperty first = LabelProperty.getDafaultProperty();
        assertEquals(40, first.width);
        assertEquals(30, first.height);
        assertEquals(2, first.paperType);

        first.width = 50;
        first.height = 25;
        first.direction = 90;
        first.paperType = 1;
        // The static concentration and speed are set before saving and zeroed right after. Reading
        // 3 and 2 back therefore shows that getDafaultProperty restored them from the saved
        // default rather than from memory.
        LabelProperty.concentration = 3;
        LabelProperty.speed = 2;
        LabelProperty.setDefaultProperty(first);
        LabelProperty.concentration = 0;
        LabelProperty.speed = 0;

        LabelProperty again = LabelProperty.getDafaultProperty();
        assertEquals(50, again.width);
        assertEquals(25, again.height);
        assertEquals(90, again.direction);
        assertEquals(1, again.paperType);
        assertEquals(3, LabelProperty.concentration);
        assertEquals(2, LabelProperty.speed);
    }
}
