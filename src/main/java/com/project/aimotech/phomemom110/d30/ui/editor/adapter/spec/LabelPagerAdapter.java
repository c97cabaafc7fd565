/*
 * Shows label paper choices as a thumbnail, a name and a selection border. A full bind loads the
 * thumbnail and name, while a payload bind only toggles the border, so selection changes can
 * refresh rows without reloading images.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.spec;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.phomemom110.d30.R;

import java.util.List;

/**
 * @Description : 纸张格式适配器
 */
public class LabelPagerAdapter extends BaseQuickAdapter<LabelPager, BaseViewHolder> {

    public LabelPagerAdapter() {
        super(R.layout.d30_label_pager_item);
    }

    @Override
    protected void convert(BaseViewHolder helper,
                           LabelPager item, List<?> payloads) {
        // Used for partial updates with a payload; the payload contents are ignored and only the
        // border follows the item's selection flag.
        helper.setVisible(R.id.borderView, item.isSelected());
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelPager item) {
        ImageView imageView = (ImageView) helper.getView(R.id.thumbView);
        // Loading with rounded corners is left to GlideUtil.
        GlideUtil.loadRadiusImage(item.getThumbUrl(), imageView);
        helper.setText(R.id.nameView, item.getName());
        helper.setVisible(R.id.borderView, item.isSelected());
    }
}
