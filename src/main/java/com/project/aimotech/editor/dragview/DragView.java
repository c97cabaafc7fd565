/*
 * Draws a selectable, lockable frame with resize handles around its child views and turns touches
 * on it into moves, resizes, clicks and double clicks, placing itself through the x, y, width and
 * height of PositionLayout.LayoutParams. onTouchEvent records the content edges and raw touch
 * point on ACTION_DOWN, hit-tests against the handle and content rectangles that dispatchDraw last
 * computed, then sends each ACTION_MOVE delta, scaled by the parent, to move(), resizeScale() or
 * resize(). Layout values always include the padding on each side while the content getters,
 * setContentSize and State use the inner content box, so the two are converted by adding or
 * subtracting the padding. Handles and the border are drawn only while selected, and their
 * positions follow mDegree, which rotate() steps by 90.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.editor.Dragging;
import com.project.aimotech.editor.R;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.layout.PositionLayout;
import com.project.aimotech.editor.state.State;

/**
 * 可拖拽的视图, 支持移动、缩放, 旋转
 */
public abstract class DragView<V extends State> extends FrameLayout {
    /**
     * Milliseconds: a second tap ending sooner than this after the last single click counts as a
     * double click.
     */
    private static final int DOUBLE_CLICK_INTERVAL = 250;
    private static final String TAG = "DragView";

    /**
     * 没有缩放
     */
    protected static final int ZOOM_TYPE_NONE = 0;

    /**
     * 四个角的缩放, 缩放比例
     */
    protected static final int ZOOM_TYPE_SCALED = 1;

    /**
     * 横向纵向缩放, 尺寸大小随改变
     */
    protected static final int ZOOM_TYPE_ADAPTER = 2;

    /**
     * 左边的缩放操作图标, 用来调整宽度
     */
    protected static final int EVENT_TYPE_LEFT_ICON = 1;

    /**
     * 上边的缩放操作图标, 用来调整高度
     */
    protected static final int EVENT_TYPE_TOP_ICON = 2;

    /**
     * 右边的缩放操作图标, 用来调整宽度
     */
    protected static final int EVENT_TYPE_RIGHT_ICON = 3;

    /**
     * 下边的缩放操作图标, 用来调整高度
     */
    protected static final int EVENT_TYPE_BOTTOM_ICON = 4;

    /**
     * 移动
     */
    private static final int EVENT_TYPE_MOVE = 0;

    /**
     * Returned when a touch hits neither a handle nor the content box; ACTION_DOWN then returns
     * false so the gesture is not consumed here.
     */
    private static final int EVENT_TYPE_NONE = -1;

    /**
     * Static, so it is shared by every DragView: the time of the last double click, used to ignore
     * taps for 400 ms after it.
     */
    protected static long mLastTimestamp;
    /**
     * Sentinel passed as x and y to setContentSize to keep the current position; it is a large
     * negative int, so any real coordinate compares greater.
     */
    public static final int INVALID_POSITION = 0xC0000000;
    /**
     * 选中的边框颜色
     */
    private int mSelectedBorderColor = 0xFFFF0000;

    /**
     * 边框线宽
     */
    private int mDashWidth = 1;

    /**
     * 缩放图标大小
     */
    protected int mZoomIconSize = 20;

    /**
     * 内边距, 缩放图标大小的一半加上边框线宽的一半
     */
    protected int mPadding;

    /**
     * 上次触摸的坐标
     */
    private int mLastX, mLastY;

    /**
     * 左边的操作图标区域, 用来调整宽度
     */
    private RectF mRectZoomIconLeft;

    /**
     * Hit area of the top handle; like the other handle rectangles it is rebuilt by drawZoomIcon
     * and stays null when that handle was not drawn.
     */
    private RectF mRectZoomIconTop;

    private RectF mRectZoomIconRight;

    private RectF mRectZoomIconBottom;

    /**
     * 边框矩形
     */
    private RectF mRectContent;

    /**
     * 记录旋转角度, 单位为度
     */
    protected int mDegree;

    /**
     * 缩放类型
     * 0 没有缩放
     * 1 根基宽或者高按比例缩放
     * 2 可以修改宽和高
     */
    protected int mZoomType;

    /**
     * 是否锁住不让缩放, 移动
     */
    private boolean mIsLock;

    /**
     * Not read or written anywhere in this class.
     */
    private boolean mIsRequestMove;

    /**
     * Gets onStartMove once per drag, onMove after every step and onMoveComplete on ACTION_UP.
     */
    protected OnMoveListener mOnMoveListener;

