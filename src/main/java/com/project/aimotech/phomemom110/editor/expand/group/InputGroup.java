/*
 * Text input panel that edits the content of either a grid or an element whose view is an
 * IProgress. Group.show calls showProperty, which picks the target. This show then loads the
 * target's text into the field, posts a request to open the keyboard, and closes the panel when
 * the keyboard goes away. Typing writes the text to the editor for the target, and mIsInit is
 * cleared around every setText made from code so that loading never writes back.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.expand.ExpandManager;

public class InputGroup extends MulGroup implements IContentGroup {
    private EditText mEtInput;
    /**
     * False whenever text is set from code, so afterTextChanged ignores those changes.
     */
    private boolean mIsInit;
    private IProgress mProgress;
    private DragGridLayout mGrid;

    public InputGroup(Context context) {
        super(context);
    }

    /**
     * Reloads the field from the view the grid returns through getView. It expects the last target
     * to be a grid, because mGrid is used without a check.
     */
    public void refresh() {
        mIsInit = false;
        IProgress progress = (IProgress) mGrid.getView();
        mEtInput.setHint(null);
        if (progress != null) {
            String content = progress.getContent();
            mEtInput.setText(content);
            if (content != null) {
                mEtInput.setSelection(content.length());
            }
        } else {
            mEtInput.setText(null);
        }
        mIsInit = true;
    }

    @Override
    public void show(ViewGroup relativeParent, DragView dragView) {
        super.show(relativeParent, dragView);
        mIsInit = false;
        if (mProgress != null) {
            String content = mProgress.getContent();
            mEtInput.setText(content);
            if (content != null) {
                mEtInput.setSelection(content.length());
            }
        } else {
            // With no IProgress target, the grid's own view supplies the text, and a null view
            // empties the field.
            IProgress progress = (IProgress) mGrid.getView();
            mEtInput.setHint(null);
            if (progress != null) {
                String content = progress.getContent();
                mEtInput.setText(content);
                if (content != null) {
                    mEtInput.setSelection(content.length());
                }
            } else {
                mEtInput.setText(null);
            }
        }
        mIsInit = true;
        //在view加载完后再弹出键盘
        mEtInput.post(() -> mManager.showInputIn(mEtInput));
        //键盘收起时，关闭扩展
        mManager.setKeyboardListener(new ExpandManager.KeyboardListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
                // When the keyboard hides, the panel closes and the listener removes itself, so it
                // fires once per show.
                mManager.hideExpand();
                mManager.setKeyboardListener(null);
            }
        });
    }

    @Override
    protected void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_input, null, true);
        mEtInput = mView.findViewById(R.id.et_input);
        mEtInput.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.et_input) {
                // While a touch is on the field, the parent may not intercept it, so the field
                // gets the whole gesture; on ACTION_UP interception is allowed again. Returning
                // false keeps the normal EditText handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
        //设置监听改变文字
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsInit) {
                    String content = null;
                    if (s != null) {
                        String string = s.toString();
                        // Blank input becomes null: "   " is sent as null, while " a" is sent
                        // untrimmed as " a".
                        if (string.trim().length() != 0) {
                            content = string;
                        }
                    }
                    // An IProgress target takes priority; otherwise the grid receives the content.
                    if (mProgress != null) {
                        mEditor.setContent(mProgress, content);
                    } else {
                        mEditor.setContent(mGrid, content);
                    }
                }
            }
        });
        //设置点击收起面板
        mView.findViewById(R.id.btn_confirm).setOnClickListener(view -> mManager.hideExpand());
    }

    @Override
    int getHeight() {
        // The panel height follows the manager's current height, not its keyboard height.
        return mManager.getCurrentHeight();
    }

    @Override
    public void showProperty(DragView dragView) {
        // A grid clears mProgress. In the other branch mGrid is cleared, but mProgress changes
        // only when the view is an IProgress.
        if (dragView instanceof DragGridLayout) {
            mProgress = null;
            mGrid = (DragGridLayout) dragView;
        } else {
            IView view = dragView.getView();
            mGrid = null;
            if (view instanceof IProgress) {
                mProgress = (IProgress) view;
                mEtInput.setHint(mProgress.getDefaultContent());
            }
        }
    }

    @Override
    public void hide(ViewGroup relativeParent) {
        // The listener is cleared before hideInput, so closing the keyboard here cannot run onHide
        // and call hideExpand again.
        mManager.setKeyboardListener(null);
        mManager.hideInput(mEtInput);
        mIsInit = false;
        super.hide(relativeParent);
    }

    @Override
    public void setContent() {
        // Reloads text from the target without writing it back; a grid's text comes from the
        // editor.
        mIsInit = false;
        if (mProgress != null) {
            mEtInput.setText(mProgress.getContent());
        } else {
            mEtInput.setText(mEditor.getContent(mGrid));
        }
        mIsInit = true;
    }
}
