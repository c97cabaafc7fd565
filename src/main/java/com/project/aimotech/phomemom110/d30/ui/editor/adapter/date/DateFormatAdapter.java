/*
 * Binds each DateFormatBean to a fixed item layout, showing the bean's formatted date text and a
 * hook mark that is visible only while the bean is selected.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.date;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.DateFormatBean;

/**
 * @Description : 日期格式适配器
 */
public class DateFormatAdapter extends BaseQuickAdapter<DateFormatBean, BaseViewHolder> {

    public DateFormatAdapter() {
        super(R.layout.d30_item_date_format);
    }

    @Override
    protected void convert(BaseViewHolder helper, DateFormatBean item) {
        // getDateFormat runs on every bind, so the shown text follows the bean's current pattern
        // and raw date.
        helper.setText(R.id.dateFormatView, item.getDateFormat());
        helper.setVisible(R.id.hookView, item.isSelected());
    }
}
