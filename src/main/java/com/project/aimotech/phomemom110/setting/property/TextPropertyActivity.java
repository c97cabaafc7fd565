/*
 * Lets the user edit the default text style held in the static fields of TextProperty: typeface,
 * size, alignment, bold, italic, underline, strike-through, line spacing and letter spacing.
 * initView loads the current values into the widgets, and onBackPressed copies them back and calls
 * TextProperty.save(), so most edits take effect only on back. Line spacing is the exception: the
 * preset radio buttons and the custom edit field write lineSpacingMult and lineSpacingAdd straight
 * into TextProperty as the user changes them. A lineSpacingAdd of -1 marks preset mode, and any
 * other value is a custom spacing shown in the edit field and on the Custom button's label. The
 * typeface is picked in TypefaceManageActivity and comes back through onActivityResult.
 */
package com.project.aimotech.phomemom110.setting.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.basiclib.filter.DecimalFilter;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.resource.typeface.TypefaceManageActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TextPropertyActivity extends StateActivity {

    private TextView mTvTypeface;
    private NumberAdjuster mNumAdjTextSize;
    private RadioGroup mRgTextAlignment;
    private CheckBox mCbBold, mCbItalic, mCbUnderline, mCbLineThrough;
    private RadioGroup mRgLineSpacing;
    private RadioButton mRbLineSpacingCustom;
    private EditText mEtLineSpacing;
    private NumberAdjuster mNumAdjLetterSpacing;
    /**
     * Root layout, made focusable so that a touch on the background can take focus away from
     * mEtLineSpacing.
     */
    private ConstraintLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_text_property_activity);
        initToolBar();
        initView();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        mTvTitle.setText(R.string.default_text_property);
    }

    private void initView() {
        mTvTypeface = findViewById(R.id.tv_typeface);
        mNumAdjTextSize = findViewById(R.id.numadj_text_size);
        mRgTextAlignment = findViewById(R.id.rg_text_alignment);
        mCbBold = findViewById(R.id.cb_bold);
        mCbItalic = findViewById(R.id.cb_italic);
        mCbUnderline = findViewById(R.id.cb_underline);
        mCbLineThrough = findViewById(R.id.cb_linethrough);
        mRgLineSpacing = findViewById(R.id.rg_line_spacing);
        mRbLineSpacingCustom = findViewById(R.id.rb_line_spacing_custom);
        mEtLineSpacing = findViewById(R.id.et_line_spacing);
        mNumAdjLetterSpacing = findViewById(R.id.numadj_letter_spacing);
        mContainer = findViewById(R.id.container);
        mContainer.setFocusable(true);
        mContainer.setFocusableInTouchMode(true);
        // Touching the background moves focus here, so mEtLineSpacing loses focus and commits its
        // value through its focus listener; returning false leaves the touch to normal handling.
        mContainer.setOnTouchListener((v, event) -> {
            mContainer.requestFocus();
            return false;
        });
        // Gaining focus means the user has left the edit field, so the soft keyboard is closed.
        mContainer.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                closeKeyboard();
            }
        });

        // Looks up the stored name of the current typeface on the IO thread and shows it on the
        // main thread; on any error the name comes from TypefaceLoader instead.
        AppDatabase.getInstance(this).typefaceDao()
                .getName(TextProperty.typefaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> mTvTypeface.setText(s),
                        throwable -> {
                            mTvTypeface.setText(
                                    TypefaceLoader.getTypefaceName(
                                            this, TextProperty.typefaceId));
                        });
        mNumAdjTextSize.setValue(TextProperty.textSize);
        // 1 = right, 2 = center, anything else = left
        switch (TextProperty.textAlignment) {
            case 1:
                mRgTextAlignment.check(R.id.rb_text_alignment_right);
                break;
            case 2:
                mRgTextAlignment.check(R.id.rb_text_alignment_center);
                break;
            default:
                mRgTextAlignment.check(R.id.rb_text_alignment_left);
                break;
        }
        mCbBold.setChecked(TextProperty.bold);
        mCbItalic.setChecked(TextProperty.italic);
        mCbUnderline.setChecked(TextProperty.underline);
        mCbLineThrough.setChecked(TextProperty.lineThrough);
        initLineSpacing();
        mNumAdjLetterSpacing.setValue(TextProperty.letterSpacing);
    }

    private void initLineSpacing() {
        // Tapping Custom swaps the preset group for the edit field and asks for input there.
        mRbLineSpacingCustom.setOnClickListener(v -> {
            mRgLineSpacing.setVisibility(View.GONE);
            mEtLineSpacing.setVisibility(View.VISIBLE);
            requestInput(mEtLineSpacing);
        });
        // Every check change writes the chosen preset into TextProperty with lineSpacingAdd -1,
        // then clears the custom field and restores the Custom label; the custom button falls to
        // the default case, so the stored values are left alone here.
        mRgLineSpacing.setOnCheckedChangeListener(( group,checkedId) -> {
            switch (mRgLineSpacing.getCheckedRadioButtonId()) {
                case R.id.rb_line_spacing_auto:
                    TextProperty.lineSpacingMult = 1.0f;
                    TextProperty.lineSpacingAdd = -1.0f;
                    break;
                case R.id.rb_line_spacing_1_2:
                    TextProperty.lineSpacingMult = 1.2f;
                    TextProperty.lineSpacingAdd = -1.0f;
                    break;
                case R.id.rb_line_spacing_1_5:
                    TextProperty.lineSpacingMult = 1.5f;
                    TextProperty.lineSpacingAdd = -1.0f;
                    break;
                default:
                    break;
            }
            mEtLineSpacing.setText("");
            mRbLineSpacingCustom.setText(R.string.custom);
        });

        mEtLineSpacing.setFilters(new InputFilter[]{
                new DecimalFilter().setDigit(2, 1)
        });
        // Leaving the field brings back the preset group and commits the typed value through
        // checkValue; entering it puts the cursor after the existing text.
        mEtLineSpacing.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                mRgLineSpacing.setVisibility(View.VISIBLE);
                mEtLineSpacing.setVisibility(View.GONE);
                checkValue();
            } else {
                mEtLineSpacing.setSelection(mEtLineSpacing.length());
            }
        });
        // Done commits the value and moves focus to the container, which also fires the focus-loss
        // handler above; checkValue then runs a second time on the normalized text, so "60"
        // becomes "50.0" and stays 50.0. Returning false keeps the default IME handling.
        mEtLineSpacing.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkValue();
                mContainer.requestFocus();
            }
            return false;
        });

        // Runs after the group listener is registered, so any check it makes also runs that
        // listener.
        checkLineSpacing();
    }

    /**
     * Opens the typeface manager with the current id under the key "Typeface"; the chosen id comes
     * back in onActivityResult under the same key.
     */
    public void selectTypeface(View v) {
        Intent intent = new Intent(this, TypefaceManageActivity.class);
        intent.putExtra("Typeface", TextProperty.typefaceId);
        startActivityForResult(intent, RequestCode.REQUEST_CODE_TYPEFACE_PICKER);
    }

    @Override
    public void onBackPressed() {
        // The cast drops any fractional part of the adjuster's value.
        TextProperty.textSize = (int) mNumAdjTextSize.getValue();
        // Inverse of the mapping used in initView; if no button is checked, the stored alignment
        // is kept.
        switch (mRgTextAlignment.getCheckedRadioButtonId()) {
            case R.id.rb_text_alignment_left:
                TextProperty.textAlignment = 0;
                break;
            case R.id.rb_text_alignment_right:
                TextProperty.textAlignment = 1;
                break;
            case R.id.rb_text_alignment_center:
                TextProperty.textAlignment = 2;
                break;
            default:
                break;
        }
        TextProperty.bold = mCbBold.isChecked();
        TextProperty.italic = mCbItalic.isChecked();
        TextProperty.underline = mCbUnderline.isChecked();
        TextProperty.lineThrough = mCbLineThrough.isChecked();
        TextProperty.letterSpacing = mNumAdjLetterSpacing.getValue();
        // Persists every field, including the line spacing that its listeners already wrote,
        // before the activity closes.
        TextProperty.save();

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful typeface pick is handled; any other result leaves the current typeface
        // as it is.
        if (resultCode== Activity.RESULT_OK&&requestCode==RequestCode.REQUEST_CODE_TYPEFACE_PICKER){
            // A missing extra gives id 0.
            long typefaceId = data.getLongExtra("Typeface", 0);
            TextProperty.typefaceId = typefaceId;
            // Same name lookup and fallback as in initView, this time for the new id.
            AppDatabase.getInstance(this).typefaceDao()
                    .getName(typefaceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> mTvTypeface.setText(s),
                            throwable -> mTvTypeface.setText(
                                    TypefaceLoader.getTypefaceName(this, typefaceId)));
        }
    }


    /**
     * Restores the line-spacing UI from TextProperty: -1 selects a preset, and any other value
     * checks the Custom button with the stored value in the field and on the label.
     */
    private void checkLineSpacing() {
        if (TextProperty.lineSpacingAdd == -1) {
            selectedLastLineSpacing();
        } else {
            // The check has to come before the texts are set, because the checked-change listener
            // clears the field and resets the label.
            mRgLineSpacing.check(R.id.rb_line_spacing_custom);
            mEtLineSpacing.setText(String.valueOf(TextProperty.lineSpacingAdd));
            mRbLineSpacingCustom.setText(String.valueOf(TextProperty.lineSpacingAdd));
        }
    }

    /**
     * Commits the custom field. Empty text falls back to the preset matching lineSpacingMult.
     * Otherwise the value is capped at 50, written back to the field and the Custom label, and
     * stored as lineSpacingAdd, with lineSpacingMult left unchanged.
     */
    private void checkValue() {
        String input = mEtLineSpacing.getText().toString();
        if (StringUtil.isEmpty(input)) {
            selectedLastLineSpacing();
        } else {
            float value = Float.parseFloat(input);
            if (value > 50) {
                value = 50;
            }
            mEtLineSpacing.setText(String.valueOf(value));
            mRbLineSpacingCustom.setText(String.valueOf(value));
            TextProperty.lineSpacingAdd = value;
        }
    }

    /**
     * Picks the preset from lineSpacingMult: 1 selects auto, 1.2 selects 1.2, and any other value,
     * not only 1.5, selects 1.5. When this changes the selection, the group listener rewrites
     * TextProperty and sets lineSpacingAdd back to -1.
     */
    private void selectedLastLineSpacing() {
        if (TextProperty.lineSpacingMult==1){
            mRgLineSpacing.check(R.id.rb_line_spacing_auto);
        }else if (TextProperty.lineSpacingMult==1.2f){
            mRgLineSpacing.check(R.id.rb_line_spacing_1_2);
        }else{
            mRgLineSpacing.check(R.id.rb_line_spacing_1_5);
        }
    }
}
