/*
 * Bottom sheet that offers three print concentrations plus a cancel row. The constructor
 * highlights the option that matches UserActivity.mCurrentPrintConcentration. Tapping an option
 * passes its D30Constant code to the listener and then closes the dialog. The dialog never writes
 * the stored value itself, so the listener has to update it if the highlight should follow the
 * choice the next time.
 */
package com.project.aimotech.phomemom110.d30.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.project.aimotech.basicres.dialog.BottomDialog;
import com.project.aimotech.phomemom110.d30.D30Constant;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.my.user.UserActivity;

public class ConcentrationSelectDialog extends BottomDialog implements View.OnClickListener {
    private SelectConcentrationListener mListener;
    private TextView tvStandard;
    private TextView tvLight;
    private TextView tvStrong;

    /**
     * The listener is called without a null check, so it must not be null. The highlight is set
     * only here, so a changed value needs a new dialog before it shows.
     */
    public ConcentrationSelectDialog(Context context, SelectConcentrationListener listener) {
        super(context);
        mListener = listener;
        setContentView(R.layout.d30_dialog_select_concentration);
        // Cancel has its own lambda, so it closes the dialog without reaching onClick or the
        // listener.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        tvStandard = findViewById(R.id.tv_standard);
        tvLight = findViewById(R.id.tv_light);
        tvStrong = findViewById(R.id.tv_strong);
        tvStandard.setOnClickListener(this);
        tvLight.setOnClickListener(this);
        tvStrong.setOnClickListener(this);

        // 2: standard, 3: light, 1: strong
        switch (UserActivity.mCurrentPrintConcentration) {
            // Only the matching option is recolored; a value that matches no case leaves all three
            // options in their layout color.
            case D30Constant.TYPE_CONCENTRATION_STANDARD:
                tvStandard.setTextColor(context.getResources().getColor(R.color.d30_colorPrimary));
                break;
            case D30Constant.TYPE_CONCENTRATION_LIGHT:
                tvLight.setTextColor(context.getResources().getColor(R.color.d30_colorPrimary));
                break;
            case D30Constant.TYPE_CONCENTRATION_STRONG:
                tvStrong.setTextColor(context.getResources().getColor(R.color.d30_colorPrimary));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_standard) {
            mListener.onSelect(D30Constant.TYPE_CONCENTRATION_STANDARD);
        } else if (v.getId() == R.id.tv_light) {
            mListener.onSelect(D30Constant.TYPE_CONCENTRATION_LIGHT);
        } else {
            mListener.onSelect(D30Constant.TYPE_CONCENTRATION_STRONG);
        }
        // The dismiss comes after the listener call, so the listener runs while the dialog is
        // still showing.
        dismiss();
    }

    /**
     * concentration is the concentration code 1 to 3, not a list position.
     */
    public interface SelectConcentrationListener {
        void onSelect(int concentration);
    }
}
