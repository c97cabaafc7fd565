/*
 * Sets the default text properties through the settings screen, including a font chosen on the
 * typeface screen. It then clears some TextProperty statics, reloads them, and checks that a fresh
 * QiTextView takes every value. TextProperty's static fields are the state the screen writes on
 * back press, load() restores, and QiTextView reads when constructed.
 */
package com.project.aimotech.phomemom110.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TypefaceDo;
import com.project.aimotech.phomemom110.setting.property.PropertyListActivity;
import com.project.aimotech.phomemom110.setting.property.TextPropertyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPropertyActivityTest extends AppFixture {

    @Test
    public void defaultsAreKeptAndUsedByTheNextTextElement() throws Exception {
        db(() -> {
            // Font 301 named Mono must exist, so the screen can show its name once that id comes
            // back.
            AppDatabase.getInstance(AppHost.app()).typefaceDao().insert(new TypefaceDo(301, "Mono", 1));
            return null;
        });
        signIn();
        Activity main = openMain();
        Activity list = openSetting(main, R.string.property);
        assertTrue(list instanceof PropertyListActivity);
        assertTrue(AppHost.tapText(str(R.string.default_text_property)));
        Activity text = AppHost.follow(list);
        assertTrue(text instanceof TextPropertyActivity);

        // the font comes from the font screen
        ((android.view.View) text.findViewById(R.id.tv_typeface).getParent()).performClick();
        // Clicking the row that holds tv_typeface starts TypefaceManageActivity, answered with id
        // 301 as a long under "Typeface".
        Intent pick = AppHost.nextStarted();
        assertEquals("com.project.aimotech.phomemom110.resource.typeface.TypefaceManageActivity",
                pick.getComponent().getClassName());
        shadowOf(text).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Typeface", 301L));
        // The label shows the name looked up for id 301, and the lookup may finish later, so it is
        // polled.
        assertTrue(AppHost.until(() -> "Mono".equals(((TextView) text.findViewById(R.id.tv_typeface)).getText().toString())));

        text.findViewById(R.id.numadj_text_size).findViewById(R.id.iv_add).performClick();
        // Read right after the plus tap; the new element's size index is expected one above it.
        int size = TextProperty.textSize;
        ((RadioGroup) text.findViewById(R.id.rg_text_alignment)).check(R.id.rb_text_alignment_center);
        text.findViewById(R.id.cb_bold).performClick();
        text.findViewById(R.id.cb_underline).performClick();
        ((RadioGroup) text.findViewById(R.id.rg_line_spacing)).check(R.id.rb_line_spacing_1_5);
        text.findViewById(R.id.numadj_letter_spacing).findViewById(R.id.iv_add).performClick();
        text.onBackPressed();
        assertTrue(text.isFinishing());

        // a restart reads them back, and a new text element takes them
        TextProperty.textSize = 0;
        // textSize and bold are cleared so load() must bring them back from storage.
        TextProperty.bold = false;
        TextProperty.load();
        QiTextView element = new QiTextView(text);
        assertEquals(301, element.getTypeface());
        assertEquals(size + 1, element.getTextSizeIndex());
        // Centre alignment is expected as 2, and one plus step of letter spacing as 0.1.
        assertEquals(2, element.getTextAlign());
        assertTrue(element.isBold());
        assertTrue(element.isUnderLine());
        assertEquals(1.5f, element.getLineSpacingMult(), 0.001f);
        assertEquals(0.1f, element.getLetterSpacing(), 0.001f);

        // a custom extra spacing is kept in millimetres
        TextProperty.lineSpacingAdd = 2f;
        // lineSpacingAdd is set straight on TextProperty, without the screen, and the new view
        // takes the 2 unchanged.
        assertEquals(2f, new QiTextView(text).getLineSpacingAdd(), 0.001f);
    }
}