    private OnClickListener mOnClickListener;
    /**
     * Time of the last single click on this view, updated only when a click listener is set.
     */
    private long mLastClickTimestamp;

    /**
     * Set to true by any ACTION_MOVE on a selected view; this class never sets it back to false.
     */
    public boolean mIsLongEvent;

    /**
     * 标注是否是移动事件
     */
    private boolean mIsMoveEvent;

    /**
     * The handle bitmap turned by 90 degrees, used for the top and bottom handles; the unrotated
     * one serves left and right.
     */
    private Bitmap mBitmapZoomVertical;
    private Bitmap mBitmapZoomHorizontal;
    private Paint mPaint;

    /**
     * 初次点下时候记录的左边值, 点击缩放时候使用, 缩放操作滞后性会导致缩放值和触摸位置对应不上
     */
    protected float mOriLeft, mOriTop, mOriRight, mOriBottom;

    /**
     * 当前操作事件类型, move或者调整大小
     */
    protected int mEventType;

    /**
     * 首次滑动操作后置为false
     */
    private boolean mIsFirstMoveEvent = true;

    /**
     * 按下时视图的位置
     */
    private float mUnMoveX, mUnMoveY;

    /**
     * Only a Context constructor exists; init must run before the first draw because drawing and
     * touch handling use the paint, padding and bitmaps it sets.
     */
    public DragView(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * 初始化
     *
     * @param context context
     */
    private void init(Context context) {
        // Clickable so that super.onTouchEvent returns true and the view keeps getting the rest of
        // the gesture after ACTION_DOWN.
        setClickable(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDashWidth);
        Resources rs = context.getResources();
        Bitmap src = BitmapFactory.decodeResource(rs, R.mipmap.icon_hanlder);

        // 图标大小的一半也设置为padding, 这样拖动的操作框就和边界距离一样大
        mPadding = mZoomIconSize / 2 + mDashWidth / 2;
        // With the defaults the padding is 20 / 2 + 1 / 2 = 10 + 0 = 10 on every side, since both
        // divisions are integer.
        setPadding(mPadding, mPadding, mPadding, mPadding);
        mBitmapZoomHorizontal = src;
        mBitmapZoomVertical = BitmapUtil.rotateBitmap(src, 90);
    }

    /**
     * Border and handles are drawn after the children so they sit on top of them; this pass also
     * rebuilds the rectangles that getEventType tests.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawBorder(canvas);
        drawZoomIcon(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Deltas come from raw screen coordinates because event.getX/getY are relative to this
        // view, which itself moves during a drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The content edges at the start of the gesture seed mOri*, which the resize code
                // then changes step by step instead of re-reading the laid-out position.
                mOriLeft = getContentLeft();
                mOriTop = getContentTop();
                mOriRight = getContentRight();
                mOriBottom = getContentBottom();
                mLastY = (int) event.getRawY();
                mLastX = (int) event.getRawX();

                mEventType = this.getEventType(event.getX(), event.getY());
                if (mEventType == EVENT_TYPE_NONE) {
                    return false;
                }

                // Left and top of the view at touch down, so ACTION_UP can report the total offset
                // of the drag.
                mUnMoveX = getLeft();
                mUnMoveY = getTop();

                // Only a selected view stops the parent from taking over the gesture; an
                // unselected one leaves it to the parent and ignores later moves.
                if (this.isSelected()) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.isSelected()) {
                    return false;
                }
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();

                float dx = moveX - mLastX;
                float dy = moveY - mLastY;
                mLastX = moveX;
                mLastY = moveY;

                this.handleMoveEvent(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that started on a handle ends here with no callback; only gestures
                // that began on the content box report a move or a click.
                if (this.mEventType == EVENT_TYPE_MOVE) {
                    if (mIsMoveEvent) {
                        if (mOnMoveListener != null) {
                            PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) this.getLayoutParams();
                            mOnMoveListener.onMoveComplete(
                                    getContentLeft(),
                                    getContentTop(),
                                    getContentRight(),
                                    getContentBottom(),
                                    (int)(params.x - mUnMoveX),
                                    params.y - mUnMoveY);
                        }
                        mIsMoveEvent = false;
                    } else if (System.currentTimeMillis() - mLastTimestamp > 400) {
                        long currentTimestamp = System.currentTimeMillis();

                        // 在250毫秒内连续点击2次算作双击
                        if (currentTimestamp - mLastClickTimestamp < DOUBLE_CLICK_INTERVAL) {
                            if (mOnClickListener != null) {
                                this.onDoubleClick(event.getX(), event.getY());
                                mOnClickListener.onDoubleClick(this);
                                mLastTimestamp = currentTimestamp;
                            }
                        } else {
                            // 单个点击的事件
                            if (mOnClickListener != null) {
                                this.onClick(event.getX(), event.getY());
                                mOnClickListener.onClick(this);
                                mLastClickTimestamp = System.currentTimeMillis();
                            }
                        }
                    }
                }
                break;
        }
        // The result of super.onTouchEvent is returned, which for this clickable view lets the
        // framework's own click handling run as well.
        return super.onTouchEvent(event);
    }

    /**
     * 单击事件
     *
     * @param x
     * @param y
     */
    protected void onClick(float x, float y) {
    }

    /**
     * 双击事件
     *
     * @param x
     * @param y
     */
    protected void onDoubleClick(float x, float y) {
    }

    /**
     * 处理这个按下之后所有的滑动操作
     *
     * @param dx
     * @param dy
     */
    private void handleMoveEvent(float dx, float dy) {
        // Reached only while the view is selected, for both drags and handle resizes.
        mIsLongEvent = true;

        // 按父布局的缩放比例换算位移
        View parent = (View) this.getParent();

        // Converts screen pixels into the parent's unscaled units; with a parent scaleX of 2 a
        // finger move of 10 pixels gives dx = 5.
        dx /= parent.getScaleX();
        dy /= parent.getScaleY();
        if (this.mEventType != EVENT_TYPE_MOVE) {
            this.iconEvent(dx, dy);
        } else {
            // A drag starts only when one step exceeds 2 units on either axis, so jitter during a
            // tap keeps it a click; once started every delta is applied.
            if (mIsMoveEvent || Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                if (!mIsMoveEvent) {
                    mIsMoveEvent = true;
                    if (mOnMoveListener != null) {
                        mOnMoveListener.onStartMove();
                    }
                }
                this.move(dx, dy, MoveType.MANUAL);
            }
        }
    }

    /**
     * 宽高处理的View处理点击事件
     *
     * @param dx
     * @param dy
     */
    private void iconEvent(float dx, float dy) {
        // The flag is cleared on the first resize step and not set back in this class.
        if (mIsFirstMoveEvent) {
            mIsFirstMoveEvent = false;
        }
        // ZOOM_TYPE_SCALED moves two edges together; ZOOM_TYPE_NONE and ZOOM_TYPE_ADAPTER both use
        // the free resize.
        if (mZoomType == ZOOM_TYPE_SCALED) {
            // 按比例缩放
            this.resizeScale(dx, dy);
        } else {
            // 自由缩放
            this.resize(dx, dy);
        }
    }

    /**
     * 手动按比例缩放
     *
     * @param dx
     * @param dy
     */
    private void resizeScale(float dx, float dy) {
        // Every branch moves two edges by the same delta, so width and height change by equal
        // amounts while the opposite corner stays fixed.
        ViewGroup parent = (ViewGroup) this.getParent();
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) this.getLayoutParams();
        if (this.mEventType == EVENT_TYPE_LEFT_ICON) {
            // dx is clamped so neither the left nor the top edge crosses 0. Example: mOriLeft 20,
            // mOriTop 5, dx -30: first dx becomes -20, then -5, leaving left 15 and top 0.
            if (-dx > mOriLeft) {
                dx = -mOriLeft;
            }
            if (-dx > mOriTop) {
                dx = -mOriTop;
            }

            // 左边和上边的坐标调整x和y坐标, 为了图标固定
            mOriLeft += dx;
            mOriTop += dx;
            int contentWidth = (int) (mOriRight - mOriLeft);
            int minWidth = this.getMinimumWidth();
            // Too small a width pins the left edge at mOriRight minus the minimum, keeping the
            // right edge where it was.
            if (contentWidth < minWidth) {
                mOriLeft = mOriRight - minWidth;
                contentWidth = minWidth;
            }

            int contentHeight = (int) (mOriBottom - mOriTop);

            // 设置最小高度
            int minHeight = this.getMinimumHeight();
            if (contentHeight < minHeight) {
                mOriTop = mOriBottom - minHeight;
                contentHeight = minHeight;
            }

            // The left and top edges move, so the new position is passed along with the size.
            this.setContentSize((int) mOriLeft, (int) mOriTop, contentWidth, contentHeight);
        } else if (this.mEventType == EVENT_TYPE_RIGHT_ICON) {
            // The room left to the parent's right and bottom edges both cap the single dx, so
            // neither of the two edges leaves the parent.
            float maxDx = parent.getWidth() - mOriRight;
            float maxDy = parent.getHeight() - mOriBottom;
            if (dx > maxDx) {
                dx = maxDx;
            }

            if (dx > maxDy) {
                dx = maxDy;
            }

            mOriRight += dx;
            mOriBottom += dx;

            int width = (int) (mOriRight - mOriLeft);
            int minWidth = this.getMinimumWidth();
            // Here the minimum only raises the size passed on; mOriRight and mOriBottom keep the
            // accumulated value.
            if (width < minWidth) {
                width = minWidth;
            }

            int height = (int) (mOriBottom - mOriTop);
            int minHeight = this.getMinimumHeight();
            if (height < minHeight) {
                height = minHeight;
            }
            // Position stays as it is because the size-only overload passes INVALID_POSITION; the
            // left and top edges are fixed for this handle.
            this.setContentSize(width, height);
        } else if (this.mEventType == EVENT_TYPE_BOTTOM_ICON) {
            // 从右下方, 控制宽度和高度, 宽高按照一样的缩放
            float maxDx = parent.getWidth() - mOriRight;
            float maxDy = parent.getHeight() - mOriBottom;
            // The bottom handle drives both axes with dy, capped the same way as the right handle.
            if (dy > maxDx) {
                dy = maxDx;
            }

            if (dy > maxDy) {
                dy = maxDy;
            }

            mOriRight += dy;
            mOriBottom += dy;

            int width = (int) (mOriRight - mOriLeft);
            int minWidth = this.getMinimumWidth();
            if (width < minWidth) {
                width = minWidth;
            }

            int height = (int) (mOriBottom - mOriTop);
            int minHeight = this.getMinimumHeight();
            if (height < minHeight) {
                height = minHeight;
            }

            // params.width and height are set to the bare content size here, then setContentSize
            // stores the size plus padding.
            params.width = width;
            params.height = height;
            this.setContentSize(width, height);
        } else if (this.mEventType == EVENT_TYPE_TOP_ICON) {
            // The top handle moves the left and top edges together by dy, clamped so neither goes
            // below 0.
            if (-dy > mOriLeft) {
                dy = -mOriLeft;
            }

            if (-dy > mOriTop) {
                dy = -mOriTop;
            }

            mOriLeft += dy;
            mOriTop += dy;

            int width = (int) (mOriRight - mOriLeft);
            int minWidth = this.getMinimumWidth();
            if (width < minWidth) {
                mOriLeft = mOriRight - minWidth;
                width = minWidth;
            }
            int height = (int) (mOriBottom - mOriTop);
            int minHeight = this.getMinimumHeight();
            if (height < minHeight) {
                mOriTop = mOriBottom - minHeight;
                height = minHeight;
            }
            this.setContentSize((int) mOriLeft, (int) mOriTop, width, height);
        }
    }

