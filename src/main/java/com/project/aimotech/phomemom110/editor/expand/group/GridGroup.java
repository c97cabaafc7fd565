/*
 * Property panel for a grid element. It inflates controls for selection mode, merge and split,
 * line width, row and column counts, and per-row and per-column sizes, and sends each change to
 * the shared editor. showProperty loads the selected grid's values into the controls and
 * subscribes to its size changes, and the two adapters rebuild their lists when the grid reports
 * new sizes. mIsInit stops changes made while loading, or while hidden, from being written back.
 * mIsLock stops a size edit made in a list from rebuilding that same list.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

import java.util.List;

public class GridGroup extends Group {
    private RadioGroup mRgSelectMode;
    private NumberAdjuster mNumAdjLineWidth;
    private NumberAdjuster mNumAdjRowNum;
    private NumberAdjuster mNumAdjColNum;
    private GridSizeAdapter mAdapterRow;
    private GridSizeAdapter mAdapterCol;
    private DragGridLayout mDragGridLayout;
    private RecyclerView mRvRowHeight;
    private RecyclerView mRvColWidth;
    /**
     * Set when the user edits a size in either list. The grid's next size callback clears it
     * instead of refreshing, so the list being edited is not rebound. One flag serves both rows
     * and columns.
     */
    private boolean mIsLock;
    /**
     * False from construction or hide until showProperty finishes. This way the check and setValue
     * calls made while loading a grid do not change selection mode or add or remove rows and
     * columns.
     */
    private boolean mIsInit = false;
    public GridGroup(Context context) {
        super(context);
    }

    @Override
    void initView() {
        // Inflated without a parent; Group.show attaches the view.
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_grid, null, false);
        //获取组件
        mRgSelectMode = mView.findViewById(R.id.rg_select_mode);
        mRvRowHeight = mView.findViewById(R.id.rv_row_height);
        mRvColWidth = mView.findViewById(R.id.rv_col_width);
        mNumAdjLineWidth = mView.findViewById(R.id.numadj_line_width);
        mNumAdjRowNum = mView.findViewById(R.id.numadj_row_num);
        mNumAdjColNum = mView.findViewById(R.id.numadj_col_num);

        //选择模式事件监听
        mRgSelectMode.setOnCheckedChangeListener((group, checkedId) -> {
            if (mIsInit) {
                if (checkedId != R.id.rb_mult_select) {
                    mDragGridLayout.setMultSelect(false);
                } else {
                    mDragGridLayout.setMultSelect(true);
                }
            }
        });

        //合并拆分事件监听
        mView.findViewById(R.id.btn_merge).setOnClickListener(view -> mDragGridLayout.merge());
        mView.findViewById(R.id.btn_split).setOnClickListener(view -> mDragGridLayout.split());

        //线宽改变事件监听
        mNumAdjLineWidth.setValueChangeListener(value -> mEditor.setLineWidth(mDragGridLayout, value));

        //行数改变事件监听
        mNumAdjRowNum.setValueChangeListener(value -> {
            if (mIsInit) {
                // Each callback adds or removes exactly one row by comparing the grid's current
                // count with the new value. With 3 rows, a value of 2 calls removeRow once and a
                // value of 4 calls addRow once.
                if (mDragGridLayout.getRowNum() > value) {
                    mEditor.removeRow(mDragGridLayout);
                } else {
                    mEditor.addRow(mDragGridLayout);
                }
            }
        });

        //列数改变事件监听
        mNumAdjColNum.setValueChangeListener(value -> {
            if (mIsInit) {
                // Same one-step rule as rows, applied to columns.
                if (mDragGridLayout.getColNum() > value) {
                    mEditor.removeCol(mDragGridLayout);
                } else {
                    mEditor.addCol(mDragGridLayout);
                }
            }
        });

        //行高列宽适配器初始化
        mAdapterRow = new GridSizeAdapter(mContext, mContext.getString(R.string.row_height_index)) {
            @Override
            void onValueChange(int index, float mm) {
                mIsLock = true;
                // The list reports millimetres, and the editor is given dots through
                // DimenUtil.mm2dot.
                mEditor.setRowHeight(mDragGridLayout, index, DimenUtil.mm2dot(mm));
            }
        };
        mRvRowHeight.setAdapter(mAdapterRow);
        mAdapterCol = new GridSizeAdapter(mContext, mContext.getString(R.string.col_width_index)) {
            @Override
            void onValueChange(int index, float mm) {
                mIsLock = true;
                mEditor.setColWidth(mDragGridLayout, index, DimenUtil.mm2dot(mm));
            }
        };
        mRvColWidth.setAdapter(mAdapterCol);
    }

    @Override
    public void showProperty(DragView dragView) {
        // Only a grid is loaded; any other view leaves the controls and mDragGridLayout showing
        // the previously loaded grid.
        if (dragView.getType() == DragGridLayout.TYPE) {
            mDragGridLayout = (DragGridLayout) dragView;
            //设置多选模式
            if (mDragGridLayout.isMultSelect()) {
                mRgSelectMode.check(R.id.rb_mult_select);
            } else {
                mRgSelectMode.check(R.id.rb_single_select);
            }

            //初始化各个值
            mNumAdjLineWidth.setValue(mDragGridLayout.getLineWidth());
            mNumAdjColNum.setValue(mDragGridLayout.getColNum());
            mNumAdjRowNum.setValue(mDragGridLayout.getRowNum());
            mAdapterRow.update(mDragGridLayout.getRowHeights());
            mAdapterCol.update(mDragGridLayout.getColWidths());

            //实时更新列表
            mDragGridLayout.setSizeChangeListener(new DragGridLayout.SizeChangeListener() {
                @Override
                public void onRowHeightChange(List<Float> rowHeightList) {
                    // The rebind is posted to the list's message queue rather than run inside the
                    // grid's callback. A set lock skips exactly one callback and is then cleared.
                    if (!mIsLock) {
                        mRvRowHeight.post(() -> mAdapterRow.update(rowHeightList));
                    } else {
                        mIsLock = false;
                    }
                }

                @Override
                public void onColWidthChange(List<Float> colWidthList) {
                    if (!mIsLock) {
                        mRvColWidth.post(() -> mAdapterCol.update(colWidthList));
                    } else {
                        mIsLock = false;
                    }
                }
            });
        }
        // Set even when the view is not a grid.
        mIsInit = true;
    }

    @Override
    int getHeight() {
        // The panel takes the manager's keyboard height.
        return mManager.getKeyboardHeight();
    }

    @Override
    public void hide(ViewGroup relativeParent) {
        super.hide(relativeParent);
        // Cleared after removal so that callbacks fired while hidden, or during the next load, are
        // ignored.
        mIsInit = false;
    }
}
