/*
 * Describes a label's name, path, size, direction and paper type, while concentration and speed
 * are static fields shared by all instances. getDafaultProperty builds an instance from the
 * "LabelProperty" preferences file and, as a side effect, reloads the static concentration and
 * speed. setDefaultProperty stores an instance's fields, together with the current static values,
 * under the same keys.
 */
package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;

import java.io.Serializable;

public class LabelProperty implements Serializable {
    public static final int MAX_LABEL_SIZE = 300;

    public String name;
    public String path;
    public int direction;
    public int width;
    public int height;
    public int paperType;

    /**
     * Static, so saving any instance writes whatever values are current here, not values tied to
     * that label.
     */
    public static int concentration;
    public static int speed;

    public static LabelProperty getDafaultProperty() {
        LabelProperty prop = new LabelProperty();

        SharedPreferences defaultLabelSp = LibraryKit.getContext().getSharedPreferences("LabelProperty", Context.MODE_PRIVATE);
        // With nothing stored, the result is 40 wide and 30 high, direction 0, paper type 2, and
        // concentration and speed are 0.
        int width = defaultLabelSp.getInt("Width", 40);
        int height = defaultLabelSp.getInt("Height", 30);
        int direction = defaultLabelSp.getInt("Direction", 0);
        int paperType = defaultLabelSp.getInt("PaperType", 2);
        concentration = defaultLabelSp.getInt("Concentration", 0);
        speed = defaultLabelSp.getInt("Speed", 0);
        prop.width = width;
        prop.height = height;
        prop.direction = direction;
        prop.paperType = paperType;

        return prop;
    }

    public static void setDefaultProperty(LabelProperty prop) {
        SharedPreferences defaultLabelSp = LibraryKit.getContext().getSharedPreferences("LabelProperty", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = defaultLabelSp.edit();
        edit.putInt("Width", prop.width);
        edit.putInt("Height", prop.height);
        edit.putInt("Direction", prop.direction);
        edit.putInt("PaperType", prop.paperType);
        edit.putInt("Concentration", concentration);
        edit.putInt("Speed", speed);
        // apply() queues the write and returns at once, so the file may not be on disk yet when
        // this method returns.
        edit.apply();
    }
}