    /**
     * 自由模式, 可以单独调整边界大小
     *
     * @param dx
     * @param dy
     */
    private void resize(float dx, float dy) {
        ViewGroup parent = (ViewGroup) getParent();

        // Each handle changes one edge, clamped between the parent's border and the minimum size.
        // Example: left 50, right 150, minimum width 30: dx -60 puts left at 0; dx +90 would leave
        // 10, so left becomes 120.
        if (mEventType == EVENT_TYPE_LEFT_ICON) {
            if (mOriLeft + dx < 0) {
                // 超出框框了
                mOriLeft = 0;
            } else if (mOriRight - mOriLeft - dx < getMinimumWidth()) {
                // 小于最小宽度
                mOriLeft = mOriRight - getMinimumWidth();
            } else {
                mOriLeft += dx;
            }
        } else if (mEventType == EVENT_TYPE_RIGHT_ICON) {
            if (mOriRight + dx > parent.getWidth()) {
                mOriRight = parent.getWidth();
            } else if (mOriRight + dx - mOriLeft < getMinimumWidth()) {
                mOriRight = mOriLeft + getMinimumWidth();
            } else {
                mOriRight += dx;
            }
        } else if (mEventType == EVENT_TYPE_BOTTOM_ICON) {
            if (mOriBottom + dy > parent.getHeight()) {
                // 超出边界
                mOriBottom = parent.getHeight();
            } else if (mOriBottom + dy - mOriTop < getMinimumHeight()) {
                // 小于最小高度
                mOriBottom = mOriTop + getMinimumHeight();
            } else {
                mOriBottom += dy;
            }
        } else if (mEventType == EVENT_TYPE_TOP_ICON) {
            if (mOriTop + dy < 0) {
                mOriTop = 0;
            } else if (mOriBottom - mOriTop - dy < getMinimumHeight()) {
                mOriTop = mOriBottom - getMinimumHeight();
            } else {
                mOriTop += dy;
            }
        }
        // Turns the updated mOri edges into layout params.
        this.reLayout();
    }

