/*
 * Property panel for a QR code element. initView inflates the layout and wires the
 * error-correction radio group. showProperty binds the selected QR element and checks the radio
 * for its level. Radio changes go back to the editor as levels 1 to 4 for L, M, Q and H. initView
 * must run before showProperty, because showProperty uses the radio group that initView creates.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

/**
 * 二维码属性编辑组
 */
public class QrcodeGroup extends Group {
    private DragQrcode mDragQrcode;
    private RadioGroup mRgErrorCorrection;

    /**
     * Stays false until the first showProperty call ends, so radio changes before then, including
     * that call's own check, are not sent to the editor. On later calls, a check that changes the
     * selection does reach the listener.
     */
    private boolean mIsInit;

    public QrcodeGroup(Context context) {
        super(context);
    }

    @Override
    public void showProperty(DragView dragView) {
        // 类型 2 为二维码
        if (dragView != mDragQrcode && dragView.getType() == DragQrcode.TYPE) {
            // Rebinding happens only for a different QR element; showing the same element again
            // leaves the radios as they are.
            mDragQrcode = (DragQrcode) dragView;
            int errorCorrection = mDragQrcode.getErrorCorrection();
            switch (errorCorrection) {
                case 1:
                    mRgErrorCorrection.check(R.id.rb_error_correction_l);
                    break;
                case 2:
                    mRgErrorCorrection.check(R.id.rb_error_correction_m);
                    break;
                case 3:
                    mRgErrorCorrection.check(R.id.rb_error_correction_q);
                    break;
                case 4:
                    mRgErrorCorrection.check(R.id.rb_error_correction_h);
                    break;
                default:
                    // Any stored level outside 1 to 4 is shown as Q.
                    mRgErrorCorrection.check(R.id.rb_error_correction_q);
                    break;
            }
        }
        // Set even when dragView was not a QR element.
        mIsInit = true;
    }

    @Override
    void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.common_layout_qrcode_property, null, false);
        mRgErrorCorrection = (RadioGroup) mView.findViewById(R.id.rg_error_correction);
        mRgErrorCorrection.setOnCheckedChangeListener((group, checkedId) -> {
            if (mIsInit) {
                switch (checkedId) {
                    case R.id.rb_error_correction_h:
                        mEditor.setErrorCorrection(mDragQrcode, 4);
                        break;
                    case R.id.rb_error_correction_l:
                        mEditor.setErrorCorrection(mDragQrcode, 1);
                        break;
                    case R.id.rb_error_correction_m:
                        mEditor.setErrorCorrection(mDragQrcode, 2);
                        break;
                    case R.id.rb_error_correction_q:
                        mEditor.setErrorCorrection(mDragQrcode, 3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    int getHeight() {
        return mManager.getKeyboardHeight();
    }
}
