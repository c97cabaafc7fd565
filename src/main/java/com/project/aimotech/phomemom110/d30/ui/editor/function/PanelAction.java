/*
 * Gives the editor's bottom tool panel its click handling: it saves, picks label paper, toggles
 * text direction, opens history or the user page, and prints with a chosen copy count. Each
 * flex-item click reads the current LabelContentView from the hosting D30EditorActivity at that
 * moment. The paper-picking path runs getLabelPager, then queryAllPaperGroup, getSelectPager,
 * getLabelPagerById and setLabelSeriesData in that order. It uses cached lists in
 * LabelSeriesAction when present and fetches from D30Api when empty. A loading dialog opened at
 * the start is closed by whichever step ends the chain, on success or failure.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.d30.D30Constant;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.dialog.LabelPrintNumDialogAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.editor.LabelSeriesAction;
import com.project.aimotech.phomemom110.d30.ui.history.HistoryActivity;
import com.project.aimotech.phomemom110.d30.ui.my.user.UserActivity;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;
import com.project.aimotech.phomemom110.d30.widget.text.CompoundIconTextView;
import com.project.aimotech.phomemom110.d30.widget.wheelview.NumberAdjusterView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the panel's printing state (copy count, text direction) that the listeners read and
 * update.
 */
public class PanelAction {
    private Context context;
    private AutoHeightLayout contentView;  //标签工具集合
    // 功能按钮
    private FlexboxLayout mFlexBoxView;
    private NumberAdjusterView printNumView;   //打印数

    private LoadingDialog loadingDialog;    //加载dialog
    private CompoundIconTextView textDirectionView;

    /**
     * Kept at 1 or more: both the adjuster listener and the number dialog turn a 0 into 1 before
     * storing it here.
     */
    private int count = 1;   //打印数
    /**
     * Starts as horizontal and is flipped only through setContentViewDirection, which later steps
     * read when rotating the label.
     */
    private boolean isHorizontal = true;

    /**
     * Shared by both network steps of the paper-picking chain.
     */
    private D30Api d30Api = new D30Api();

    /**
     * Updates the direction icon and tells the activity to redraw its top bar frame; the icon is
     * skipped if the view was not found in the layout.
     */
    public void setContentViewDirection(boolean horizontal) {
        this.isHorizontal = horizontal;
        if (textDirectionView != null) {
            Drawable drawable = ContextCompat.getDrawable(context, horizontal ? R.mipmap.d30_icon_right_direction_blue : R.mipmap.d30_icon_upright);
            textDirectionView.setTopDrawable(drawable);
        }
        if (context instanceof D30EditorActivity) {
            ((D30EditorActivity) context).setTopBarFrame(horizontal, false);
        }
    }

    /**
     * initView must run before initListener, because the listeners are attached to the flexbox and
     * print-number views that initView looks up.
     */
    public PanelAction(Context context, View contentView) {
        this.context = context;
        this.contentView = (AutoHeightLayout) contentView;
        initView();
        initListener();
    }

    private void initView() {
        mFlexBoxView = contentView.findViewById(R.id.d30_flexboxlayout);
        printNumView = contentView.findViewById(R.id.printNumView);   //打印数
        textDirectionView = contentView.findViewById(R.id.textDirectionView);
    }

