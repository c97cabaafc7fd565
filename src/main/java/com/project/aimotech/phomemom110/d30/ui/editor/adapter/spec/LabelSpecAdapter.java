/*
 * Renders each paper specification as a single text item, drawn larger and in the primary colour
 * when selected and in black otherwise.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.spec;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.R;

/**
 * @Description : 纸张规格适配器
 */
public class LabelSpecAdapter extends BaseQuickAdapter<LabelSpec, BaseViewHolder> {

    public LabelSpecAdapter() {
        super(R.layout.d30_item_flow_text);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabelSpec item) {
        TextView textView = holder.getView(R.id.titleView);
        // Selected items use 18 sp text, the others 15 sp.
        textView.setTextSize(item.isSelected()?18f:15f);
        // Background and padding are reset on every bind, overriding the shared layout: 20 dp left
        // and 14 dp top, with no right or bottom padding.
        textView.setBackground(null);
        textView.setPadding(ScreenUtil.dp2px(20), ScreenUtil.dp2px(14), 0, 0);
        // The colour is resolved from the adapter's context on each bind, so a selection change
        // needs a rebind to show.
        textView.setTextColor(ContextCompat.getColor(getContext(), item.isSelected() ? R.color.d30_colorPrimary : android.R.color.black));
        textView.setText(item.getName());
    }
}
