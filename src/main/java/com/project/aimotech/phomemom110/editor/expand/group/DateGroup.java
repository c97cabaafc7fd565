/*
 * Shows and edits one date/time item on the editor canvas. showProperty binds a DragTime and fills
 * the date format, date, day offset, time format, time and auto-update widgets from it. Each
 * widget's listener sends its change to mEditor, then reads the new text back from the item. Every
 * manual edit other than the switch itself unchecks the auto-update switch, and that switch's
 * listener then stops automatic updates. The click handlers use mDragTime, so showProperty must
 * bind an item before they run.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.project.aimotech.basicres.dialog.DatePickerDialog;
import com.project.aimotech.basicres.dialog.FormatDialog;
import com.project.aimotech.basicres.dialog.TimePickerDialog;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

public class DateGroup extends Group {

    private NumberAdjuster mNumAdjDateOffset;
    private TextView mTvDate;
    private TextView mTvDateFormat;

    private TextView mTvTime;
    private TextView mTvTimeFormat;

    private ConstraintLayout mClTime;
    private ConstraintLayout mClAutoUpdate;
    private Switch mSwitchIsAutoUpdate;

    /**
     * The item currently shown. It stays null until showProperty accepts a DragTime, and the
     * listeners use it without a null check.
     */
    private DragTime mDragTime;
    private View divider;


    public DateGroup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        int resource = R.layout.editor_expand_layout_date;
        // With a null root the attach flag has no effect, so this returns the layout's own root
        // view.
        mView = LayoutInflater.from(mContext).inflate(resource, null, true);
        mTvDateFormat = mView.findViewById(R.id.tv_date_format);
        mTvDate = mView.findViewById(R.id.tv_date_adjust);
        mNumAdjDateOffset = mView.findViewById(R.id.numadj_date_offset);
        mTvTimeFormat = mView.findViewById(R.id.tv_time_format);
        mTvTime = mView.findViewById(R.id.tv_time_adjust);
        mClTime = mView.findViewById(R.id.cl_time_adjust);
        mClAutoUpdate = mView.findViewById(R.id.cl_auto_update);
        divider = mView.findViewById(R.id.view_divider_5);

        int titleRes = R.array.format_date;
        mView.findViewById(R.id.cl_date_format)
                .setOnClickListener(view -> {

                    FormatDialog dialog = new FormatDialog(mContext, titleRes);

                    // Preselects the item's current format so the dialog opens on it.
                    dialog.setSelectIndex(mDragTime.getDateFormatIndex());
                    dialog.setSelectedListener((index, title) -> {
                        mTvDateFormat.setText(title);
                        // The format goes through the editor before getDateString is read, so the
                        // label shows the date in the new format.
                        mEditor.setDateFormat(mDragTime, index);
                        mTvDate.setText(mDragTime.getDateString());
                        mSwitchIsAutoUpdate.setChecked(false);
                    });
                    dialog.show();
                });
        mView.findViewById(R.id.cl_date_adjust)
                .setOnClickListener(view -> {
                    DatePickerDialog dialog =
                            new DatePickerDialog(mContext, mDragTime.getDate());
                    dialog.setFormat(mDragTime.getDateFormat());
                    dialog.setDate(mDragTime.getDate());
                    dialog.setPickCompleteListener(date -> {
                        mEditor.setDate(mDragTime, date);
                        mTvDate.setText(mDragTime.getDateString());
                        // Picking an absolute date resets the day offset shown to 0.
                        mNumAdjDateOffset.setValue(0);
                        mSwitchIsAutoUpdate.setChecked(false);
                    });
                    dialog.show();
                });
        mNumAdjDateOffset.setValueChangeListener(value -> {
            // The adjuster value is truncated to whole units, so 2.7 becomes an offset of 2.
            mEditor.setOffset(mDragTime, (int) value);
            mSwitchIsAutoUpdate.setChecked(false);
        });

        mView.findViewById(R.id.cl_time_format)
                .setOnClickListener(view -> {

                    FormatDialog dialog = new FormatDialog(mContext, R.array.format_time);
                    dialog.setSelectIndex(mDragTime.getTimeFormatIndex());
                    dialog.setSelectedListener((index, title) -> {
                        mTvTimeFormat.setText(title);
                        mEditor.setTimeFormat(mDragTime, index);
                        // format index 0 hides the time part
                        if (index == 0) {
                            mClTime.setVisibility(View.GONE);
                            mClAutoUpdate.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                        } else {
                            mClTime.setVisibility(View.VISIBLE);
                            // The time label is refreshed only when the time row is visible.
                            mTvTime.setText(mDragTime.getTimeString());
                            mClAutoUpdate.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                        }
                        mSwitchIsAutoUpdate.setChecked(false);
                    });
                    dialog.show();

                });
        mView.findViewById(R.id.cl_time_adjust)
                .setOnClickListener(view -> {

                    TimePickerDialog dialog = new TimePickerDialog(
                            mContext,
                            mDragTime.getTime(),
                            mDragTime.getTimeFormat());
                    dialog.setTime(mDragTime.getTime());
                    dialog.setPickCompleteListener(time -> {
                        mEditor.setTime(mDragTime, time);
                        mTvTime.setText(mDragTime.getTimeString());
                    });
                    dialog.show();
                    // The switch is unchecked when the picker opens, not when it completes, so
                    // cancelling the picker still stops auto-update.
                    mSwitchIsAutoUpdate.setChecked(false);

                });
        // Unchecked-to-checked starts the editor's automatic time update, and the reverse stops
        // it. The setChecked call in showProperty also fires this listener when the state changes,
        // so showing an item re-sends its auto-update state.
        mSwitchIsAutoUpdate = mView.findViewById(R.id.cb_auto_update);
        mSwitchIsAutoUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mEditor.autoUpdateTime(mDragTime);
            } else {
                mEditor.stopAutoUpdateTime(mDragTime);
            }
        });
    }

    @Override
    int getHeight() {
        // The panel takes the same height as the soft keyboard.
        return mManager.getKeyboardHeight();
    }

    @Override
    public void showProperty(DragView view) {

        // Returns early when the same item is already shown or the view is not a time item, so the
        // widgets are not refilled in either case.
        if (view == mDragTime || view.getType() != DragTime.TYPE) return;
        mDragTime = ((DragTime) view);

        // The label shows the item's format string, not the dialog's title text.
        mTvDateFormat.setText(mDragTime.getDateFormat());
        mTvDate.setText(mDragTime.getDateString());
        mSwitchIsAutoUpdate.setChecked(mDragTime.isAutoUpdate());
        mNumAdjDateOffset.setValue(mDragTime.getOffset());
        mTvTimeFormat.setText(mDragTime.getTimeFormat());
        // Applies the same index-0 visibility rule as the time-format dialog, so a freshly shown
        // item matches what the dialog would produce.
        if (mDragTime.getTimeFormatIndex() == 0) {
            mClTime.setVisibility(View.GONE);
            mClAutoUpdate.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            mClTime.setVisibility(View.VISIBLE);
            mTvTime.setText(mDragTime.getTimeString());
            mClAutoUpdate.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }


}