    private void initListener() {
        //页面flexbox所有子view的点击事件，依据id类别做处理
        for (int i = 0; i < mFlexBoxView.getFlexItemCount(); i++) {

            // Every flex child gets the same listener, which chooses what to do from the clicked
            // view's id; ids that match no branch do nothing.
            View childView = mFlexBoxView.getFlexItemAt(i);
            childView.setOnClickListener(v -> {
                // Fetched on each click rather than cached, so it always refers to the label the
                // activity currently shows, or null outside D30EditorActivity.
                LabelContentView labelContentView = getLabelContentView();
                if (v.getId() == R.id.saveView) {
                    if (labelContentView != null) {
                        labelContentView.shotView();
                    }
                    MobclickAgent.onEvent(context, "D30_ac_save");
                }
                // Paper picking needs the label's current id, so nothing is loaded when there is
                // no label view or no model; the analytics event is still sent.
                if (v.getId() == R.id.selectPagerView && contentView != null) {
                    if (labelContentView != null) {
                        LabelModel model = labelContentView.getLabelModel();
                        if (model != null) {
                            getLabelPager(model.getLabelId());
                        }
                    }
                    MobclickAgent.onEvent(context, "D30_ac_label_select");
                }
                if (v.getId() == R.id.textDirectionView) {
                    // Negates the stored direction; setContentViewDirection writes it back before
                    // the label view is rotated with the updated isHorizontal value.
                    boolean horizontal = !isHorizontal;
                    setContentViewDirection(horizontal);
                    if (labelContentView != null) {
                        labelContentView.rotateContentView(isHorizontal, true);
                    }
                    MobclickAgent.onEvent(context, "D30_ac_text_direction");
                }
            });
        }

        //查看打印历史
        contentView.findViewById(R.id.historyView).setOnClickListener(v -> {
            // The cast below assumes the panel lives inside D30EditorActivity; the transition
            // animation is applied right after starting the activity.
            Intent intent = new Intent(context, HistoryActivity.class);
            context.startActivity(intent);
            ((D30EditorActivity) context).overridePendingTransition(R.anim.d30_activity_in_anim, R.anim.d30_activity_silent_anim);
            MobclickAgent.onEvent(context, "D30_ac_histroy_read");
        });
        //跳转到个人中心
        contentView.findViewById(R.id.mineView).setOnClickListener(v -> {
            Intent intent = new Intent(context, UserActivity.class);
            context.startActivity(intent);
            ((D30EditorActivity) context).overridePendingTransition(R.anim.d30_activity_in_anim, R.anim.d30_activity_silent_anim);
        });

        //打印
        contentView.findViewById(R.id.printView).setOnClickListener(v -> {
            LabelContentView labelContentView = getLabelContentView();
            // Printing needs a label with content; an empty label only shows a prompt toast.
            if (labelContentView != null && !labelContentView.isContentEmpty()) {

                // When no printer is connected, the click only asks the activity to connect, and
                // the user has to press print again afterwards.
                if (PrinterInfo.isConnect) {
                    labelContentView.print(count, getConcentration());

                } else {
                    if (context instanceof D30EditorActivity) {
                        ((D30EditorActivity) context).connectDevice();
                    }
                }
            } else {
                ToastUtil.toastCenter(context, R.string.d30_input_content);
            }

            // Logged on every press, whether or not anything was printed.
            MobclickAgent.onEvent(context, "D30_ac_print");

        });

        printNumView.setValueChangeListener(value -> {
            // The adjuster reports a numeric value that is truncated to int; a 0 is stored as 1 so
            // a print never asks for zero copies.
            int i = (int) value;
            count = i == 0 ? 1 : i;
        });

        printNumView.setValueTouchListener(() -> {
            LabelPrintNumDialogAction dialogAction = new LabelPrintNumDialogAction();
            int printNum = count;

            // Splits the count into tens and units digits for the dialog; for example 25 gives 2
            // and 5, and 7 takes the else branch and gives 0 and 7.
            if (printNum >= 10) {
                int dValue = printNum / 10 % 10;
                int pValue = printNum % 10;
                dialogAction.setPrintNum(dValue, pValue);
            } else {
                dialogAction.setPrintNum(0, printNum);
            }
            dialogAction.setOnPrintNumListener(value -> {
                // The dialog returns the number as a string; it is parsed, raised from 0 to 1, and
                // then written both to the adjuster view and to count so the two agree.
                int i = Integer.parseInt(value);
                i = i == 0 ? 1 : i;
                printNumView.setValue(i);
                count = i;
            });
            dialogAction.show(context);

        });
    }

    /**
     * 获取打印浓度
     *
     * @return 打印浓度，默认为2
     */
    private int getConcentration() {
        // Reads the print density from default shared preferences and falls back to the standard
        // constant when none has been saved.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("KEY_PRINT_CONCENTRATION", D30Constant.TYPE_CONCENTRATION_STANDARD);
    }

