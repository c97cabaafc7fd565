/*
 * Shows the selected barcode's format name and text position, and sends the user's changes back
 * through the editor. initView builds the view and its listeners once. showProperty must then run
 * with a DragBarcode before either control is used, since both listeners read mDragBarcode. The
 * format row opens a dialog over the same string array that showProperty indexes, so a format
 * number is a position in that array.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.aimotech.basicres.dialog.FormatDialog;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

/**
 * Barcode panel: the barcode type, picked from the formats DragBarcode draws, and where its text
 * goes. Both go through the editor, which records them for undo.
 */
public class BarcodeGroup extends Group {
    private DragBarcode mDragBarcode;
    private TextView mTvFormat;
    private RadioGroup mRgTextPosition;
    /**
     * False while showProperty checks the position of the barcode, so that is not sent back.
     */
    private boolean mIsInit;

    public BarcodeGroup(Context context) {
        super(context);
    }

    @Override
    void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_barcode, null, false);
        mTvFormat = mView.findViewById(R.id.tv_barcode_format);
        mView.findViewById(R.id.ll_barcode_format).setOnClickListener(v -> {
            FormatDialog dialog = new FormatDialog(mContext, R.array.barcode_formats);
            dialog.setTitle(R.string.barcode_format);
            // The dialog opens on the barcode's current format, e.g. format 2 preselects the third
            // entry of barcode_formats.
            dialog.setSelectIndex(mDragBarcode.getBarcodeFormat());
            dialog.setSelectedListener((index, name) -> {
                mEditor.setBarcodeFormat(mDragBarcode, index);
                // The label takes the name the dialog returns rather than reading it back from the
                // barcode.
                mTvFormat.setText(name);
            });
            dialog.show();
        });
        mRgTextPosition = mView.findViewById(R.id.rg_text_position);
        mRgTextPosition.setOnCheckedChangeListener((group, checkedId) -> {
            // mIsInit starts false, so any check made before the first showProperty is dropped as
            // well.
            if (mIsInit) {
                // DragBarcode draws the text above the bars for 1, below for 2 and none for 0.
                if (checkedId == R.id.rb_text_above) {
                    mEditor.setTextPosition(mDragBarcode, 1);
                } else if (checkedId == R.id.rb_text_below) {
                    mEditor.setTextPosition(mDragBarcode, 2);
                } else {
                    mEditor.setTextPosition(mDragBarcode, 0);
                }
            }
        });
    }

    @Override
    int getHeight() {
        // The panel is as tall as the keyboard, or as the stored or default keyboard height before
        // one has been measured.
        return mManager.getKeyboardHeight();
    }

    @Override
    public void showProperty(DragView dragView) {
        mIsInit = false;
        mDragBarcode = (DragBarcode) dragView;
        // The format number indexes barcode_formats directly, so it must lie within that array.
        mTvFormat.setText(mContext.getResources().getStringArray(R.array.barcode_formats)[mDragBarcode.getBarcodeFormat()]);
        // Any position other than 1 or 2 shows as no text.
        switch (mDragBarcode.getTextPostion()) {
            case 1:
                mRgTextPosition.check(R.id.rb_text_above);
                break;
            case 2:
                mRgTextPosition.check(R.id.rb_text_below);
                break;
            default:
                mRgTextPosition.check(R.id.rb_text_none);
                break;
        }
        // It is set only after the check above, so only the user's later taps reach the editor.
        mIsInit = true;
    }
}
