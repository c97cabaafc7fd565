/*
 * Exercises the list-style dialogs: wheel dialogs that report the item under the middle row on
 * confirm, a printer list that ticks the tapped entry, and a column dialog that steps through tabs
 * before reporting. Every selection goes into one list, compared as a whole at the end of each
 * test.
 */
package com.project.aimotech.basicres.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.device.dto.Production;

import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.basicres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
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
        // Starting at index 1, a drag of one row brings index 2, "dd.MM.yyyy", to the middle,
        // reported as "2 dd.MM.yyyy".
        DialogHost.drag(format.findViewById(R.id.loopview_barcode_format), 1);
        format.findViewById(R.id.btn_positive).performClick();
        assertFalse(format.isShowing());

        ProductionNameListDialog names = new ProductionNameListDialog(activity, Arrays.asList("M110", "M200", "M220"));
        names.setItemSelectedListener(picked::add);
        names.show();
        DialogHost.idle();
        // From the first item a two-row drag lands on index 2, "M220".
        DialogHost.drag(names.findViewById(R.id.loopview_name), 2);
        names.findViewById(R.id.btn_positive).performClick();
        assertFalse(names.isShowing());

        ProductionNameListDialog unscrolled = new ProductionNameListDialog(activity, Arrays.asList("M110", "M200"));
        unscrolled.setItemSelectedListener(picked::add);
        unscrolled.show();
        // Without any drag the first item, "M110", is reported.
        unscrolled.findViewById(R.id.btn_positive).performClick();

        assertEquals("[2 dd.MM.yyyy, M220, M110]", picked.toString());
    }

    @Test
    public void productionListDialogTicksThePickedPrinter() {
        LibraryKit.init(RuntimeEnvironment.getApplication(), null);
        // Gson reads this lenient JSON, with unquoted names and single quotes, into Production
        // objects.
        List<Production> printers = Arrays.asList(new Gson().fromJson(
                "[{productName:'M110',productNum:'M110 M120'},{productName:'M200',productNum:'M200 M220'}]",
                Production[].class));
        ProductionListDialog dialog = new ProductionListDialog(activity, printers);
        dialog.setOnProductionClickListener(production -> picked.add(production.getProductName()));
        dialog.show();
        DialogHost.idle();
        RecyclerView list = dialog.findViewById(R.id.rv_production_list);
        // Tapping row 1 both calls the listener and moves the tick to that row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        DialogHost.idle();
        assertEquals("[M200]", picked.toString());
        assertEquals("M200", dialog.getSelected().getProductName());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_tick).getVisibility());
        // Row names show the product name with the series text appended.
        assertEquals("M200" + activity.getString(R.string.series), ((TextView) list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.tv_production_name)).getText().toString());

        // Selecting by name moves the tick off row 1 again.
        dialog.setSelectByProductName("M110");
        DialogHost.idle();
        assertEquals("M110", dialog.getSelected().getProductName());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_tick).getVisibility());
    }

    @Test
    public void columnModifyDialogWalksThroughItsSteps() {
        ColumnModifyDialog dialog = new ColumnModifyDialog(activity, Arrays.asList("Name", "Code", "Price"));
        // Called once the last step is reached, with the column name, a trans id, a type and the
        // column's index.
        dialog.setSelectCompleteListener((column, transId, type, index) ->
                picked.add(column + " " + transId + " " + type + " " + index));
        dialog.show();
        RecyclerView items = dialog.findViewById(R.id.rv_items);
        TabLayout tabs = dialog.findViewById(R.id.tl_title);
        // Rows are tapped on successive steps, idling first so each step's list is bound; rows 1,
        // 2 and 4 pick column "Code" and end with trans id 3, type EAN_13 and index 1.
        for (int row : new int[]{1, 2, 4}) {
            DialogHost.idle();
            items.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        assertEquals("[Code 3 EAN_13 1]", picked.toString());
        assertFalse(dialog.isShowing());
        // Reopened, it starts again at the columns; a text column ends after the type.
        assertEquals(0, tabs.getSelectedTabPosition());
        dialog.show();
        // Second pass: row 2 picks "Price", index 2, and row 0 ends the walk with trans id 1 and
        // no type.
        for (int row : new int[]{2, 0}) {
            DialogHost.idle();
            items.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        assertEquals("Price 1 null 2", picked.get(1));
    }
}