    /**
     * Returns null when the panel is hosted by any other context, and every caller checks for
     * that.
     */
    private LabelContentView getLabelContentView() {
        if (context instanceof D30EditorActivity) {
            return ((D30EditorActivity) context).getLabelContentView();
        }
        return null;
    }

    //获取标签类
    private void getLabelPager(String labelId) {
        if (contentView != null) {
            // The dialog is shown before the panel lookup; the later steps of the chain are
            // responsible for hiding it.
            showLoadingDialog();
            // FUN_TYPE_PAGER is the same panel type that setLabelSeriesData adds with addFuncView.
            BaseAction view = contentView.getActionByType(FuncAction.FUN_TYPE_PAGER);
            // Only a LabelSeriesAction can hold the cached paper groups the chain fills in.
            if (view instanceof LabelSeriesAction) {
                LabelSeriesAction action = (LabelSeriesAction) view;
                List<LabelSpec> labelSpecs = action.getLabelSpecs();
                queryAllPaperGroup(labelSpecs, action, labelId);
            }
        }
    }


    //查询所有纸张类型
    private void queryAllPaperGroup(List<LabelSpec> labelSpecs, LabelSeriesAction seriesAction, String labelId) {
        // An empty cached list triggers a network fetch of all "d30" paper groups; otherwise the
        // cached groups are reused without a request.
        if (labelSpecs.isEmpty()) {
            d30Api.queryAllPaperGroup("d30", new ApiCallback<List<LabelSpec>>() {
                @Override
                public void onSuccess(List<LabelSpec> data) {
                    // Continues the chain with the fetched groups; failure paths only hide the
                    // dialog, and exceptions also show a network error toast.
                    getSelectPager(data, seriesAction, labelId);
                }

                @Override
                public void onFailed(int code) {
                    hideLoadingDialog();
                }

                @Override
                public void onException(Throwable e) {
                    hideLoadingDialog();
                    ToastUtil.toastCenter(context, R.string.network_error);
                }
            });
        } else {
            getSelectPager(labelSpecs, seriesAction, labelId);
        }
    }

    //获取选中的纸张类型
    private void getSelectPager(List<LabelSpec> labelSpecs, LabelSeriesAction action, String labelId) {
        // The selected group index defaults to 0, so if no group matches, the first group is used.
        AtomicInteger integer = new AtomicInteger();
        LabelContentView labelContentView = getLabelContentView();
        Observable.just(labelSpecs).subscribeOn(Schedulers.io())
                .map(t -> {
                    // Runs on an io thread and marks exactly the matching groups as selected,
                    // mutating the shared LabelSpec objects in place.
                    if (labelContentView != null) {
                        LabelModel model = labelContentView.getLabelModel();
                        String listId = model.getListId();
                        if (labelSpecs.size() > 0) {
                            for (int i = 0; i < t.size(); i++) {
                                LabelSpec spec = t.get(i);
                                /**
                                 * 如果当前标签的id是空值的话，默认选中D30   30x15mm规格的标签
                                 */
                                if (listId.isEmpty()) {
                                    // Sizes arrive as strings, for example "30" and "15", and are
                                    // compared as floats against the 30x15 default.
                                    float width = Float.parseFloat(spec.getWidth());
                                    float height = Float.parseFloat(spec.getHeight());
                                    if (width == 30 && height == 15) {
                                        spec.setSelected(true);
                                        integer.set(i);
                                        // Stores the chosen group id in the model so later
                                        // selections match by id instead of by size.
                                        model.setListId(String.valueOf(spec.getId()));
                                    } else {
                                        spec.setSelected(false);
                                    }
                                } else {
                                    // Ids are compared as strings, so a group with id 12 matches
                                    // listId "12".
                                    if (String.valueOf(spec.getId()).equals(listId)) {
                                        spec.setSelected(true);
                                        integer.set(i);
                                    } else {
                                        spec.setSelected(false);
                                    }
                                }
                            }
                        }
                    }
                    return labelSpecs;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // With an empty list the index 0 is not below size 0, so the chain stops here
                    // and the dialog is closed.
                    int position = integer.get();
                    if (position < list.size()) {
                        getLabelPagerById(action, position, list, labelId);
                    } else {
                        hideLoadingDialog();
                    }
                });
    }

