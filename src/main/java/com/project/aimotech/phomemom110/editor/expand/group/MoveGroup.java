/*
 * Fixed-height panel whose arrow buttons call the editor's move with unit steps and whose close
 * button hides the expanded panel.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.R;

public class MoveGroup extends ControlGroup {
    private ImageButton mBtnUp;
    private ImageButton mBtnDown;
    private ImageButton mBtnLeft;
    private ImageButton mBtnRight;

    public MoveGroup(Context context) {
        super(context);
    }

    @Override
    void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_move, null, false);
        View.OnClickListener manager = view -> mManager.hideExpand();
        mView.findViewById(R.id.btn_close).setOnClickListener(manager);
        mBtnUp = mView.findViewById(R.id.btn_up);
        mBtnDown = mView.findViewById(R.id.btn_down);
        mBtnLeft = mView.findViewById(R.id.btn_left);
        mBtnRight = mView.findViewById(R.id.btn_right);
        // Each press moves one unit; x grows to the right and y grows downward, so up is (0, -1)
        // and left is (-1, 0).
        mBtnUp.setOnClickListener(view -> {
            mEditor.move(0, -1);
        });
        mBtnDown.setOnClickListener(view -> {
            mEditor.move(0, 1);
        });
        mBtnLeft.setOnClickListener(view -> {
            mEditor.move(-1, 0);
        });
        mBtnRight.setOnClickListener(view -> {
            mEditor.move(1, 0);
        });
    }

    @Override
    int getHeight() {
        // Height is fixed at 234 dp converted to pixels, not taken from the keyboard height.
        return ScreenUtil.dp2px(234.0F);
    }
}
