package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.R;

/**
 * Aligns the selected elements to an edge or the centre of the label.
 */
public class AlignGroup extends ControlGroup {

    public AlignGroup(Context context) {
        super(context);
    }

    @Override
    void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_align, null, false);
        mView.findViewById(R.id.btn_close).setOnClickListener(view -> mManager.hideExpand());
        // 0 left, 1 horizontal centre, 2 right, 3 top, 4 vertical centre, 5 bottom
        int[] ids = {R.id.btn_align_left, R.id.btn_align_center, R.id.btn_align_right,
                R.id.btn_align_top, R.id.btn_align_middle, R.id.btn_align_bottom};
        for (int i = 0; i < ids.length; i++) {
            int alignment = i;
            mView.findViewById(ids[i]).setOnClickListener(view -> mEditor.setAlignment(alignment));
        }
    }

    @Override
    int getHeight() {
        // As tall as the move pad, so it covers the tool grid too.
        return ScreenUtil.dp2px(234.0F);
    }
}
