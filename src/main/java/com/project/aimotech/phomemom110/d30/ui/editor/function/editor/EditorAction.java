/*
 * Handles the editor panel's button row. Every child of the flexbox gets one shared click handler,
 * which dispatches on the view id: text attributes, date, time, or the symbol panel for any other
 * id. Date and time first write the current moment into the label through updateTimeData. Only
 * when that returns true does the handler open the matching panel, reset it to now and record the
 * string as the label's prior sub text. Each branch also logs a MobclickAgent analytics event.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.editor;

import android.content.Context;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.function.FuncAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.dialog.DateAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.dialog.TimeAction;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 编辑器动作
 */
public class EditorAction extends BaseAction {

    private FlexboxLayout flexboxLayout;

    @Override
    public void create(Context context) {
        // Inflates the layout before initView looks up the flexbox; initListener needs its
        // children in place.
        create(context, R.layout.d30_editor_expand_input);
        initView();
        initListener();
    }

    private void initView() {
        flexboxLayout = view.findViewById(R.id.d30_flexboxlayout);
    }

    private void initListener() {
        // Attaches the same listener to every flex item; any id not matched below falls through to
        // the symbol panel.
        for (int i = 0; i < flexboxLayout.getFlexItemCount(); i++) {
            View view = flexboxLayout.getFlexItemAt(i);
            view.setOnClickListener(v -> {
                AutoHeightLayout layout = getAutoHeightLayout();
                // Opens the text attribute panel first, then fetches its action by type and loads
                // the current edit field's text info and the label's size rank into it.
                if (v.getId() == R.id.textAttributeView) {
                    if (layout != null) {
                        layout.addFuncView(FuncAction.FUN_TYPE_TEXT_ATTRIBUTES);
                        LabelContentView contentView = geLabelContentView();
                        if (contentView != null) {
                            FixEditView fixEditView = contentView.getCurrentFixEdit();
                            BaseAction textAction = layout.getActionByType(FuncAction.FUN_TYPE_TEXT_ATTRIBUTES);
                            if (textAction instanceof TextAttributeAction) {
                                int size = contentView.getTextSizeRank();
                                ((TextAttributeAction) textAction).loadTextInfo(fixEditView.getElement().getTextInfo(),size);
                            }
                        }
                    }
                    // This event is logged even when no layout is available.
                    MobclickAgent.onEvent(context, "D30_ac_text_attr");
                } else if (v.getId() == R.id.dateView) {
                    handleDay(layout);
                } else if (v.getId() == R.id.timeView) {
                    handleTime(layout);
                } else {
                    if (layout != null) {
                        layout.addFuncView(FuncAction.FUN_TYPE_SYMBOL);
                        MobclickAgent.onEvent(context, "D30_ac_text_symbol");
                    }
                }
            });
        }
    }


    /**
     * Formats now with the first pattern in format_date, using English month and day names. The
     * date panel is opened only if the label accepted the text, but the analytics event is logged
     * either way.
     */
    private void handleDay(AutoHeightLayout layout) {
        String format = context.getResources().getStringArray(R.array.format_date)[0];
        String date = new SimpleDateFormat(format, Locale.ENGLISH).format(Calendar.getInstance().getTimeInMillis());
        if (insertTimeText(date)) {
            if (layout != null) {
                layout.addFuncView(FuncAction.FUN_TYPE_DATE);
                BaseAction dateAction = layout.getActionByType(FuncAction.FUN_TYPE_DATE);
                if (dateAction instanceof DateAction) {
                    ((DateAction) dateAction).setCurrentData();
                    // Uses the inherited labelContentView field here, not the view returned by
                    // geLabelContentView.
                    if (labelContentView != null) {
                        this.labelContentView.setPriorSubText(date);
                    }
                }
            }
        }
        MobclickAgent.onEvent(context, "D30_ac_text_date");
    }

    private void handleTime(AutoHeightLayout layout) {
        // Takes the first pattern of d30_time_list, the same array TimeAction builds its rows
        // from, so the inserted text matches TimeAction's preselected first row.
        String format = context.getResources().getStringArray(R.array.d30_time_list)[0];
        String date = new SimpleDateFormat(format, Locale.ENGLISH).format(Calendar.getInstance().getTimeInMillis());
        if (insertTimeText(date)) {
            if (layout != null) {
                layout.addFuncView(FuncAction.FUN_TYPE_TIME);
                BaseAction timeAction = layout.getActionByType(FuncAction.FUN_TYPE_TIME);
                if (timeAction instanceof TimeAction) {
                    ((TimeAction) timeAction).setCurrentData();
                    if (labelContentView != null) {
                        this.labelContentView.setPriorSubText(date);
                    }
                }
            }
            // Unlike handleDay, the time event is logged only when insertion succeeded.
            MobclickAgent.onEvent(context, "D30_ac_text_time");
        }
    }

    /**
     * Returns false when there is no label content view; otherwise it returns what updateTimeData
     * reports.
     */
    private boolean insertTimeText(String time) {
        LabelContentView view = geLabelContentView();
        if (view != null) {
            return view.updateTimeData(time);
        }
        return false;
    }
}
