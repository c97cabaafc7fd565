package com.project.aimotech.basicres.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.basicres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListDialogsTest {

    private final Activity activity = DialogHost.activity();
    private final List<String> picked = new ArrayList<>();

    @Test
    public void wheelDialogsHandThePickedItem() {
        FormatDialog format = new FormatDialog(activity, Arrays.asList("yyyy-MM-dd", "MM/dd", "dd.MM.yyyy", "MM-dd"));
        format.setSelectedListener((index, name) -> picked.add(index + " " + name));
        format.setSelectIndex(1);
        format.show();
        DialogHost.idle();
        DialogHost.drag(format.findViewById(R.id.loopview_barcode_format), 1);
        format.findViewById(R.id.btn_positive).performClick();
        assertFalse(format.isShowing());

        ProductionNameListDialog names = new ProductionNameListDialog(activity, Arrays.asList("M110", "M200", "M220"));
        names.setItemSelectedListener(picked::add);
        names.show();
        DialogHost.idle();
        DialogHost.drag(names.findViewById(R.id.loopview_name), 2);
        names.findViewById(R.id.btn_positive).performClick();
        assertFalse(names.isShowing());

        assertEquals("[2 dd.MM.yyyy, M220]", picked.toString());
    }

    @Test
    public void columnModifyDialogWalksThroughItsSteps() {
        ColumnModifyDialog dialog = new ColumnModifyDialog(activity, Arrays.asList("Name", "Code", "Price"));
        dialog.setSelectCompleteListener((column, transId, type, index) ->
                picked.add(column + " " + transId + " " + type + " " + index));
        dialog.show();
        RecyclerView items = dialog.findViewById(R.id.rv_items);
        TabLayout tabs = dialog.findViewById(R.id.tl_title);
        for (int row : new int[]{1, 2, 4}) {
            DialogHost.idle();
            items.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        assertEquals("[Code 3 EAN_13 1]", picked.toString());
        assertFalse(dialog.isShowing());
        // Reopened, it starts again at the columns; a text column ends after the type.
        assertEquals(0, tabs.getSelectedTabPosition());
        dialog.show();
        for (int row : new int[]{2, 0}) {
            DialogHost.idle();
            items.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        assertEquals("Price 1 null 2", picked.get(1));
    }
}
