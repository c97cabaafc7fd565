/*
 * Property panel for image elements. Four radio buttons set the current image's color mode through
 * the editor, and a switch toggles tiling. showProperty records the selected image and shows its
 * color mode and tile state in the controls. Until an image has been loaded, the control listeners
 * do nothing.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.Switch;

import com.project.aimotech.basiclib.constant.ColorMode;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

public class ImageGroup extends Group {
    private DragImageView mImage;
    private RadioButton mRbOriginal;
    private RadioButton mRbGray;
    private RadioButton mRbThreshold;
    private RadioButton mRbDither;
    private Switch mSwitchTitle;

    public ImageGroup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.common_layout_image_property, null, true);
        //颜色模式-原图
        mRbOriginal = mView.findViewById(R.id.rb_color_mode_original);
        // Click listeners are used instead of checked-change listeners, and setChecked does not
        // fire onClick. Because of that, loading an image in showProperty never writes a mode back
        // to it.
        mRbOriginal.setOnClickListener(view -> {
            if (mImage != null) {
                mEditor.setColorMode(mImage, ColorMode.ORIGINAL);
            }
        });

        //颜色模式-灰度
        mRbGray = mView.findViewById(R.id.rb_color_mode_gray);
        mRbGray.setOnClickListener(view -> {
            if (mImage != null) {
                mEditor.setColorMode(mImage, ColorMode.GRAY);
            }
        });

        //颜色模式-阈值
        mRbThreshold = mView.findViewById(R.id.rb_color_mode_threshold);
        mRbThreshold.setOnClickListener(view -> {
            if (mImage != null) {
                mEditor.setColorMode(mImage, ColorMode.THRESHOLD);
            }
        });

        //颜色模式-抖动
        mRbDither = mView.findViewById(R.id.rb_color_mode_dither);
        mRbDither.setOnClickListener(view -> {
            if (mImage != null) {
                mEditor.setColorMode(mImage, ColorMode.DITHER);
            }
        });

        //铺满画布
        mSwitchTitle = mView.findViewById(R.id.switch_tile);
        // Each click flips tiling in the editor; the switch's checked state is read from the image
        // only in showProperty.
        mSwitchTitle.setOnClickListener(view -> {
            if (mImage != null) {
                mEditor.toggleTile(mImage);
            }
        });
    }

    @Override
    int getHeight() {
        return mManager.getKeyboardHeight();
    }

    @Override
    public void showProperty(DragView dragView) {
        IView view = dragView.getView();
        // Reselecting the same image returns before touching the controls. A view that is not a
        // DragImageView leaves the previous image in place.
        if (view == mImage || !(view instanceof DragImageView)) {
            return;
        }
        mImage = (DragImageView) view;
        int colorModel = mImage.getColorMode();
        switch (colorModel) {
            case ColorMode.ORIGINAL:
                mRbOriginal.setChecked(true);
                break;
            case ColorMode.GRAY:
                mRbGray.setChecked(true);
                break;
            case ColorMode.THRESHOLD:
                mRbThreshold.setChecked(true);
                break;
            case ColorMode.DITHER:
                mRbDither.setChecked(true);
                break;
            // An unrecognised color mode is shown as the original mode.
            default:
                mRbOriginal.setChecked(true);
                break;
        }

        mSwitchTitle.setChecked(mImage.isTile());
    }
}
