/*
 * Edits text style for either a grid cell or a plain text view. showProperty stores the target: a
 * DragGridLayout in mDragGrid with mItext null, or the inner IMultText in mItext with mDragGrid
 * null. Every listener then writes to mItext when it is set and otherwise to mDragGrid. mIsInit is
 * false while widgets are filled from the item, so their change listeners do not write those
 * values back. Custom line spacing is typed into an EditText shown in place of the preset radio
 * group. It is applied when the keyboard hides.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.project.aimotech.basiclib.filter.DecimalFilter;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.editor.abs.IMultText;
import com.project.aimotech.editor.abs.IText;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.editor.expand.ExpandManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FontGroup extends TextGroup implements ITextGroup {

    private RadioButton mRbLineSpacingCustom;
    private NumberAdjuster mNumAdjTextSize;
    private TextView mTvTypeface;
    private ConstraintLayout mClTypeface;
    private RadioGroup mRgTextAlign;
    private RadioGroup mRgLineSpacing;
    private CheckBox mCbBold;
    private CheckBox mCbItalic;
    private CheckBox mCbUnderline;
    private CheckBox mCbLineThrough;
    private NumberAdjuster mNumAdjLetterSpacing;

    /**
     * True only when the widgets reflect the item and user changes should reach the editor.
     */
    private boolean mIsInit;
    /**
     * Set only when a plain text view is shown; null means edits go to mDragGrid.
     */
    private IMultText mItext;
    private DragGridLayout mDragGrid;
    EditText mEtLineSpacing;

    public FontGroup(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        // Reads the grid's current inner view, so this needs a grid to have been shown first.
        IMultText itext = ((IMultText) mDragGrid.getView());
        if (itext != null) {
            // showTextProperties calls setTypeface, which only writes to the editor when mIsInit is true.
            mIsInit = false;
            showTextProperties(itext);
            mIsInit = true;
        } else {
            // Clears the style widgets with writes suppressed. Unlike the empty case in
            // showProperty, it leaves the typeface tag, text size and line spacing as they were.
            mIsInit = false;
            mTvTypeface.setText(null);
            // An id of -1 clears every check in the group.
            mRgTextAlign.check(-1);
            mCbBold.setChecked(false);
            mCbItalic.setChecked(false);
            mCbUnderline.setChecked(false);
            mCbLineThrough.setChecked(false);
            mNumAdjLetterSpacing.setValue(0);
            mIsInit = true;
        }
    }

    @Override
    protected void initView() {
        int resource = R.layout.common_layout_text_property;
        mView = LayoutInflater.from(mContext).inflate(resource,
                null,
                true);
        mClTypeface = mView.findViewById(R.id.cl_typeface);
        mTvTypeface = mView.findViewById(R.id.tv_typeface);
        mNumAdjTextSize = mView.findViewById(R.id.numadj_text_size);
        mNumAdjLetterSpacing = mView.findViewById(R.id.numadj_letter_spacing);
        mRgTextAlign = mView.findViewById(R.id.rg_text_alignment);
        mCbBold = mView.findViewById(R.id.cb_bold);
        mRgLineSpacing = mView.findViewById(R.id.rg_line_spacing);
        mRbLineSpacingCustom = mView.findViewById(R.id.rb_line_spacing_custom);
        mEtLineSpacing = mView.findViewById(R.id.et_line_spacing);
        mCbBold = mView.findViewById(R.id.cb_bold);
        mCbItalic = mView.findViewById(R.id.cb_italic);
        mCbUnderline = mView.findViewById(R.id.cb_underline);
        mCbLineThrough = mView.findViewById(R.id.cb_linethrough);

        mNumAdjTextSize.setValueChangeListener(value -> {
            if (mIsInit) {
                if (mItext != null) {
                    mEditor.setTextSizeIndex(mItext, (int) value);
                } else {
                    mEditor.setTextSizeIndex(mDragGrid, (int) value);
                }
            }
        });
        // The letter-spacing field gets the same decimal filter as the line-spacing field.
        EditText mEtLetterSpacing = mNumAdjLetterSpacing.getEdit();
        mEtLetterSpacing.setFilters(new InputFilter[]{new DecimalFilter().setDigit(2, 1)});
        mEtLetterSpacing.setOnTouchListener((v, event) -> {
            mManager.showInputIn(null);
            // Returning false leaves the touch unconsumed, so the field still gets focus and
            // handles the touch normally.
            return false;
        });

        mRgTextAlign.setOnCheckedChangeListener((radioGroup, index) -> {

            if (!mIsInit) return;

            // 0 left, 1 right, 2 center
            int align;
            switch (index) {
                case R.id.rb_text_alignment_right:
                    align = 1;
                    break;
                case R.id.rb_text_alignment_center:
                    align = 2;
                    break;
                // Any id not matched, including -1 from check(-1), falls through to left. Those
                // clears happen while mIsInit is false, so nothing is written.
                default:
                case R.id.rb_text_alignment_left:
                    align = 0;
                    break;
            }

            if (mItext != null) {
                mEditor.setTextAlign(mItext, align);
            } else {
                mEditor.setTextAlign(mDragGrid, align);
            }
        });
        mCbBold.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mIsInit) {
                if (mItext != null) {
                    mEditor.setBold(mItext, isChecked);
                } else {
                    mEditor.setBold(mDragGrid, isChecked);
                }
            }
        });
        mCbItalic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mIsInit) {
                if (mItext != null) {
                    mEditor.setItalic(mItext, isChecked);
                } else {
                    mEditor.setItalic(mDragGrid, isChecked);
                }
            }
        });
        mCbUnderline.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mIsInit) {
                if (mItext != null) {
                    mEditor.setUnderLine(mItext, isChecked);
                } else {
                    mEditor.setUnderLine(mDragGrid, isChecked);
                }
            }
        });
        mCbLineThrough.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mIsInit) {
                if (mItext != null) {
                    mEditor.setLineThrough(mItext, isChecked);
                } else {
                    mEditor.setLineThrough(mDragGrid, isChecked);
                }
            }
        });
        mNumAdjLetterSpacing.setValueChangeListener(value -> {
            if (mIsInit) {
                if (mItext != null) {
                    mEditor.setLetterSpacing(mItext, value);
                } else {
                    mEditor.setLetterSpacing(mDragGrid, value);
                }
            }
        });

        mRgLineSpacing.setOnCheckedChangeListener((radioGroup, index) -> {
            if (!mIsInit) return;
            // The custom button has no case here, so checking it fires this listener without
            // effect. Each preset sets a line-spacing multiplier and restores the custom button's
            // default label.
            switch (index) {
                case R.id.rb_line_spacing_1_2:
                    if (mItext != null) {
                        mEditor.setLineSpacingMult(mItext, 1.2f);
                    } else {
                        mEditor.setLineSpacingMult(mDragGrid, 1.2f);
                    }
                    mRbLineSpacingCustom.setText(R.string.custom);
                    break;
                case R.id.rb_line_spacing_1_5:
                    if (mItext != null) {
                        mEditor.setLineSpacingMult(mItext, 1.5f);
                    } else {
                        mEditor.setLineSpacingMult(mDragGrid, 1.5f);
                    }
                    mRbLineSpacingCustom.setText(R.string.custom);
                    break;
                case R.id.rb_line_spacing_auto:
                    if (mItext != null) {
                        mEditor.setLineSpacingMult(mItext, 1f);
                    } else {
                        mEditor.setLineSpacingMult(mDragGrid, 1f);
                    }
                    mRbLineSpacingCustom.setText(R.string.custom);
                    break;
            }
        });
        // Swaps the preset group for the text field and opens the keyboard there.
        mRbLineSpacingCustom.setOnClickListener(view -> {
            mRgLineSpacing.setVisibility(View.INVISIBLE);
            mEtLineSpacing.setVisibility(View.VISIBLE);
            mManager.showInputIn(mEtLineSpacing);

            // apply the custom line spacing once the keyboard is hidden
            mManager.setKeyboardListener(new ExpandManager.KeyboardListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {
                    mRgLineSpacing.setVisibility(View.VISIBLE);
                    mEtLineSpacing.setVisibility(View.INVISIBLE);
                    setLineSpacing();
                    // The listener removes itself after one hide, so later keyboard hides do not
                    // re-apply the spacing.
                    mManager.setKeyboardListener(null);
                }

            });
        });

        mEtLineSpacing.setFilters(new InputFilter[]{new DecimalFilter().setDigit(2, 1)});
        mEtLineSpacing.setOnEditorActionListener((v, actionId, event) -> {
            // Done only swaps the views back. The value is applied by the keyboard listener's
            // onHide.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Posting runs the swap after the current editor-action dispatch finishes.
                mEtLineSpacing.post(() -> {
                    mRgLineSpacing.setVisibility(View.VISIBLE);
                    mEtLineSpacing.setVisibility(View.INVISIBLE);
                });
            }
            // Returning false lets the default handling of the Done action continue.
            return false;
        });
    }

    @Override
    int getHeight() {
        return mManager.getKeyboardHeight();
    }

    @Override
    public void showProperty(DragView view) {
        // Writes are suppressed for the whole method and re-enabled at its end.
        mIsInit = false;
        // A grid is refilled on every call, even when it is the grid already shown.
        if (view instanceof DragGridLayout) {
            mItext = null;
            mDragGrid = ((DragGridLayout) view);
            IMultText itext = ((IMultText) mDragGrid.getView());
            if (itext != null) {
                showTextProperties(itext);
            } else {
                mClTypeface.setTag(null);
                // With no inner text view, the style widgets are cleared without writing to the
                // grid.
                mTvTypeface.setText(null);
                mRgTextAlign.check(-1);
                mCbBold.setChecked(false);
                mCbItalic.setChecked(false);
                mCbUnderline.setChecked(false);
                mCbLineThrough.setChecked(false);
                mNumAdjLetterSpacing.setValue(0);
            }
        } else if (view.getView() instanceof IText) {
            mDragGrid = null;
            // A plain text view is refilled only when its inner view differs from the one already
            // shown.
            if (mItext != view.getView()) {
                mIsInit = false;
                mItext = ((IMultText) view.getView());
                showTextProperties(mItext);
                mIsInit = true;
            }
        }
        mIsInit = true;
    }

    /**
     * Callers clear mIsInit first, because setTypeface and every widget listener write to the
     * editor only when it is true.
     */
    private void showTextProperties(IMultText itext) {
        setTypeface(itext.getTypeface());
        mNumAdjTextSize.setValue(itext.getTextSizeIndex());
        switch (itext.getTextAlign()) {
            case 1:
                mRgTextAlign.check(R.id.rb_text_alignment_right);
                break;
            case 2:
                mRgTextAlign.check(R.id.rb_text_alignment_center);
                break;
            default:
                mRgTextAlign.check(R.id.rb_text_alignment_left);
                break;
        }
        mCbBold.setChecked(itext.isBold());
        mCbItalic.setChecked(itext.isItalic());
        mCbLineThrough.setChecked(itext.isLineThrough());
        mCbUnderline.setChecked(itext.isUnderLine());
        // A negative additive spacing means a preset multiplier is in use. The multiplier is
        // compared exactly, so 1.2F selects "1.2" and any other value such as 1.3F selects auto. A
        // non-negative value checks the custom button and shows the value as its label, so 3.0
        // shows "3.0".
        if (itext.getLineSpacingAdd() < 0) {

            if (itext.getLineSpacingMult() == 1.2F) {
                mRgLineSpacing.check(R.id.rb_line_spacing_1_2);
            } else if (itext.getLineSpacingMult() == 1.5F) {
                mRgLineSpacing.check(R.id.rb_line_spacing_1_5);
            } else {
                mRgLineSpacing.check(R.id.rb_line_spacing_auto);
            }
            mRbLineSpacingCustom.setText(R.string.custom);

        } else {
            mRbLineSpacingCustom.setChecked(true);
            mRbLineSpacingCustom.setText(String.valueOf(itext.getLineSpacingAdd()));
        }
        mNumAdjLetterSpacing.setValue(itext.getLetterSpacing());
    }

    @Override
    public void setTypeface(long typefaceId) {
        if (mIsInit) {
            if (mItext != null) {
                mEditor.setTypeface(mItext, typefaceId);
            } else {
                mEditor.setTypeface(mDragGrid, typefaceId);
            }
        }
        mClTypeface.setTag(typefaceId);
        AppDatabase.getInstance(mContext)
                .typefaceDao()
                .getName(typefaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(typeface -> mTvTypeface.setText(typeface),
                        throwable -> mTvTypeface.setText(TypefaceLoader.getTypefaceName(mContext, typefaceId)));

    }

    /**
     * Empty text is ignored. A larger value is capped at 50, so "80" becomes 50.0, and that value
     * is written back to the field and the custom label before it reaches the editor.
     */
    final void setLineSpacing() {
        String string = mEtLineSpacing.getText().toString();
        if (!StringUtil.isEmpty(string)) {
            float lineSpacing = Float.parseFloat(mEtLineSpacing.getText().toString());
            lineSpacing = lineSpacing > 50 ? 50 : lineSpacing;
            mEtLineSpacing.setText(String.valueOf(lineSpacing));
            mRbLineSpacingCustom.setText(String.valueOf(lineSpacing));
            if (mItext != null) {
                mEditor.setLineSpacingAdd(mItext, lineSpacing);
            } else {
                mEditor.setLineSpacingAdd(mDragGrid, lineSpacing);
            }
        }
    }

    @Override
    public void setTextSizeIndex(int value) {
        mNumAdjTextSize.setValue(value);
    }

}
