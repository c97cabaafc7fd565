/*
 * Bottom sheet that shows saved history texts as chips in a wrapping row layout. Tapping a chip
 * appends its text to the target FixEditView's element text, but only if the longer text still
 * fits the view. Otherwise a toast is shown and the sheet stays open. show sets the list and
 * target, displays the dialog so the view exists, builds the adapter, then binds listeners to that
 * adapter.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelTextInfo;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.HistoryRecordBean;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.record.HistoryRecordAdapter;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseDialogAction;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;

import java.util.ArrayList;

public class HistoryRecordDialogAction extends BaseDialogAction {

    private FixEditView fixEditView;
    private HistoryRecordAdapter adapter = null;
    private ArrayList<HistoryRecordBean> beans = new ArrayList<>();
    private RecyclerView recordRecyclerView;

    public void show(Context context, ArrayList<HistoryRecordBean> beans, FixEditView fixEditView) {
        // The list is kept by reference. Item clicks index into it, so it must be the same list
        // the adapter shows.
        this.beans = beans;
        this.fixEditView = fixEditView;
        show(context, R.layout.d30_editor_expand_history_record);
        initRecyclerView();
        // This runs after initRecyclerView because the item listener is set on the adapter created
        // there.
        initListener(view);
    }


    private void initRecyclerView() {
        if (view == null) {
            return;
        }
        // The layout manager is set up once for the reused view; every show gets an adapter over
        // the list passed to it.
        if (recordRecyclerView == null) {
            recordRecyclerView = view.findViewById(R.id.recordLayout);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
            //这些属性是对应Xml的属性，所以也可以在xml设置
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setAlignItems(AlignItems.CENTER);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recordRecyclerView.setLayoutManager(layoutManager);
        }
        // A new adapter is made on every show, which is why initListener must run after this.
        adapter = new HistoryRecordAdapter(context, beans);
        recordRecyclerView.setAdapter(adapter);
    }

    private void initListener(View view) {
        if (view != null) {
            view.findViewById(R.id.closeView).setOnClickListener(v -> {
                dismiss();
            });
            if (adapter != null) {
                adapter.setOnItemClickListener((view1, position) -> {
                    // The position comes from the adapter, which was built over this same list.
                    HistoryRecordBean bean = beans.get(position);
                    String text = bean.getText();
                    containInRect(text);

                });
            }
        }
    }

    /**
     * Measures the combined text before applying it. For example, "AB" plus "C" is tested as "ABC"
     * at the current text size. If it doesn't fit, the element and view are left unchanged.
     */
    private void containInRect(String inStr) {
        if (fixEditView != null) {
            LabelTextInfo textInfo = fixEditView.getElement().getTextInfo();
            String resultStr = textInfo.getText() + inStr;
            // The text size is cast to int, so any fraction of a pixel is dropped.
            if (fixEditView.containTextInRect((int) fixEditView.getTextSize(), resultStr)) {
                //确保字符与状态同步
                textInfo.setText(resultStr);
                fixEditView.setText(resultStr);
                dismiss();
            } else {
                ToastUtil.toastCenter(context, context.getString(R.string.d30_content_too_long));
            }
        }
    }
}