    /**
     * 拖拽移动, 限制在父布局范围内
     *
     * @param dx
     * @param dy
     */
    public void move(float dx, float dy, MoveType type) {
        // A locked view refuses the move and shows a toast, so a drag on it shows the toast once
        // per step.
        if (mIsLock) {
            ToastUtil.toastCenter(this.getContext(), R.string.tip_lock);
            return;
        }

        // params.x and params.y are the view's outer corner, so the content edge is that value
        // plus the padding.
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) this.getLayoutParams();
        float oldX = params.x;
        float oldY = params.y;
        params.x += dx;
        params.y += dy;
        int padding = this.getPaddingLeft();
        ViewGroup parent = (ViewGroup) getParent();
        // Clamping applies only while the content is narrower than the parent plus 4; a larger box
        // can be dragged freely. Example: padding 10, params.x -15 gives -5 < 0, so params.x
        // becomes -10 and the content left edge sits at 0.
        if (this.getContentWidth() < parent.getWidth() + 4) {
            if (params.x + padding < 0) {
                // 左边
                params.x = -padding;
            } else if (params.x + getContentWidth() + padding > parent.getWidth()) {
                // 右边
                params.x = parent.getWidth() - getContentWidth() - padding;
            }
        }

        if (getContentHeight() < parent.getHeight() + 4) {
            if (params.y + padding < 0) {
                // 顶部
                params.y = -padding;
            } else if (params.y + this.getContentHeight() + padding > parent.getHeight()) {
                // 底部
                params.y = parent.getHeight() - this.getContentHeight() - padding;
            }
        }
        // setLayoutParams only requests a new layout, so the getContent* values passed below come
        // from the current layout, not from the params just set.
        this.setLayoutParams(params);

