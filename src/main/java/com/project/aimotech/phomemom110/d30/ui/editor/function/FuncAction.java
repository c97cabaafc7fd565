/*
 * Maps each FUN_TYPE constant to an editor function panel (a BaseAction) and its view, creating
 * each action on first request and caching it. getViewByFunType and getActionByFunType share the
 * same cached instances, so asking for the view and then the action of one type gives the view
 * that action returns. Each action gets the AutoHeightLayout and the Context when it is built, so
 * addAutoHeightView must be called before the first request for any type. Unknown types return
 * null.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function;

import android.content.Context;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.dialog.DateAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.dialog.TimeAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.editor.EditorAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.editor.LabelSeriesAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.editor.SymbolAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.editor.TextAttributeAction;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FuncAction {
    /**
     * FunType, a source-retained IntDef, accepts only these six values; lint checks callers, but
     * nothing checks at runtime, and any other int falls to the default branch.
     */
    public static final int FUN_TYPE_EDITOR = 0;
    public static final int FUN_TYPE_TEXT_ATTRIBUTES = 1;
    public static final int FUN_TYPE_DATE = 2;
    public static final int FUN_TYPE_TIME = 3;
    public static final int FUN_TYPE_SYMBOL = 4;
    public static final int FUN_TYPE_PAGER = 5;

    @IntDef({
            FUN_TYPE_EDITOR,
            FUN_TYPE_TEXT_ATTRIBUTES,
            FUN_TYPE_DATE,
            FUN_TYPE_TIME,
            FUN_TYPE_SYMBOL,
            FUN_TYPE_PAGER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FunType {
    }

    private Context context;
    /**
     * Read only when an action is first built; replacing it later does not reach actions that
     * already exist.
     */
    private AutoHeightLayout autoHeightLayout;

    private EditorAction editorAction;
    private TextAttributeAction textAttributeAction;
    private DateAction dateAction;
    private TimeAction timeAction;
    private SymbolAction symbolAction;
    private LabelSeriesAction labelSeriesAction;

    public FuncAction(Context context) {
        this.context = context;
    }

    public void addAutoHeightView(AutoHeightLayout autoHeightLayout) {
        this.autoHeightLayout = autoHeightLayout;
    }

    @Nullable
    public View getViewByFunType(@FunType int type) {
        switch (type) {
            case FUN_TYPE_PAGER:
                getLabelSeriesAction();
                return labelSeriesAction.getView();
            case FUN_TYPE_DATE:
                getDateAction();
                return dateAction.getView();
            case FUN_TYPE_TIME:
                getTimeAction();
                return timeAction.getView();
            case FUN_TYPE_SYMBOL:
                getSymbolAction();
                // Unlike the other types, the symbol action has geLabelContentView called on every
                // request, not only when it is created.
                symbolAction.geLabelContentView();
                return symbolAction.getView();
            case FUN_TYPE_TEXT_ATTRIBUTES:
                getTextAttributeAction();
                return textAttributeAction.getView();
            case FUN_TYPE_EDITOR:
                getEditorAction();
                return editorAction.getView();
            default:
                break;
        }
        return null;
    }

    @Nullable
    public BaseAction getActionByFunType(@FunType int type) {
        switch (type) {
            case FUN_TYPE_PAGER:
                getLabelSeriesAction();
                return labelSeriesAction;
            case FUN_TYPE_DATE:
                getDateAction();
                return dateAction;
            case FUN_TYPE_TIME:
                getTimeAction();
                return timeAction;
            case FUN_TYPE_SYMBOL:
                getSymbolAction();
                symbolAction.geLabelContentView();
                return symbolAction;
            case FUN_TYPE_TEXT_ATTRIBUTES:
                getTextAttributeAction();
                return textAttributeAction;
            case FUN_TYPE_EDITOR:
                getEditorAction();
                return editorAction;
            default:
                break;
        }
        return null;
    }


    /**
     * Hands over the layout before create(context); the null check keeps one EditorAction per
     * FuncAction.
     */
    private void getEditorAction() {
        if (null == editorAction) {
            editorAction = new EditorAction();
            editorAction.addAutoHeightLayout(autoHeightLayout);
            editorAction.create(context);
        }
    }

    /**
     * Same build-once pattern: layout first, then create(context).
     */
    private void getTextAttributeAction() {
        if (null == textAttributeAction) {
            textAttributeAction = new TextAttributeAction();
            textAttributeAction.addAutoHeightLayout(autoHeightLayout);
            textAttributeAction.create(context);
        }
    }

    private void getLabelSeriesAction() {
        if (null == labelSeriesAction) {
            labelSeriesAction = new LabelSeriesAction();
            labelSeriesAction.addAutoHeightLayout(autoHeightLayout);
            labelSeriesAction.create(context);
        }
    }

    private void getSymbolAction() {
        if (null == symbolAction) {
            symbolAction = new SymbolAction();
            symbolAction.addAutoHeightLayout(autoHeightLayout);
            symbolAction.create(context);
        }
    }

    private void getDateAction() {
        if (null == dateAction) {
            dateAction = new DateAction();
            dateAction.addAutoHeightLayout(autoHeightLayout);
            dateAction.create(context);
        }
    }

    /**
     * The last of the six lazy builders; time panels follow the same order of layout, then create.
     */
    private void getTimeAction() {
        if (null == timeAction) {
            timeAction = new TimeAction();
            timeAction.addAutoHeightLayout(autoHeightLayout);
            timeAction.create(context);
        }
    }

}
