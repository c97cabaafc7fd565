/*
 * Bottom sheet that lets the user choose one of three languages or cancel. The constructor marks
 * the option that matches UserActivity.mCurrentLanguage in the primary color. Tapping an option
 * hands its D30Constant code to the listener and then closes the dialog. The choice is not stored
 * here, so the listener is where UserActivity.mCurrentLanguage and any language setting have to
 * change.
 */
package com.project.aimotech.phomemom110.d30.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.project.aimotech.basicres.dialog.BottomDialog;
import com.project.aimotech.phomemom110.d30.D30Constant;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.my.user.UserActivity;

public class LanguageDialog extends BottomDialog implements View.OnClickListener {
    private TextView tvSimplifiedChinese;
    private TextView tvTraditionalChinese;
    private TextView tvEnglish;
    private SelectLanguageListener mListener;

    /**
     * The listener is stored after the views are wired, which works because clicks can only arrive
     * once the dialog is shown. It is called without a null check, so it must not be null.
     */
    public LanguageDialog(Context context, SelectLanguageListener listener) {
        super(context);
        setContentView(R.layout.d30_dialog_language);
        // Cancel has its own lambda and never reaches onClick, so it reports nothing to the
        // listener.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        tvSimplifiedChinese = findViewById(R.id.tv_simplified_chinese);
        tvTraditionalChinese = findViewById(R.id.tv_traditional_chinese);
        tvEnglish = findViewById(R.id.tv_english);
        tvSimplifiedChinese.setOnClickListener(this);
        tvTraditionalChinese.setOnClickListener(this);
        tvEnglish.setOnClickListener(this);

        // 17: simplified Chinese, 18: traditional Chinese, 19: English
        switch (UserActivity.mCurrentLanguage) {
            // Highlighting happens only once, here. A language code matching none of the cases
            // leaves every option in its layout color, and a later change needs a new dialog
            // before it shows.
            case D30Constant.TYPE_SIMPLIFIED_CHINESE:
                tvSimplifiedChinese.setTextColor(context.getResources().getColor(R.color.d30_colorPrimary));
                break;
            case D30Constant.TYPE_TRADITIONAL_CHINESE:
                tvTraditionalChinese.setTextColor(context.getResources().getColor(R.color.d30_colorPrimary));
                break;
            case D30Constant.TYPE_ENGLISH:
                tvEnglish.setTextColor(context.getResources().getColor(R.color.d30_colorPrimary));
                break;
        }

        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_simplified_chinese) {
            mListener.onSelect(D30Constant.TYPE_SIMPLIFIED_CHINESE);
        } else if (v.getId() == R.id.tv_traditional_chinese) {
            mListener.onSelect(D30Constant.TYPE_TRADITIONAL_CHINESE);
        } else {
            mListener.onSelect(D30Constant.TYPE_ENGLISH);
        }
        // The listener runs before the dialog is dismissed.
        dismiss();
    }

    /**
     * languageType is the language code 17 to 19, not a list position.
     */
    public interface SelectLanguageListener {
        void onSelect(int languageType);
    }
}