        if (mOnMoveListener != null) {
            // dx and dy reported are the offsets actually applied after clamping, not the
            // requested ones.
            this.mOnMoveListener.onMove(this,
                    this.getContentLeft(),
                    this.getContentTop(),
                    this.getContentRight(),
                    this.getContentBottom(),
                    params.x - oldX, params.y - oldY, type);
        }
    }

    /**
     * 直接平移位置, 不做边界限制, 不回调监听器
     *
     * @param dx X方向位移
     * @param dy Y方向位移
     * @param scale 未使用
     */
    public void move(float dx, float dy, boolean scale) {
        // The lock check is the same as in the clamped move.
        if (mIsLock) {
            ToastUtil.toastCenter(this.getContext(), R.string.tip_lock);
            return;
        }
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) this.getLayoutParams();

        params.x += dx;
        params.y += dy;
        this.setLayoutParams(params);
    }

    /**
     * 切换是否锁定
     */
    public void toggleLock() {
        // Redraw so the border turns black and the handles disappear, or come back on unlock.
        mIsLock = !mIsLock;
        invalidate();
    }

    /**
     * 判断点击围绕的是左边, 右边, 上边, 下边, 还是内部
     *
     * @param x
     * @param y
     * @return
     */
    private int getEventType(float x, float y) {
        // Handles are tested before the content box because each handle is centred on the border
        // and half lies inside it; among handles the order is right, bottom, top, left.
        if (mRectZoomIconRight != null && mRectZoomIconRight.contains(x, y)) {
            return EVENT_TYPE_RIGHT_ICON;
        }

        if (mRectZoomIconBottom != null && mRectZoomIconBottom.contains(x, y)) {
            return EVENT_TYPE_BOTTOM_ICON;
        }

        if (mRectZoomIconTop != null && mRectZoomIconTop.contains(x, y)) {
            return EVENT_TYPE_TOP_ICON;
        }

        if (mRectZoomIconLeft != null && mRectZoomIconLeft.contains(x, y)) {
            return EVENT_TYPE_LEFT_ICON;
        }

        // mRectContent is null until the first draw, so a touch before then returns
        // EVENT_TYPE_NONE.
        if (mRectContent != null && mRectContent.contains(x, y)) {
            return EVENT_TYPE_MOVE;
        }

        return EVENT_TYPE_NONE;
    }

    private void drawBorder(Canvas canvas) {
        // Integer division: with icon size 20, half is 10, matching the default padding so the
        // border lies on the padding edge.
        float half = mZoomIconSize / 2;

        float right = this.getWidth() - half;
        float bottom = this.getHeight() - half;
        // Rebuilt on every draw, even when not selected, so the content box can always be
        // hit-tested to start a move or click.
        mRectContent = new RectF(half, half, right, bottom);
        if (!this.isSelected()) {
            return;
        }

        // Locked views get a black border, unlocked ones the selection colour.
        if (mIsLock) {
            // 锁住了, 按照黑色框框画出来
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(mRectContent, mPaint);
        } else {
            mPaint.setColor(mSelectedBorderColor);
            canvas.drawRect(mRectContent, mPaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    /**
     * 左边的图标, 用来拖动宽度
     *
     * @param canvas
     */
    private void drawLeftIcon(Canvas canvas) {
        // Centred on the left border line, halfway down the view.
        float x1 = mRectContent.left;
        float y1 = this.getHeight() / 2;

        mRectZoomIconLeft = this.getIconRectByCentre(x1, y1);
        canvas.drawBitmap(mBitmapZoomHorizontal, null, mRectZoomIconLeft, mPaint);
    }

    /**
     * 上面的图标, 用来拖动高度
     *
     * @param canvas
     */
    private void drawTopIcon(Canvas canvas) {
        float x1 = this.getWidth() / 2;
        float y1 = mRectContent.top;

        mRectZoomIconTop = this.getIconRectByCentre(x1, y1);
        canvas.drawBitmap(mBitmapZoomVertical, null, mRectZoomIconTop, mPaint);
    }

    /**
     * 画右边的调整图标, 调整宽度
     *
     * @param canvas
     */
    private void drawRightIcon(Canvas canvas) {
        float x1 = mRectContent.right;
        float y1 = this.getHeight() / 2;

        mRectZoomIconRight = this.getIconRectByCentre(x1, y1);
        canvas.drawBitmap(mBitmapZoomHorizontal, null, mRectZoomIconRight, mPaint);
    }

    /**
     * 画底部的调整图标, 用来调整高度
     *
     * @param canvas
     */
    private void drawBottomIcon(Canvas canvas) {
        float x1 = this.getWidth() / 2;
        float y1 = mRectContent.bottom;

        mRectZoomIconBottom = this.getIconRectByCentre(x1, y1);
        canvas.drawBitmap(mBitmapZoomVertical, null, mRectZoomIconBottom, mPaint);
    }

    /**
     * 根据中点获取图标的区域
     *
     * @param x
     * @param y
     * @return
     */
    private RectF getIconRectByCentre(float x, float y) {
        // Builds a square of icon size centred on the point. Example: centre (100, 50) with size
        // 20 gives (90, 40, 110, 60).
        float left = x - mZoomIconSize / 2;
        float top = y - mZoomIconSize / 2;
        float right = x + mZoomIconSize / 2;
        float bottom = y + mZoomIconSize / 2;

        return new RectF(left, top, right, bottom);
    }

    /**
     * 缩放的图标
     *
     * @param canvas
     */
    private void drawZoomIcon(Canvas canvas) {
        // Handles are hidden while locked or not selected.
        if (mIsLock) {
            return;
        }

        if (!this.isSelected()) {
            return;
        }

        // Cleared first so only handles drawn in this pass can be hit; for angles other than 0,
        // 90, 180 and 270 none are drawn.
        mRectZoomIconLeft = null;
        mRectZoomIconTop = null;
        mRectZoomIconRight = null;
        mRectZoomIconBottom = null;
        // ZOOM_TYPE_NONE gets two handles that resize freely; the other types get one handle,
        // chosen by the angle.
        if (mZoomType == ZOOM_TYPE_NONE) {
            // 图标位置随旋转角度变化
            if (mDegree == 0) {
                this.drawRightIcon(canvas);
                this.drawBottomIcon(canvas);
            } else if (mDegree == 90) {
                this.drawLeftIcon(canvas);
                this.drawBottomIcon(canvas);
            } else if (mDegree == 180) {
                this.drawTopIcon(canvas);
                this.drawLeftIcon(canvas);
            } else if (mDegree == 270) {
                this.drawTopIcon(canvas);
                this.drawRightIcon(canvas);
            }
        } else {
            // 只画一个图标, 位置随旋转角度变化
            if (mDegree == 0) {
                this.drawRightIcon(canvas);
            } else if (mDegree == 90) {
                this.drawBottomIcon(canvas);
            } else if (mDegree == 180) {
                this.drawLeftIcon(canvas);
            } else if (mDegree == 270) {
                this.drawTopIcon(canvas);
            }
        }
    }

    /**
     * 获取内容的左边x坐标, 要把padding也加入进来
     *
     * @return
     */
    public int getContentLeft() {
        // getLeft is relative to the parent, so this is the content edge in parent coordinates.
        // Example: left 40 with padding 10 gives 50.
        return this.getLeft() + this.getPaddingLeft();
    }

    public int getContentTop() {
        return this.getTop() + this.getPaddingTop();
    }

    public int getContentRight() {
        return this.getRight() - this.getPaddingRight();
    }

    public int getContentBottom() {
        return this.getBottom() - this.getPaddingBottom();
    }

    /**
     * 重新布局, 添加padding
     */
    protected void reLayout() {
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) this.getLayoutParams();
        int padding = this.getPaddingLeft();

        // 有padding, 左边很右边需要计算进去
        if (params.width != LayoutParams.WRAP_CONTENT) {
            // WRAP_CONTENT dimensions are kept; others become content size plus padding on both
            // sides. Example: mOriLeft 50, mOriRight 150, padding 10 gives width 120 and x 40.
            params.width = (int) (mOriRight - mOriLeft + padding * 2);
        }

        // 如果不是内容填充的布局, 则重新设置布局的尺寸
        if (params.height != LayoutParams.WRAP_CONTENT) {
            params.height = (int) (mOriBottom - mOriTop + padding * 2);
        }

        params.x = (int) (mOriLeft - padding);
        params.y = (int) (mOriTop - padding);
        this.setLayoutParams(params);
    }

    /**
     * 旋转90度
     */
    public void rotate() {
        // Steps through 0, 90, 180 and 270; the modulo turns 360 back into 0.
        mDegree += 90;

        mDegree = mDegree % 360;
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) getLayoutParams();
        int width = params.width;
        int height = params.height;

        // Turns the box about its centre by swapping width and height. Example: view at 0, 0, 100,
        // 40: centre (50, 20), so x = 50 - 20 = 30, y = 20 - 50 = -30, width 40, height 100.
        params.x = this.getCenterX() - this.getHeight() / 2;
        params.y = this.getCenterY() - this.getWidth() / 2;
        params.width = height;
        params.height = width;
        this.setLayoutParams(params);
        int childCount = this.getChildCount();
        // Every child must implement Dragging; any other child throws a ClassCastException here.
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            ((Dragging) childView).rotate();
        }

        // 旋转之后才需要重新调用绘制
        this.invalidate();
    }

    /**
     * The touch drag always passes MANUAL; the other values come from callers of move.
     */
    public enum MoveType {
        /** 手动移动 */
        MANUAL,

        /** 微调 */
        ADJUST,

        /** 自动移动 */
        AUTOMATIC,
    }

    /**
     * 设置内容的尺寸
     *
     * @param width
     * @param height
     */
    public void setContentSize(float width, float height) {
        // INVALID_POSITION for both coordinates keeps the view where it is and changes only its
        // size.
        setContentSize(INVALID_POSITION, INVALID_POSITION, width, height);
    }

    /**
     * 设置内容尺寸
     *
     * @param x      内容相对父布局的左边X
     * @param y      内容相对父布局的顶部Y
     * @param width  内容宽度
     * @param height 内容高度
     */
    protected void setContentSize(int x, int y, float width, float height) {
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) getLayoutParams();
        // Without existing params a new PositionLayout.LayoutParams is made; its width and height
        // are then replaced below.
        if (params == null) {
            params = new PositionLayout.LayoutParams((int) width, (int) height);
        }

        int padding = this.getPaddingLeft();
        // A width of 0 leaves the current width unchanged, WRAP_CONTENT is passed through and any
        // other value gains padding on both sides.
        if (width != LayoutParams.WRAP_CONTENT) {
            if (width != 0) {
                params.width = (int) (width + padding * 2);
            }
        } else {
            params.width = LayoutParams.WRAP_CONTENT;
        }

        // 根据比例设置高
        if (height != LayoutParams.WRAP_CONTENT) {
            if (height != 0) {
                params.height = (int) (height + padding * 2);
            }
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
        }

        // Only x is tested; a real x applies both x and y, each moved out by the padding to the
        // outer corner.
        if (x > INVALID_POSITION) {
            params.x = x - padding;
            params.y = y - padding;
        }

        this.setLayoutParams(params);
    }

    /**
     * 设置对齐
     *
     * @param alignment  对齐方式, 0 左, 1 水平居中, 2 右, 3 上, 4 垂直居中, 5 下
     * @param parentWidth 父布局宽度
     * @param parentHeight 父布局高度
     */
    public float setAlignment(int alignment, int parentWidth, int parentHeight) {
        // Cases 0 and 2 place the content edge on the parent edge by offsetting the padding, while
        // 1 and 4 centre the whole view including padding. Example right: parent width 300, view
        // width 120, padding 10 gives x 190 and content right edge 300.
        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) getLayoutParams();
        switch (alignment) {
            case 0:
                params.x = -mPadding;
                break;
            case 1:
                // 水平方向居中
                params.x = (parentWidth - getWidth()) / 2;
                break;
            case 2:
                params.x = parentWidth - getWidth() + mPadding;
                break;
            case 3:
                params.y = -mPadding;
                break;
            case 4:
                // 垂直方向居中
                params.y = (parentHeight - this.getHeight()) / 2;
                break;
            case 5:
                params.y = parentHeight - getHeight() + mPadding;
                break;
        }
        // Unknown alignment values change nothing but still reapply the params; the method always
        // returns 0.
        setLayoutParams(params);
        return 0;
    }

    /**
     * 增加padding
     *
     * @param padding
     */
    protected void addPadding(int padding) {
        // Adds to the base mPadding, which is not changed, so calls do not accumulate: two calls
        // with 5 leave the padding at mPadding + 5.
        int p = mPadding + padding;
        setPadding(p, p, p, p);
    }

    /**
     * 内容宽度
     *
     * @return
     */
    public int getContentWidth() {
        return this.getContentRight() - this.getContentLeft();
    }

    /**
     * 内容高度
     *
     * @return
     */
    public int getContentHeight() {
        return this.getContentBottom() - this.getContentTop();
    }

    /**
     * 内容区域中点相对于父布局的坐标
     */
    protected int getCenterX() {
        // Centre of the whole view; with equal padding on each side it is also the content centre.
        return (this.getLeft() + this.getRight()) / 2;
    }

    protected int getCenterY() {
        return (this.getTop() + this.getBottom()) / 2;
    }

    /**
     * 拷贝新的对象
     *
     * @return
     */
    public abstract <T extends DragView> T copy();

    /**
     * 通用的拷贝, 默认直接返回传入的对象
     *
     * @param src 源
     * @param <T> 泛型
     * @return
     */
    public <T extends DragView> T copy(T src) {
        // Returns the same instance passed in.
        return src;
    }

    /**
     * 获取视图的类型, 唯一标识
     *
     * @return
     */
    public abstract int getType();

    /**
     * view, 默认返回null
     *
     * @return
     */
    public IView getView() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * 点击
     */
    public interface OnClickListener {
        void onClick(DragView dragView);

        void onDoubleClick(DragView dragView);
    }

    /**
     * 移动监听器
     */
    public interface OnMoveListener {
        /**
         * 移动
         *
         * @param dragView 拖拽的视图
         * @param left     左边
         * @param top      顶部
         * @param right    右边
         * @param bottom   底部
         */
        void onMove(DragView dragView, int left, int top, int right, int bottom, float dx, float dy, MoveType type);

        /**
         * Receives the content edges and the total offset since touch down, once per drag on
         * ACTION_UP.
         */
        void onMoveComplete(int left, int top, int right, int bottom, float dx, float dy);

        /**
         * Called once per drag, before the first onMove.
         */
        void onStartMove();
    }

    public void setDragClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        mOnMoveListener = onMoveListener;
    }

    /**
     * 保存场景的时候用到的一些经典数据
     *
     * @param state
     */
    public void getState(State state) {
        // view在父容器的位置
        state.x = getContentLeft();
        // Position is saved as the content corner, which setState hands back to setContentSize to
        // undo the padding offset.
        state.y = getContentTop();

        PositionLayout.LayoutParams params = (PositionLayout.LayoutParams) getLayoutParams();
        state.width = params.width;
        // WRAP_CONTENT is saved as the marker itself; other sizes are saved as the laid-out
        // content size without padding.
        if (state.width != LayoutParams.WRAP_CONTENT) {
            state.width = getContentWidth();
        }

        state.height = params.height;
        if (state.height != LayoutParams.WRAP_CONTENT) {
            state.height = getContentHeight();
        }

        state.degree = mDegree;
    }

    /**
     * 状态信息
     *
     * @return
     */
    public abstract V getState();

    /**
     * 设置State
     *
     * @param state
     */
    public void setState(V state) {
        // The angle is restored directly, without the param swap that rotate() does; each child is
        // turned to the saved angle.
        mDegree = state.degree;
        if (this.getChildCount() != 0) {
            // 孩子节点旋转
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ((Dragging) child).rotate(state.degree);
            }
        }
        // Restores content position and size; a state width or height of 0 leaves that dimension
        // unchanged.
        setContentSize(state.x, state.y, state.width, state.height);
    }
}
