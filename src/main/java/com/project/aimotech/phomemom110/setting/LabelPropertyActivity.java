/*
 * Edits the default label settings: size, print direction, paper type, concentration and speed.
 * initView loads the stored default LabelProperty into the inputs. Pressing back checks the width
 * and height and writes everything back. Nothing is saved until back is pressed and both size
 * checks pass. Concentration and speed are static fields on LabelProperty, while the other values
 * live on the instance.
 */
package com.project.aimotech.phomemom110.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

public class LabelPropertyActivity extends StateActivity {

    private EditText mEtWidth;
    private EditText mEtHeight;
    private RadioGroup mRgDirection;
    private RadioGroup mRgPaperType;
    private NumberAdjuster mNumAdjConcentration;
    private NumberAdjuster mNumAdjSpeed;

    /**
     * Holds the default property loaded in initView; onBackPressed changes it and saves it again.
     */
    private LabelProperty mProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_label_property_activity);
        initToolBar();
        initView();
    }

    private void initView() {
        mEtWidth = findViewById(R.id.et_width);
        mEtHeight = findViewById(R.id.et_height);
        mRgDirection = findViewById(R.id.rg_direction);
        mRgPaperType = findViewById(R.id.rg_paper_type);
        mNumAdjConcentration = findViewById(R.id.numadj_concentration);
        mNumAdjSpeed = findViewById(R.id.numadj_speed);
        mProperty = LabelProperty.getDafaultProperty();
        mEtWidth.setText(String.valueOf(mProperty.width));
        mEtHeight.setText(String.valueOf(mProperty.height));
        // Any direction other than 0, 90, 180 or 270 leaves no radio button checked.
        switch(mProperty.direction){
            case 0:
                mRgDirection.check(R.id.rb_direction_0);
                break;
            case 90:
                mRgDirection.check(R.id.rb_direction_90);
                break;
            case 180:
                mRgDirection.check(R.id.rb_direction_180);
                break;
            case 270:
                mRgDirection.check(R.id.rb_direction_270);
                break;
        }
        // Paper types 0 to 3 map in order to continuous, hole, intermittent and black; any other
        // value checks nothing.
        switch(mProperty.paperType){
            case 0:
                mRgPaperType.check(R.id.rb_continuous);
                break;
            case 1:
                mRgPaperType.check(R.id.rb_hole);
                break;
            case 2:
                mRgPaperType.check(R.id.rb_intermittent);
                break;
            case 3:
                mRgPaperType.check(R.id.rb_black);
                break;
        }
        // These two values come from static fields, not from mProperty.
        mNumAdjConcentration.setValue(LabelProperty.concentration);
        mNumAdjSpeed.setValue(LabelProperty.speed);
    }

    @Override
    public void onBackPressed() {
        String etWidth = mEtWidth.getText().toString().trim();
        String etHeight = mEtHeight.getText().toString().trim();
        if(StringUtil.isEmpty(etWidth)){
            ToastUtil.toastCenter(this, R.string.width_empty);
            return;
        }
        mProperty.width = Integer.parseInt(etWidth);
        // Valid sizes are 1 through MAX_LABEL_SIZE inclusive. For example, a width of 0 is
        // rejected, and a width equal to MAX_LABEL_SIZE is accepted.
        if(mProperty.width < 1 || mProperty.width > LabelProperty.MAX_LABEL_SIZE){
            ToastUtil.toastCenter(this, R.string.width_out_of_range);
            return;
        }
        if(StringUtil.isEmpty(etHeight)){
            ToastUtil.toastCenter(this, R.string.height_empty);
            return;
        }
        mProperty.height = Integer.parseInt(etHeight);
        if(mProperty.height < 1 || mProperty.height > LabelProperty.MAX_LABEL_SIZE){
            ToastUtil.toastCenter(this, R.string.height_out_of_range);
            return;
        }
        // If no button is checked, the switch matches no case and the loaded direction is kept.
        switch(mRgDirection.getCheckedRadioButtonId()){
            case R.id.rb_direction_0:
                mProperty.direction = 0;
                break;
            case R.id.rb_direction_90:
                mProperty.direction = 90;
                break;
            case R.id.rb_direction_180:
                mProperty.direction = 180;
                break;
            case R.id.rb_direction_270:
                mProperty.direction = 270;
                break;
        }
        switch(mRgPaperType.getCheckedRadioButtonId()){
            case R.id.rb_continuous:
                mProperty.paperType = 0;
                break;
            case R.id.rb_hole:
                mProperty.paperType = 1;
                break;
            case R.id.rb_intermittent:
                mProperty.paperType = 2;
                break;
            case R.id.rb_black:
                mProperty.paperType = 3;
                break;
        }
        // The adjuster values are cast to int and stored in the static fields before the property
        // itself is saved.
        LabelProperty.concentration = (int) mNumAdjConcentration.getValue();
        LabelProperty.speed = (int) mNumAdjSpeed.getValue();
        // The property is saved only after all checks pass; super.onBackPressed then closes the
        // screen.
        LabelProperty.setDefaultProperty(mProperty);
        super.onBackPressed();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        mTvTitle.setText(R.string.label_property);
    }
}
