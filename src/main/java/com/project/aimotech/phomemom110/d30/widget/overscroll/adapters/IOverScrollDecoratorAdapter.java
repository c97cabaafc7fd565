package com.project.aimotech.phomemom110.d30.widget.overscroll.adapters;

import android.view.View;

/**
 * 包装被拖拽的View的接口
 */
public interface IOverScrollDecoratorAdapter {
    /**
     * @return 返回View对象
     */
    View getView();

    /**
     * @return 如果View已经显示了第一个Item并且不能再往下拖拽了返回true
     */
    boolean isInAbsoluteStart();

    /**
     * @return 如果View已经显示了最后一个Item并且不能再往上拖拽了返回true
     */
    boolean isInAbsoluteEnd();
}
