/*
 * Shows a bottom sheet with a wheel of names and reports the name under the wheel when the
 * positive button is pressed. mSelectedName is set from the wheel's starting index and then
 * updated by the wheel's listener on each change, so the positive button sends the last name
 * shown. The negative button only closes the sheet.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.widget.Button;

import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.loopview.LoopView;

import java.util.List;

/**
 *    显示产品名称列表供选择。
 */
public class ProductionNameListDialog extends BottomDialog {

    private LoopView mLoopViewName;
    private Button mBtnPositive;
    private Button mBtnNegative;
    /** The name the wheel shows; empty only for an empty list. */
    private String mSelectedName = "";
    private List<String> mNameList;
    private ItemSelectedListener mListener;

    public ProductionNameListDialog(Context context, List<String> nameList) {
        super(context);
        setContentView(R.layout.dialog_production_name_list);
        this.mNameList = nameList;
        initViews();
    }

    private void initViews() {
        mBtnNegative   = (Button) findViewById(R.id.btn_negative);
        mBtnPositive   = (Button) findViewById(R.id.btn_positive);
        mLoopViewName  = (LoopView) findViewById(R.id.loopview_name);

        mBtnNegative.setOnClickListener(v -> {
            // The isShowing check keeps dismiss from being called on a sheet that is no longer
            // showing.
            if (isShowing()) {
                dismiss();
            }
        });

        mBtnPositive.setOnClickListener(v -> {
            if (mListener != null) {
                // The listener is called before the sheet closes.
                mListener.onSelected(mSelectedName);
            }
            if (isShowing()) {
                dismiss();
            }
        });

        mLoopViewName.setItems(mNameList);
        if (!mNameList.isEmpty()) {
            // The index is read right after setItems, so the first name matches where the wheel
            // starts. The isEmpty guard avoids get(0) on an empty list.
            mSelectedName = mNameList.get(mLoopViewName.getSelectedItem());
        }
        mLoopViewName.setListener(index -> mSelectedName = mNameList.get(index));
    }



    /**
     *  设置选中监听器
     */
    public void setItemSelectedListener(ItemSelectedListener onItemSelectedListener) {
        mListener = onItemSelectedListener;
    }

    public interface ItemSelectedListener {
        void onSelected(String name);
    }


}