    //根据纸张类型id查询所属标签
    private void getLabelPagerById(LabelSeriesAction seriesAction, int position, List<LabelSpec> labelSpecs, String labelId) {
        // Pagers already loaded for this group are reused; an empty list triggers a request for
        // that group's labels.
        LabelSpec labelSpec = labelSpecs.get(position);
        List<LabelPager> pagers = labelSpec.getLabelPagers();
        if (pagers.size() == 0) {
            d30Api.queryPaperByGroupId("d30", labelSpec.getId(), new ApiCallback<List<LabelPager>>() {
                @Override
                public void onSuccess(List<LabelPager> data) {
                    // Failures from this request end the chain the same way as in
                    // queryAllPaperGroup.
                    setLabelSeriesData(labelId, data, seriesAction, position, labelSpecs);
                }

                @Override
                public void onFailed(int code) {
                    hideLoadingDialog();
                }

                @Override
                public void onException(Throwable e) {
                    hideLoadingDialog();
                    ToastUtil.toastCenter(context, R.string.network_error);
                }
            });
        } else {
            setLabelSeriesData(labelId, pagers, seriesAction, position, labelSpecs);
        }
    }

    private void setLabelSeriesData(String labelId, List<LabelPager> labelPagers, LabelSeriesAction action, int position, List<LabelSpec> labelSpecs) {
        // Caches the pagers on the selected group so a later pick can skip the network request.
        LabelSpec spec = labelSpecs.get(position);
        spec.setLabelPagers(labelPagers);
        // -1 marks that no pager in the group was selected; it is passed on unchanged when nothing
        // matches.
        AtomicInteger integer = new AtomicInteger();
        integer.set(-1);
        LabelContentView labelContentView = getLabelContentView();
        Observable.just(1).subscribeOn(Schedulers.io())
                .map(t -> {
                    if (labelPagers.size() > 0) {
                        for (int i = 0; i < labelPagers.size(); i++) {
                            LabelPager pager = labelPagers.get(i);

                            // With no label id, only the pager at index 0 can become the default,
                            // and only if it is 30x15; otherwise every pager stays unselected.
                            if (labelId.isEmpty()) {
                                float width = Float.parseFloat(pager.getWidth());
                                float height = Float.parseFloat(pager.getHeight());

                                //标签id为空时，默认选中第一个30mmx15mm的标签
                                if (width == 30 && height == 15 && i == 0) {
                                    pager.setSelected(true);
                                    integer.set(i);

                                    if (labelContentView != null) {
                                        LabelModel model = labelContentView.getLabelModel();
                                        // Fills the model from the chosen pager; for example name
                                        // "Plain", width "30", height "15" gives the display name
                                        // "Plain 30x15".
                                        model.setLabelId(String.valueOf(pager.getId()));
                                        model.setName(pager.getName() + " " + pager.getWidth() + "x" + pager.getHeight());
                                        model.setLabelName(pager.getName());
                                    }
                                } else {
                                    pager.setSelected(false);
                                }

                            } else {
                                // A label id that is not a valid long makes parseLong throw on the
                                // io thread.
                                if (pager.getId() == Long.parseLong(labelId)) {
                                    pager.setSelected(true);
                                    integer.set(i);
                                } else {
                                    pager.setSelected(false);
                                }
                            }
                        }
                    }
                    return labelPagers;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ll -> {
                    if (labelContentView != null) {
                        // Back on the main thread the label is re-rotated to the current direction
                        // before the paper panel is shown.
                        labelContentView.rotate(isHorizontal);
                    }
                    // Shows the paper panel that getLabelPager looked up, then hands it the group
                    // index and the pager index (or -1).
                    contentView.addFuncView(FuncAction.FUN_TYPE_PAGER);
                    spec.setLabelPagers(labelPagers);
                    action.setLabelSpecs(labelSpecs, position, integer.get());
                    hideLoadingDialog();
                });
    }


    private void showLoadingDialog() {
        // Each call replaces the field with a new dialog, so hideLoadingDialog can only close the
        // most recent one.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(R.string.loading);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        // Safe to call from several chain endings; it does nothing if the dialog is missing or
        // already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
