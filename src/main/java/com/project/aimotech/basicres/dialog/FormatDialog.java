/*
 * Bottom sheet with a single non-looping wheel of strings, taken from a string-array resource or
 * from a given list. On confirm it reports the chosen position and its text. Cancel only closes
 * the dialog; confirm calls the SelectedListener, if one is set, and then closes it.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用选择
 */
public class FormatDialog extends BottomDialog {

    private List<String> mData;
    private LoopView mLpBarcodeFormat;
    private SelectedListener mSelectedListener;

    public FormatDialog(Context ctx, @ArrayRes int arr) {
        super(ctx);
        setContentView(R.layout.dialog_barcode_format);
        String[] types = getContext().getResources().getStringArray(arr);
        mData = new ArrayList<>();
        for (String type : types) {
            mData.add(type);
        }
        initView();
    }

    /**
     * The list is stored as given, so later changes to it also change what confirm looks up.
     */
    public FormatDialog(Context ctx, List<String> list){
        super(ctx);
        setContentView(R.layout.dialog_barcode_format);
        mData = list;
        initView();
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleId);
    }

    private void initView() {
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
        });
        // Looks up the text in mData by the wheel's position, so the wheel must show the same list
        // as mData, as initView sets it up.
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            if (mSelectedListener != null) {
                mSelectedListener.onSelected(mLpBarcodeFormat.getSelectedItem(),mData.get(mLpBarcodeFormat.getSelectedItem()));
            }
            dismiss();
        });
        mLpBarcodeFormat = findViewById(R.id.loopview_barcode_format);
        mLpBarcodeFormat.setItemsVisibleCount(7);
        mLpBarcodeFormat.setLoopEnable(false);
        mLpBarcodeFormat.setItems(mData);
    }

    /**
     * index is a zero-based position in mData.
     */
    public void setSelectIndex(int index){
        mLpBarcodeFormat.setCurrentPosition(index);
    }

    public void setSelectedListener(SelectedListener listener){
        mSelectedListener = listener;
    }

    public interface SelectedListener{
        void onSelected(int index, String name);
    }

}
