/*
 * Hosts an editor's draggable items on a positioned canvas and keeps their selection, toolbar
 * state, undo history, alignment guides and data paging in step. Items enter through the add
 * methods, which make this layout their click and move listener, select them and push a
 * ViewOperation. Later edits go through setter pairs that store old and new values on mUndoStack,
 * and undo and redo replay those records by their numeric oprType. Toolbar ImageViews handed in
 * through the setDelegate methods are enabled from the selection set and the text counter, so
 * those delegates must be set before anything is selected. During a drag, onStartMove builds
 * counted axis lists, onMove draws dashed guides for nearby axes, and onMoveComplete snaps the
 * selection and empties the lists, while items bound to sheet rows or to a progress count are kept
 * in two sets that the page methods advance together.
 */
package com.project.aimotech.editor.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.NumberUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.editor.R;
import com.project.aimotech.editor.abs.IMultText;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.abs.IText;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.operation.ArrayOperation;
import com.project.aimotech.editor.operation.ContentOperation;
import com.project.aimotech.editor.operation.FloatOperation;
import com.project.aimotech.editor.operation.IndexOperation;
import com.project.aimotech.editor.operation.IntOperation;
import com.project.aimotech.editor.operation.LineSpacingOperation;
import com.project.aimotech.editor.operation.MoveOperation;
import com.project.aimotech.editor.operation.MultBoolOperation;
import com.project.aimotech.editor.operation.MultFloatOperation;
import com.project.aimotech.editor.operation.MultIntOperation;
import com.project.aimotech.editor.operation.Operation;
import com.project.aimotech.editor.operation.ToggleOperation;
import com.project.aimotech.editor.operation.TypefaceOperation;
import com.project.aimotech.editor.operation.ViewOperation;
import com.project.aimotech.editor.struct.UndoStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every child is expected to be a DragView, since onStartMove casts each child to that type.
 */
public class EditorLayout extends PositionLayout implements DragView.OnClickListener, DragView.OnMoveListener {

    /**
     * Codes sent to OperationClickListener.onClick after a delegate button has done its work, so
     * the host can tell which button was pressed.
     */
    public static final int CLICK_TYPE_REMOVE = 1;
    public static final int CLICK_TYPE_ZOOM_IN = 2;
    public static final int CLICK_TYPE_ZOOM_OUT = 3;
    public static final int CLICK_TYPE_ROTATE = 4;
    public static final int CLICK_TYPE_SELECT_MODE = 5;
    public static final int CLICK_TYPE_UNDO = 6;
    public static final int CLICK_TYPE_REDO = 7;
    public static final int CLICK_TYPE_ALIGN = 8;
    public static final int CLICK_TYPE_COPY = 9;
    public static final int CLICK_TYPE_LOCK = 16;
    public static final int CLICK_TYPE_MOVE = 17;

    /**
     * Currently selected items. Any operation that keeps them gets its own copy, because
     * clearSelected empties this set in place.
     */
    private Set<DragView> mSetSelected;
    /**
     * Flipped by the select-mode button. When true, clicks add or remove one item instead of
     * replacing the selection, and onMove drags every selected item together.
     */
    private boolean mIsMultSelectMode;
    /**
     * Number of selected items whose inner view is an IText. Only the zoom buttons depend on it,
     * and clearSelected resets it to zero.
     */
    private int mITextCount;
    private ImageView mIvRemove, mIvZoomIn, mIvZoomOut, mIvRotate;
    private ImageView mIvSelectMode, mIvUndo, mIvRedo;
    private ImageView mIvAlign, mIvCopy, mIvLock, mIvMove;
    private GlobalListener mGlobalListener;
    private OperationClickListener mOperationClickListener;

    /**
     * Coordinates of the vertical (X) and horizontal (Y) dashed guides that dispatchDraw paints.
     * They are refilled on every onMove call.
     */
    private List<Integer> mListLineX;
    private List<Integer> mListLineY;
    /**
     * Candidate snap axes for the current drag, counted per coordinate so overlapping edges of
     * several items can be added and removed independently. onStartMove builds them and
     * onMoveComplete empties them.
     */
    private AxisList mListX, mListY;
    private Paint mPaint;

    /**
     * Items in progress mode (data type 2) and sheet mode (data type 3), stored as their inner
     * IProgress views rather than as DragViews. The pager is shown while either set is non-empty.
     */
    private Set<IProgress> mSetProgress;
    private Set<IProgress> mSetExcel;
    /**
     * Sheet rows, with row 0 used as column headers. Data rows therefore run from 1 to size minus
     * 1, and setExcel starts mExcelRowIndex at 1.
     */
    private List<List<String>> mExcelData;
    private int mExcelRowIndex;
    private String mExcelName;
    /**
     * Pager position that setPageNum and resetPageNum measure against. getPageCount sets it to the
     * baseline, which is 0 with sheet items and 50 with progress-only content.
     */
    private int mPageNum;
    /**
     * Pager container, first/last controls and row indicator from addPager and addPagerIndicator.
     * The mode switches, the remove button and the page methods call them without null checks.
     */
    private View mPager, mPagerFirst, mPagerLast;
    private TextView mPagerIndicator;
    public long id;

    /**
     * mScale is the base view scale. mPostScale is an extra factor that setPostScale multiplies on
     * top of it.
     */
    private float mScale, mPostScale;
    /**
     * History of recorded operations. undo walks back with prev and redo walks forward with next.
     */
    private UndoStack<Operation> mUndoStack;

    int mBindExcelDisplayColumn = 2;
    private String mBindExcelName;

    public EditorLayout(Context context) {
        this(context, null);
    }

    public EditorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mListLineX = new ArrayList<>();
        mListLineY = new ArrayList<>();
        mListX = new AxisList();
        mListY = new AxisList();
        init();
    }

    /**
     * Creates the selection and data sets, the undo stack and the red dashed paint used for
     * guides. The constructor calls it after the axis lists already exist.
     */
    private void init() {
        mSetSelected = new HashSet<>();
        mSetProgress = new HashSet<>();
        mSetExcel = new HashSet<>();
        mUndoStack = new UndoStack<>();

        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(1);
        // A 4-on, 4-off dash pattern gives the guide lines their dashed look.
        mPaint.setPathEffect(new DashPathEffect(new float[]{4.0F, 4.0F}, 0));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Guides are painted after super.dispatchDraw so they lie over every child item.
        super.dispatchDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Each X entry becomes a full-height vertical line, and each Y entry a full-width
        // horizontal line.
        for (int i = 0; i < mListLineX.size(); i++) {
            canvas.drawLine(mListLineX.get(i), 0, mListLineX.get(i), height, mPaint);
        }
        for (int i = 0; i < mListLineY.size(); i++) {
            canvas.drawLine(0, mListLineY.get(i), width, mListLineY.get(i), mPaint);
        }
    }

    /**
     * Sets the base scale on both axes. setPostScale multiplies by this value, so this must be
     * called first.
     */
    public void setScale(float scale) {
        mScale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Scales relative to the base from setScale. With a base of 0.5 and a postScale of 2 the view
     * ends at 1.0, while getPostScale still returns 2.
     */
    public void setPostScale(float postScale) {
        mPostScale = postScale;
        postScale *= mScale;
        setScaleX(postScale);
        setScaleY(postScale);
    }

    public float getPostScale() {
        return mPostScale;
    }

    public void setOperationClickListener(OperationClickListener operationClickListener) {
        mOperationClickListener = operationClickListener;
    }


    /**
     * Remove button: deletes every selected item and records them as one type-1 ViewOperation, so
     * a single undo brings them all back. It then hides pager parts that no longer have bound
     * items.
     */
    public void setDelegateRemove(ImageView ivRemove) {
        mIvRemove = ivRemove;
        mIvRemove.setEnabled(false);
        mIvRemove.setOnClickListener(v -> {
            for (DragView dv : mSetSelected) {
                // The data sets hold the inner IProgress views, so the value returned by getView()
                // is what must be removed from them.
                mSetExcel.remove(dv.getView());
                mSetProgress.remove(dv.getView());
                dv.setSelected(false);
                removeView(dv);
            }
            // A copy is recorded because clearSelected, just below, empties mSetSelected in place.
            recordOperation(new ViewOperation(1, new HashSet<DragView>(mSetSelected)));
            clearSelected(null);
            // With no sheet items left, the first, last and indicator controls are hidden. The
            // pager itself stays while any progress item remains.
            if (mSetExcel.size() == 0) {
                mPagerFirst.setVisibility(View.GONE);
                mPagerLast.setVisibility(View.GONE);
                mPagerIndicator.setVisibility(View.GONE);
                if (mSetProgress.size() == 0) {
                    mPager.setVisibility(View.GONE);
                }
            }

            if (mGlobalListener != null) {
                mGlobalListener.onRemove();
            }

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_REMOVE);
            }
        });
    }

    /**
     * Zoom-in button: raises the text size index of every selected IText by one. It then reports
     * the new index of whichever IText the set iteration reached last.
     */
    public void setDelegateZoomIn(ImageView ivZoomIn) {
        mIvZoomIn = ivZoomIn;
        mIvZoomIn.setEnabled(false);
        mIvZoomIn.setOnClickListener(v -> {
            IText iText = null;
            for (DragView dv : mSetSelected) {
                if (dv.getView() instanceof IText) {
                    iText = (IText) dv.getView();
                    iText.setTextSizeIndex(iText.getTextSizeIndex() + 1);
                }
            }

            // The report is skipped when no selected item holds an IText, because iText then stays
            // null.
            if (mGlobalListener != null && iText != null) {
                mGlobalListener.onTextSizeChange(iText.getTextSizeIndex());
            }

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_ZOOM_IN);
            }
        });
    }

    /**
     * Mirror of zoom-in, lowering each selected IText's size index by one.
     */
    public void setDelegateZoomOut(ImageView ivZoomOut) {
        mIvZoomOut = ivZoomOut;
        mIvZoomOut.setEnabled(false);
        mIvZoomOut.setOnClickListener(v -> {
            IText iText = null;
            for (DragView dv : mSetSelected) {
                if (dv.getView() instanceof IText) {
                    iText = (IText) dv.getView();
                    iText.setTextSizeIndex(iText.getTextSizeIndex() - 1);
                }
            }

            if (mGlobalListener != null && iText != null) {
                mGlobalListener.onTextSizeChange(iText.getTextSizeIndex());
            }

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_ZOOM_OUT);
            }
        });
    }

    public void setDelegateRotate(ImageView ivRotate) {
        mIvRotate = ivRotate;
        mIvRotate.setEnabled(false);
        mIvRotate.setOnClickListener(v -> {
            rotate();

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_ROTATE);
            }
        });
    }

    /**
     * Select-mode button: switches between single and multiple selection, marks the button as
     * selected in multi mode and shows the matching toast. The current selection is left
     * untouched.
     */
    public void setDelegateSelectMode(ImageView ivSelectMode) {
        mIvSelectMode = ivSelectMode;
        mIvSelectMode.setOnClickListener(v -> {
            mIsMultSelectMode = !mIsMultSelectMode;
            mIvSelectMode.setSelected(mIsMultSelectMode);
            if (mIsMultSelectMode) {
                ToastUtil.toastCenter(getContext(), R.string.tip_mult_select_mode);
            } else {
                ToastUtil.toastCenter(getContext(), R.string.tip_single_select_mode);
            }

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_SELECT_MODE);
            }
        });
    }

    /**
     * Undo button starts disabled. recordOperation enables it, and undo disables it again once the
     * stack has nothing earlier.
     */
    public void setDelegateUndo(ImageView ivUndo) {
        mIvUndo = ivUndo;
        mIvUndo.setEnabled(false);
        mIvUndo.setOnClickListener(v -> {
            undo();

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_UNDO);
            }
        });
    }

    /**
     * Redo button starts disabled and is only enabled by undo. It is disabled again by each new
     * record or when no later operation remains.
     */
    public void setDelegateRedo(ImageView ivRedo) {
        mIvRedo = ivRedo;
        mIvRedo.setEnabled(false);
        mIvRedo.setOnClickListener(v -> {
            redo();

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_REDO);
            }
        });
    }

    /**
     * Only enabled and disabled here together with the selection. Alignment itself goes through
     * setAlignment.
     */
    public void setDelegateAlign(ImageView ivAlign) {
        mIvAlign = ivAlign;
        mIvAlign.setEnabled(false);
    }

    /**
     * Copy button: duplicates each selected item two millimetres down and to the right, moves the
     * selection to the copies and records them as one add operation.
     */
    public void setDelegateCopy(ImageView ivCopy) {
        mIvCopy = ivCopy;
        mIvCopy.setEnabled(false);
        mIvCopy.setOnClickListener(v -> {
            Set<DragView> set = new HashSet<>();
            for (DragView dv : mSetSelected) {
                DragView dragView = dv.copy();
                // Copies get this layout as click and move listener, like items made by the add
                // methods.
                dragView.setDragClickListener(this);
                dragView.setOnMoveListener(this);
                offset(dragView);
                set.add(dragView);
                dv.setSelected(false);
            }
            // The originals are deselected before addDragViews runs, because setViewsSelected adds
            // to the selection without clearing it.
            clearSelected(null);

            // The host is told through onRemove, as after a delete, before the copies are added
            // and selected.
            if (mGlobalListener != null) {
                mGlobalListener.onRemove();
            }

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_COPY);
            }

            addDragViews(set);
        });
    }

    /**
     * Shifts the item's stored position by DimenUtil.mm2dot(2) on both axes by changing its
     * LayoutParams in place. For copies, the new position is laid out when addDragViews adds them.
     */
    public void offset(DragView view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.x += DimenUtil.mm2dot(2);
        layoutParams.y += DimenUtil.mm2dot(2);
    }

    /**
     * Lock button: toggles each selected item's lock separately, so in a mixed selection every
     * item flips its own state.
     */
    public void setDelegateLock(ImageView ivLock) {
        mIvLock = ivLock;
        mIvLock.setEnabled(false);
        mIvLock.setOnClickListener(v -> {
            for (DragView dv : mSetSelected) {
                dv.toggleLock();
            }

            if (mOperationClickListener != null) {
                mOperationClickListener.onClick(CLICK_TYPE_LOCK);
            }
        });
    }

    /**
     * Like the align button, this one is only tracked so it can be enabled with the selection.
     */
    public void setDelegateMove(ImageView ivMove) {
        mIvMove = ivMove;
        mIvMove.setEnabled(false);
    }


    /**
     * Adds a text item at its default position, makes it the only selection and records it through
     * addDragView.
     */
    public DragTextView addText(String text) {
        DragTextView dragTextView = new DragTextView(getContext(), text);
        dragTextView.setDragClickListener(this);
        addDragView(dragTextView);
        return dragTextView;
    }

    /**
     * Places a text item at layout coordinates x, y by writing them into its LayoutParams before
     * the item is added.
     */
    public DragTextView addBindExcelText(String text, int x, int y) {
        DragTextView dragTextView = new DragTextView(getContext(), text);
        LayoutParams params = (LayoutParams) dragTextView.getLayoutParams();
        params.x = x;
        params.y = y;
        dragTextView.setLayoutParams(params);
        dragTextView.setDragClickListener(this);
        addDragView(dragTextView);
        return dragTextView;
    }

    /**
     * Builds a text item sized from the layout's measured width, then adds and selects it like
     * addText(String).
     */
    public DragTextView addText(String text, boolean isWhiteFg) {
        DragTextView dragTextView = new DragTextView(getContext(), text, getMeasuredWidth());
        dragTextView.setDragClickListener(this);
        addDragView(dragTextView);
        return dragTextView;
    }

    /**
     * Builds a text item from getWidth() rather than the measured width, and adds and selects it
     * without returning it.
     */
    public void addText(String text, int type) {
        DragTextView dragTextView = new DragTextView(getContext(), text, getWidth());
        dragTextView.setDragClickListener(this);
        addDragView(dragTextView);
    }

    /**
     * Adds an image item loaded from imgPath and returns it already selected.
     */
    public DragImageView addImage(String imgPath) {
        DragImageView dragImageView = new DragImageView(getContext(), imgPath);
        addDragView(dragImageView);
        dragImageView.setDragClickListener(this);
        return dragImageView;
    }

    public DragIcon addIcon(String iconPath) {
        DragIcon dragIcon = new DragIcon(getContext(), iconPath);
        dragIcon.setDragClickListener(this);
        addDragView(dragIcon);
        return dragIcon;
    }


    /**
     * When the content cannot form a valid barcode, returns null without adding or recording
     * anything. Callers must check the result.
     */
    public DragBarcode addBarcode(String content) {
        DragBarcode dragBarcode = new DragBarcode(getContext(), content);
        if (dragBarcode.isValid()) {
            dragBarcode.setDragClickListener(this);
            addDragView(dragBarcode);
            return dragBarcode;
        }
        return null;
    }

    /**
     * Applies the same validity check, then sets the position and barcode format before adding the
     * item.
     */
    public DragBarcode addBindExcelBarcode(String content, int x, int y, int barcodeFormat) {
        DragBarcode dragBarcode = new DragBarcode(getContext(), content);
        if (dragBarcode.isValid()) {
            LayoutParams params = (LayoutParams) dragBarcode.getLayoutParams();
            params.x = x;
            params.y = y;
            dragBarcode.setLayoutParams(params);
            dragBarcode.setBarcodeFormat(barcodeFormat);
            dragBarcode.setDragClickListener(this);
            addDragView(dragBarcode);
            return dragBarcode;
        }
        return null;
    }

    /**
     * Adds a QR code item; no validity check is made here.
     */
    public DragQrcode addQrcode(String content) {
        DragQrcode dragQrcode = new DragQrcode(getContext(), content);
        dragQrcode.setDragClickListener(this);
        addDragView(dragQrcode);
        return dragQrcode;
    }

    /**
     * Adds a QR code item at x, y by writing the position into its LayoutParams first.
     */
    public DragQrcode addBindExcelQrcode(String content, int x, int y) {
        DragQrcode dragQrcode = new DragQrcode(getContext(), content);
        LayoutParams params = (LayoutParams) dragQrcode.getLayoutParams();
        params.x = x;
        params.y = y;
        dragQrcode.setLayoutParams(params);
        dragQrcode.setDragClickListener(this);
        addDragView(dragQrcode);
        return dragQrcode;
    }

    /**
     * Adds a grid item with its default shape.
     */
    public DragGridLayout addGrid() {
        DragGridLayout dragGridLayout = new DragGridLayout(getContext());
        dragGridLayout.setDragClickListener(this);
        addDragView(dragGridLayout);
        return dragGridLayout;
    }

    /**
     * Adds a grid item built with the given row and column counts and sizes.
     */
    public DragGridLayout addBindExcelGrid(int rowNum, int colNum, int rowHeight, int colWidth) {
        DragGridLayout dragGridLayout = new DragGridLayout(getContext(), rowNum, colNum, rowHeight, colWidth);
        dragGridLayout.setDragClickListener(this);
        addDragView(dragGridLayout);
        return dragGridLayout;
    }

    /**
     * Adds a line item and returns it selected.
     */
    public DragLine addLine() {
        DragLine dragLine = new DragLine(getContext());
        dragLine.setDragClickListener(this);
        addDragView(dragLine);
        return dragLine;
    }

    /**
     * Adds a figure item and returns it selected.
     */
    public DragFigure addFigure() {
        DragFigure dragFigure = new DragFigure(getContext());
        dragFigure.setDragClickListener(this);
        addDragView(dragFigure);
        return dragFigure;
    }

    /**
     * Adds a time item and returns it selected.
     */
    public DragTime addTime() {
        DragTime dragTime = new DragTime(getContext());
        dragTime.setDragClickListener(this);
        addDragView(dragTime);
        return dragTime;
    }

    /**
     * Adds an item restored from a template. It wires the listeners, files its IProgress into the
     * progress or sheet set by data type, and defers addView with post. Unlike addDragView, it
     * neither selects the item nor records an undo step.
     */
    public void addTempletView(DragView view) {
        view.setDragClickListener(this);
        view.setOnMoveListener(this);
        if (view.getView() instanceof IProgress) {
            IProgress progress = (IProgress) view.getView();
            // Only types 2 and 3 are tracked; any other type stays out of both sets.
            switch (progress.getDataType()) {
                case 2:
                    mSetProgress.add(progress);
                    break;
                case 3:
                    mSetExcel.add(progress);
                    break;
            }
        }
        // The add runs on a later message-queue pass, so the item is not yet a child when this
        // method returns.
        post(() -> addView(view));
    }

    /**
     * Common path for the add methods. It adds the view, makes this layout its move listener,
     * makes it the only selection and records a type-0 ViewOperation holding just this view.
     */
    private void addDragView(DragView dragView) {
        addView(dragView);
        dragView.setOnMoveListener(this);
        // clearSelected runs first, so the new item ends up selected alone even in multi-select
        // mode.
        clearSelected(null);
        setViewSelected(dragView, true);
        Set<DragView> set = new HashSet<>();
        set.add(dragView);
        recordOperation(new ViewOperation(0, set));
    }

    /**
     * Adds copies as a group and files bound content into the data sets. All copies are selected
     * on top of the current selection, and one type-0 operation is recorded.
     */
    private void addDragViews(Set<DragView> set) {
        for (DragView view : set) {
            if (view.getView() instanceof IProgress) {
                IProgress progress = (IProgress) view.getView();
                switch (progress.getDataType()) {
                    case 2:
                        mSetProgress.add(progress);
                        break;
                    case 3:
                        mSetExcel.add(progress);
                        break;
                }
            }
            addView(view);
        }
        setViewsSelected(set);
        // The record gets its own set, so it does not share the caller's set.
        Set<DragView> _set = new HashSet<>();
        for (DragView view : set) {
            _set.add(view);
        }
        recordOperation(new ViewOperation(0, _set));
    }

    /**
     * Removes items when an add is undone or a removal is redone. The text counter drops only for
     * items that were still selected, so it keeps matching the selected IText count.
     */
    private void removeDragViews(Set<DragView> set) {
        for (DragView view : set) {
            removeView(view);
            if (mSetSelected.remove(view) && view.getView() instanceof IText) {
                mITextCount--;
            }
        }
        enableEditList();
    }


    /**
     * Typing content by hand first takes the item out of sheet or progress mode. Old and new
     * content are then recorded as one type-3 operation.
     */
    public void setContent(IProgress progress, String content) {
        setManualMode(progress);
        Set<ContentOperation.ContentRecord> set = new HashSet<>();
        set.add(new ContentOperation.ContentRecord(progress, progress.getContent(), content));
        progress.setContent(content);
        recordOperation(new ContentOperation(set));
    }

    /**
     * Sets the same content on every grid cell and records all cells in one operation, so one undo
     * restores each cell's own old text. The cells keep their data mode.
     */
    public void setContent(DragGridLayout layout, String content) {
        Set<ContentOperation.ContentRecord> set = new HashSet<>();
        for (IProgress iProgress : layout.getViews()) {
            set.add(new ContentOperation.ContentRecord(iProgress, iProgress.getContent(), content));
            iProgress.setContent(content);
        }
        recordOperation(new ContentOperation(set));
    }

    /**
     * Returns any one selected item, since HashSet order is unspecified, or null when nothing is
     * selected.
     */
    private DragView getSelectedView() {
        if (!mSetSelected.isEmpty()) {
            Iterator<DragView> iterator = mSetSelected.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    /**
     * Selects or deselects one item and refreshes the toolbar. In single mode, clearSelected(view)
     * empties the set but leaves this view's own selected state alone, and the view is added back
     * just after.
     */
    private void setViewSelected(DragView view, boolean isSelected) {
        if (isSelected) {
            if (!mIsMultSelectMode) {
                clearSelected(view);
            }
            view.setSelected(true);
            if (view.getView() instanceof IText) {
                // In single mode the count has just been reset to zero, so re-selecting the same
                // item counts it only once.
                mITextCount++;
            }
            mSetSelected.add(view);
            // Selected items are drawn above the others.
            bringChildToFront(view);
        } else {
            view.setSelected(false);
            mSetSelected.remove(view);
            if (view.getView() instanceof IText) {
                mITextCount--;
            }
        }
        enableEditList();
    }

    /**
     * Marks the views as selected without clearing the earlier selection.
     */
    private void setViewsSelected(Set<DragView> set) {
        // Set.add returns false for items already selected, which keeps them from being counted
        // twice.
        for (DragView view : set) {
            if (mSetSelected.add(view) && view.getView() instanceof IText) {
                mITextCount++;
            }
            view.setSelected(true);
        }
        enableEditList();
    }

    public int getTextCount() {
        return mITextCount;
    }

    /**
     * Zoom buttons need at least one selected IText; remove, rotate, align, copy, lock and move
     * need any selection. Each delegate here is used without a null check, so all of them must
     * have been set.
     */
    private void enableEditList() {
        boolean enabledIText = mITextCount > 0;
        if (enabledIText) {
            mIvZoomIn.setEnabled(true);
            mIvZoomOut.setEnabled(true);
        } else {
            mIvZoomIn.setEnabled(false);
            mIvZoomOut.setEnabled(false);
        }

        boolean enabled = mSetSelected.size() > 0;
        mIvRemove.setEnabled(enabled);
        mIvRotate.setEnabled(enabled);
        mIvAlign.setEnabled(enabled);
        mIvCopy.setEnabled(enabled);
        mIvLock.setEnabled(enabled);
        mIvMove.setEnabled(enabled);
    }

    /**
     * Only ever shows pager parts. Hiding happens in the mode switches and in the remove button.
     */
    public void checkPager() {
        if (mSetExcel.size() > 0 || mSetProgress.size() > 0) {
            mPager.setVisibility(VISIBLE);
        }
        if (mSetExcel.size() > 0) {
            mPagerFirst.setVisibility(VISIBLE);
            mPagerLast.setVisibility(VISIBLE);
        }
    }

    /**
     * Empties the selection and resets the text count. The given item, which may be null, keeps
     * its own selected flag so the caller can re-add it.
     */
    public void clearSelected(DragView selected) {
        mITextCount = 0;
        for (DragView view : mSetSelected) {
            if (view != selected) {
                view.setSelected(false);
            }
        }
        mSetSelected.clear();
        enableEditList();
    }


    /**
     * Rotation is applied by each item's own DragView.rotate.
     */
    public void rotate() {
        for (DragView view : mSetSelected) {
            view.rotate();
        }
    }


    /**
     * Releases one count each for the item's left, centre and right X and its top, centre and
     * bottom Y. These are the same six values that addAxis adds.
     */
    public void removeAxis(DragView dragView) {
        int left = dragView.getContentLeft();
        int top = dragView.getContentTop();
        int right = dragView.getContentRight();
        int bottom = dragView.getContentBottom();
        mListX.removeAxis(left);
        mListX.removeAxis((left + right) / 2);
        mListX.removeAxis(right);
        mListY.removeAxis(top);
        mListY.removeAxis((top + bottom) / 2);
        mListY.removeAxis(bottom);
    }

    public void addAxis(DragView dragView) {
        /** Runnable将会添加到事件队列中 **/
        dragView.post(() -> {
            int left = dragView.getContentLeft();
            int top = dragView.getContentTop();
            int right = dragView.getContentRight();
            int bottom = dragView.getContentBottom();
            /** 得到4边和中心线的x,y **/
            mListX.addAxis(left);
            // Centres use integer division, so left 10 and right 25 give 17.
            mListX.addAxis((left + right) / 2);
            mListX.addAxis(right);
            mListY.addAxis(top);
            mListY.addAxis((top + bottom) / 2);
            mListY.addAxis(bottom);
        });
    }

    /**
     * Moves every selected item by the same offset through DragView.move, with true as the last
     * argument.
     */
    public void move(int offsetX, int offsetY) {
        for (DragView dv : mSetSelected) {
            dv.move(offsetX, offsetY, true);
        }
    }

    /**
     * Each selected item aligns itself within the layout's current width and height.
     */
    public void setAlignment(int alignment) {
        for (DragView view : mSetSelected) {
            view.setAlignment(alignment, getWidth(), getHeight());
        }
    }

    /**
     * The old format is read from the view, so the record has to be pushed before the setter
     * changes it.
     */
    public void setBarcodeFormat(DragBarcode dragBarcode, int format) {
        recordOperation(new IntOperation(14, dragBarcode, dragBarcode.getBarcodeFormat(), format));
        dragBarcode.setBarcodeFormat(format);
    }

    /**
     * Same pattern as above with type 15, capturing the text position before it changes.
     */
    public void setTextPosition(DragBarcode dragBarcode, int position) {
        recordOperation(new IntOperation(15, dragBarcode, dragBarcode.getTextPostion(), position));
        dragBarcode.setTextPosition(position);
    }

    /**
     * Same pattern with type 16, capturing the QR error correction level before it changes.
     */
    public void setErrorCorrection(DragQrcode dragQrcode, int errorCorrection) {
        recordOperation(new IntOperation(16, dragQrcode,
                dragQrcode.getErrorCorrection(), errorCorrection));
        dragQrcode.setErrorCorrection(errorCorrection);
    }


    /**
     * Steps back one operation and applies its old values, choosing the branch by oprType.
     * mGlobalListener is called without a check, so one must be set, and the undo button must only
     * be enabled while the stack has an earlier operation.
     */
    private void undo() {
        mGlobalListener.onRemove();

        Operation opr = mUndoStack.prev();
        switch (opr.oprType) {
            // Type 0 is an add, undone by removing the same views.
            case 0:
                ViewOperation viewOperation = (ViewOperation) opr;
                removeDragViews(viewOperation.objs);
                break;
            // Type 1 is a removal, undone by adding the views back. They are not re-selected.
            case 1:
                viewOperation = (ViewOperation) opr;
                for (DragView view : viewOperation.objs) {
                    addView(view);
                }
                break;
            case 3:
                for (ContentOperation.ContentRecord mov : ((ContentOperation) opr).objs) {
                    mov.iProgress.setContent(mov.mOldContent);
                }
                break;
            case 4:
                for (TypefaceOperation.TypefaceRecord mov : ((TypefaceOperation) opr).objs) {
                    mov.iText.setTypeface(mov.oldTypefaceId);
                }
                break;
            // Types 5 and 6 share MultIntOperation records: 5 restores the text size index and 6
            // the text alignment.
            case 5:
            case 6:
                for (MultIntOperation.Record mio : ((MultIntOperation) opr).objs) {
                    switch (opr.oprType) {
                        case 5:
                            mio.iText.setTextSizeIndex(mio.oldValue);
                            break;
                        case 6:
                            mio.iText.setTextAlign(mio.oldValue);
                            break;
                    }
                }
                break;
            // Types 7 to 10 share MultBoolOperation records: bold, italic, underline and
            // line-through, in that order.
            case 7:
            case 8:
            case 9:
            case 10:
                for (MultBoolOperation.Record mbo : ((MultBoolOperation) opr).objs) {
                    switch (opr.oprType) {
                        case 7:
                            mbo.iText.setBold(mbo.oldValue);
                            break;
                        case 8:
                            mbo.iText.setItalic(mbo.oldValue);
                            break;
                        case 9:
                            mbo.iText.setUnderLine(mbo.oldValue);
                            break;
                        case 10:
                            mbo.iText.setLineThrough(mbo.oldValue);
                            break;
                    }
                }
                break;
            // The setters store 0 as the unused new value but keep both old values. A non-negative
            // old add restores the add; otherwise the old multiplier is restored.
            case 11:
            case 12:
                for (LineSpacingOperation.Record record : ((LineSpacingOperation) opr).objs) {
                    if (record.oldLsAdd >= 0) {
                        record.iMultText.setLineSpacingAdd(record.oldLsAdd);
                    } else {
                        record.iMultText.setLineSpacingMult(record.oldLsMult);
                    }
                }
                break;
            case 13:
                // The records hold an IText, which is cast back to IMultText to reach letter
                // spacing.
                for (MultFloatOperation.Record mfo : ((MultFloatOperation) opr).objs) {
                    ((IMultText) mfo.iText).setLetterSpacing(mfo.oldValue);
                }
                break;
            case 14:
                IntOperation intOperation = (IntOperation) opr;
                ((DragBarcode) intOperation.obj).setBarcodeFormat(intOperation.oldValue);
                break;
            case 15:
                intOperation = (IntOperation) opr;
                ((DragBarcode) intOperation.obj).setTextPosition(intOperation.oldValue);
                break;
            case 16:
                intOperation = (IntOperation) opr;
                ((DragQrcode) intOperation.obj).setErrorCorrection(intOperation.oldValue);
                break;
            // Type 17 is an added row (oldValue 0) or column (1), undone by removing the last one.
            case 17:
                intOperation = (IntOperation) opr;
                DragGridLayout dragGridLayout = (DragGridLayout) intOperation.obj;
                if (intOperation.oldValue == 0) {
                    dragGridLayout.removeRow();
                } else {
                    dragGridLayout.removeCol();
                }
                break;
            case 18:
                // Type 18 removed the last row (newValue 0) or column (1) of size oldValue.
                FloatOperation removeOperation = (FloatOperation) opr;
                dragGridLayout = (DragGridLayout) removeOperation.obj;
                if (removeOperation.newValue == 0) {
                    dragGridLayout.addRow();
                    dragGridLayout.setRowHeight(dragGridLayout.getRowNum() - 1, removeOperation.oldValue);
                } else {
                    dragGridLayout.addCol();
                    dragGridLayout.setColWidth(dragGridLayout.getColNum() - 1, removeOperation.oldValue);
                }
                break;
            // Types 20 and 21 restore one row height or one column width at the recorded index.
            case 20:
                IndexOperation indexOperation = (IndexOperation) opr;
                dragGridLayout = (DragGridLayout) indexOperation.obj;
                dragGridLayout.setRowHeight(indexOperation.index, indexOperation.oldValue);
                break;
            case 21:
                indexOperation = (IndexOperation) opr;
                dragGridLayout = (DragGridLayout) indexOperation.obj;
                dragGridLayout.setColWidth(indexOperation.index, indexOperation.oldValue);
                break;
            // Type 19 serves both grids and figures, and instanceof tells them apart.
            case 19:
                FloatOperation floatOperation = (FloatOperation) opr;
                if (floatOperation.obj instanceof DragGridLayout) {
                    dragGridLayout = (DragGridLayout) floatOperation.obj;
                    dragGridLayout.setLineWidth(floatOperation.oldValue);
                } else {
                    DragFigure dragFigure = (DragFigure) floatOperation.obj;
                    dragFigure.setLineWidth(floatOperation.oldValue);
                }
                break;
            case 22:
                intOperation = (IntOperation) opr;
                DragImageView dragImageView = (DragImageView) intOperation.obj;
                dragImageView.setColorMode(intOperation.oldValue);
                break;
            // Type 23 is a toggle, which undoes itself, so both undo and redo toggle again. A
            // target that is not an image is taken to be a figure.
            case 23:
                ToggleOperation toggleOperation = (ToggleOperation) opr;
                if (toggleOperation.iView instanceof DragImageView) {
                    dragImageView = (DragImageView) toggleOperation.iView;
                    dragImageView.toggleTile();
                } else {
                    DragFigure dragFigure = (DragFigure) toggleOperation.iView;
                    dragFigure.toggleFill();
                }
                break;
            case 24:
                intOperation = (IntOperation) opr;
                DragLine dragLine = (DragLine) intOperation.obj;
                dragLine.setLineStyle(intOperation.oldValue);
                break;
            case 25:
                floatOperation = (FloatOperation) opr;
                dragLine = (DragLine) floatOperation.obj;
                dragLine.setDashWidth(floatOperation.oldValue);
                break;
            case 26:
                intOperation = (IntOperation) opr;
                DragFigure dragFigure = (DragFigure) intOperation.obj;
                dragFigure.setFigure(intOperation.oldValue);
                break;
            // Types 29 to 33 restore the time item's date format, date array, offset, time format
            // and time array.
            case 29:
                intOperation = (IntOperation) opr;
                DragTime dragTime = (DragTime) intOperation.obj;
                dragTime.setDateFormat(intOperation.oldValue);
                break;
            case 30:
                ArrayOperation arrayOperation = (ArrayOperation) opr;
                dragTime = (DragTime) arrayOperation.obj;
                dragTime.setDate(arrayOperation.oldValue);
                break;
            case 31:
                intOperation = (IntOperation) opr;
                dragTime = (DragTime) intOperation.obj;
                dragTime.setOffset(intOperation.oldValue);
                break;
            case 32:
                intOperation = (IntOperation) opr;
                dragTime = (DragTime) intOperation.obj;
                dragTime.setTimeFormat(intOperation.oldValue);
                break;
            case 33:
                arrayOperation = (ArrayOperation) opr;
                dragTime = (DragTime) arrayOperation.obj;
                dragTime.setTime(arrayOperation.oldValue);
                break;
            // A move is undone by moving the recorded items by the negated offset.
            case MoveOperation.TYPE:
                MoveOperation moveOperation = (MoveOperation) opr;
                for (DragView dv : moveOperation.objs) {
                    dv.move(-moveOperation.offsetX, -moveOperation.offsetY, true);
                }
                break;
            default:
                break;
        }

        // Undo goes grey once the stack has nothing earlier, and redo is always available after an
        // undo.
        if (!mUndoStack.hasPrev()) {
            mIvUndo.setEnabled(false);
        }
        mIvRedo.setEnabled(true);
    }

    /**
     * Re-applies the next operation's new values, mirroring undo. Two cases differ: type 1 also
     * notifies the GlobalListener, and line-spacing types 11 and 12 are split, setting only the
     * multiplier or only the add.
     */
    private void redo() {
        Operation opr = mUndoStack.next();
        switch (opr.oprType) {
            case 0:
                ViewOperation viewOperation = (ViewOperation) opr;
                for (DragView view : viewOperation.objs) {
                    addView(view);
                }
                break;
            case 1:
                viewOperation = (ViewOperation) opr;
                removeDragViews(viewOperation.objs);

                mGlobalListener.onRemove();
                break;
            case 3:
                for (ContentOperation.ContentRecord mov : ((ContentOperation) opr).objs) {
                    mov.iProgress.setContent(mov.mNewContent);
                }
                break;
            case 4:
                for (TypefaceOperation.TypefaceRecord mov : ((TypefaceOperation) opr).objs) {
                    mov.iText.setTypeface(mov.newTypefaceId);
                }
                break;
            case 5:
            case 6:
                for (MultIntOperation.Record mio : ((MultIntOperation) opr).objs) {
                    switch (opr.oprType) {
                        case 5:
                            mio.iText.setTextSizeIndex(mio.newValue);
                            break;
                        case 6:
                            mio.iText.setTextAlign(mio.newValue);
                            break;
                    }
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                for (MultBoolOperation.Record mbo : ((MultBoolOperation) opr).objs) {
                    switch (opr.oprType) {
                        case 7:
                            mbo.iText.setBold(mbo.newValue);
                            break;
                        case 8:
                            mbo.iText.setItalic(mbo.newValue);
                            break;
                        case 9:
                            mbo.iText.setUnderLine(mbo.newValue);
                            break;
                        case 10:
                            mbo.iText.setLineThrough(mbo.newValue);
                            break;
                    }
                }
                break;
            case 11:
                for (LineSpacingOperation.Record record : ((LineSpacingOperation) opr).objs) {
                    record.iMultText.setLineSpacingMult(record.newLsMult);
                }
                break;
            case 12:
                for (LineSpacingOperation.Record record : ((LineSpacingOperation) opr).objs) {
                    record.iMultText.setLineSpacingAdd(record.newLsAdd);
                }
                break;
            case 13:
                for (MultFloatOperation.Record mfo : ((MultFloatOperation) opr).objs) {
                    ((IMultText) mfo.iText).setLetterSpacing(mfo.newValue);
                }
                break;
            case 14:
                IntOperation intOperation = (IntOperation) opr;
                ((DragBarcode) intOperation.obj).setBarcodeFormat(intOperation.newValue);
                break;
            case 15:
                intOperation = (IntOperation) opr;
                ((DragBarcode) intOperation.obj).setTextPosition(intOperation.newValue);
                break;
            case 16:
                intOperation = (IntOperation) opr;
                ((DragQrcode) intOperation.obj).setErrorCorrection(intOperation.newValue);
                break;
            // The record's oldValue picks row or column. addRow and addCol store the same value in
            // both fields.
            case 17:
                intOperation = (IntOperation) opr;
                DragGridLayout dragGridLayout = (DragGridLayout) intOperation.obj;
                if (intOperation.oldValue == 0) {
                    dragGridLayout.addRow();
                } else {
                    dragGridLayout.addCol();
                }
                break;
            // Type 18 repeats the removal; the stored size is only used on undo.
            case 18:
                dragGridLayout = (DragGridLayout) ((FloatOperation) opr).obj;
                if (((FloatOperation) opr).newValue == 0) {
                    dragGridLayout.removeRow();
                } else {
                    dragGridLayout.removeCol();
                }
                break;
            case 20:
                IndexOperation indexOperation = (IndexOperation) opr;
                dragGridLayout = (DragGridLayout) indexOperation.obj;
                dragGridLayout.setRowHeight(indexOperation.index, indexOperation.newValue);
                break;
            case 21:
                indexOperation = (IndexOperation) opr;
                dragGridLayout = (DragGridLayout) indexOperation.obj;
                dragGridLayout.setColWidth(indexOperation.index, indexOperation.newValue);
                break;
            case 19:
                FloatOperation floatOperation = (FloatOperation) opr;
                if (floatOperation.obj instanceof DragGridLayout) {
                    dragGridLayout = (DragGridLayout) floatOperation.obj;
                    dragGridLayout.setLineWidth(floatOperation.newValue);
                } else {
                    DragFigure dragFigure = (DragFigure) floatOperation.obj;
                    dragFigure.setLineWidth(floatOperation.newValue);
                }
                break;
            case 22:
                intOperation = (IntOperation) opr;
                DragImageView dragImageView = (DragImageView) intOperation.obj;
                dragImageView.setColorMode(intOperation.newValue);
                break;
            case 23:
                ToggleOperation toggleOperation = (ToggleOperation) opr;
                if (toggleOperation.iView instanceof DragImageView) {
                    dragImageView = (DragImageView) toggleOperation.iView;
                    dragImageView.toggleTile();
                } else {
                    DragFigure dragFigure = (DragFigure) toggleOperation.iView;
                    dragFigure.toggleFill();
                }
                break;
            case 24:
                intOperation = (IntOperation) opr;
                DragLine dragLine = (DragLine) intOperation.obj;
                dragLine.setLineStyle(intOperation.newValue);
                break;
            case 25:
                floatOperation = (FloatOperation) opr;
                dragLine = (DragLine) floatOperation.obj;
                dragLine.setDashWidth(floatOperation.newValue);
                break;
            case 26:
                intOperation = (IntOperation) opr;
                DragFigure dragFigure = (DragFigure) intOperation.obj;
                dragFigure.setFigure(intOperation.newValue);
                break;
            case 29:
                intOperation = (IntOperation) opr;
                DragTime dragTime = (DragTime) intOperation.obj;
                dragTime.setDateFormat(intOperation.newValue);
                break;
            case 30:
                ArrayOperation arrayOperation = (ArrayOperation) opr;
                dragTime = (DragTime) arrayOperation.obj;
                dragTime.setDate(arrayOperation.newValue);
                break;
            case 31:
                intOperation = (IntOperation) opr;
                dragTime = (DragTime) intOperation.obj;
                dragTime.setOffset(intOperation.newValue);
                break;
            case 32:
                intOperation = (IntOperation) opr;
                dragTime = (DragTime) intOperation.obj;
                dragTime.setTimeFormat(intOperation.newValue);
                break;
            case 33:
                arrayOperation = (ArrayOperation) opr;
                dragTime = (DragTime) arrayOperation.obj;
                dragTime.setTime(arrayOperation.newValue);
                break;
            // Moves the recorded items forward again by the original drag offset.
            case MoveOperation.TYPE:
                MoveOperation moveOperation = (MoveOperation) opr;
                for (DragView dv : moveOperation.objs) {
                    dv.move(moveOperation.offsetX, moveOperation.offsetY, true);
                }
                break;
            default:
                break;
        }

        // Redo goes grey once no later operation remains, and undo is available again.
        if (!mUndoStack.hasNext()) {
            mIvRedo.setEnabled(false);
        }
        mIvUndo.setEnabled(true);
    }

    /**
     * Pushes a new operation. Undo becomes available and redo is disabled after every new record.
     */
    private void recordOperation(Operation operation) {
        mUndoStack.push(operation);
        mIvUndo.setEnabled(true);
        mIvRedo.setEnabled(false);
    }

    /**
     * Single-item setters follow one pattern: capture the current value, apply the new one, then
     * push a record holding both.
     */
    public void setTypeface(IText iText, long typefaceId) {
        Set<TypefaceOperation.TypefaceRecord> set = new HashSet<>();
        set.add(new TypefaceOperation.TypefaceRecord(iText, iText.getTypeface(), typefaceId));
        iText.setTypeface(typefaceId);
        recordOperation(new TypefaceOperation(set));
    }

    /**
     * Grid setters apply to every cell and push one record set, so one undo returns each cell to
     * its own previous value.
     */
    public void setTypeface(DragGridLayout layout, long typefaceId) {
        Set<TypefaceOperation.TypefaceRecord> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new TypefaceOperation.TypefaceRecord(iText, iText.getTypeface(), typefaceId));
            iText.setTypeface(typefaceId);
        }
        recordOperation(new TypefaceOperation(set));
    }


    /**
     * Records the text size change as type 5, which undo and redo replay through setTextSizeIndex.
     */
    public void setTextSizeIndex(IText iText, int textSizeIndex) {
        Set<MultIntOperation.Record> set = new HashSet<>();
        set.add(new MultIntOperation.Record(iText, iText.getTextSizeIndex(), textSizeIndex));
        iText.setTextSizeIndex(textSizeIndex);
        recordOperation(new MultIntOperation(5, set));
    }

    /**
     * Grid form of type 5, covering every cell in one record.
     */
    public void setTextSizeIndex(DragGridLayout layout, int textSizeIndex) {
        Set<MultIntOperation.Record> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new MultIntOperation.Record(iText, iText.getTextSizeIndex(), textSizeIndex));
            iText.setTextSizeIndex(textSizeIndex);
        }
        recordOperation(new MultIntOperation(5, set));
    }

    /**
     * Aligns text in every selected item: grids expand to their cells, and other items count when
     * their inner view is an IText. Nothing happens and nothing is recorded unless the selected
     * IText counter is positive.
     */
    public void setTextAlign(int alignment) {
        if (mITextCount > 0) {
            Set<MultIntOperation.Record> set = new HashSet<>();
            for (DragView dv : mSetSelected) {
                if (dv instanceof DragGridLayout) {
                    for (IText iText : ((DragGridLayout) dv).getViews()) {
                        set.add(new MultIntOperation.Record(iText, iText.getTextAlign(), alignment));
                        iText.setTextAlign(alignment);
                    }
                } else if (dv.getView() instanceof IText) {
                    IText iText = (IText) dv.getView();
                    set.add(new MultIntOperation.Record(iText, iText.getTextAlign(), alignment));
                    iText.setTextAlign(alignment);
                }
            }
            recordOperation(new MultIntOperation(6, set));
        }
    }

    /**
     * Records a single item's alignment change as type 6.
     */
    public void setTextAlign(IText iText, int alignment) {
        Set<MultIntOperation.Record> set = new HashSet<>();
        set.add(new MultIntOperation.Record(iText, iText.getTextAlign(), alignment));
        iText.setTextAlign(alignment);
        recordOperation(new MultIntOperation(6, set));
    }

    /**
     * Grid form of type 6, covering every cell in one record.
     */
    public void setTextAlign(DragGridLayout layout, int alignment) {
        Set<MultIntOperation.Record> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new MultIntOperation.Record(iText, iText.getTextAlign(), alignment));
            iText.setTextAlign(alignment);
        }
        recordOperation(new MultIntOperation(6, set));
    }


    /**
     * Bold is recorded as type 7.
     */
    public void setBold(IText iText, boolean isBold) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        set.add(new MultBoolOperation.Record(iText, iText.isBold(), isBold));
        iText.setBold(isBold);
        recordOperation(new MultBoolOperation(7, set));
    }

    /**
     * Grid form of type 7.
     */
    public void setBold(DragGridLayout layout, boolean isBold) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new MultBoolOperation.Record(iText, iText.isBold(), isBold));
            iText.setBold(isBold);
        }
        recordOperation(new MultBoolOperation(7, set));
    }


    /**
     * Italic is recorded as type 8.
     */
    public void setItalic(IText iText, boolean isItalic) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        set.add(new MultBoolOperation.Record(iText, iText.isItalic(), isItalic));
        iText.setItalic(isItalic);
        recordOperation(new MultBoolOperation(8, set));
    }

    /**
     * Grid form of type 8.
     */
    public void setItalic(DragGridLayout layout, boolean isItalic) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new MultBoolOperation.Record(iText, iText.isItalic(), isItalic));
            iText.setItalic(isItalic);
        }
        recordOperation(new MultBoolOperation(8, set));
    }


    /**
     * Line-through is recorded as type 10, not 9.
     */
    public void setLineThrough(IText iText, boolean lineThrough) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        set.add(new MultBoolOperation.Record(iText, iText.isLineThrough(), lineThrough));
        iText.setLineThrough(lineThrough);
        recordOperation(new MultBoolOperation(10, set));
    }

    /**
     * Grid form of type 10.
     */
    public void setLineThrough(DragGridLayout layout, boolean lineThrough) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new MultBoolOperation.Record(iText, iText.isLineThrough(), lineThrough));
            iText.setLineThrough(lineThrough);
        }
        recordOperation(new MultBoolOperation(10, set));
    }


    /**
     * Underline is recorded as type 9.
     */
    public void setUnderLine(IText iText, boolean isUnderLine) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        set.add(new MultBoolOperation.Record(iText, iText.isUnderLine(), isUnderLine));
        iText.setUnderLine(isUnderLine);
        recordOperation(new MultBoolOperation(9, set));
    }

    /**
     * Grid form of type 9.
     */
    public void setUnderLine(DragGridLayout layout, boolean isUnderLine) {
        Set<MultBoolOperation.Record> set = new HashSet<>();
        for (IText iText : layout.getViews()) {
            set.add(new MultBoolOperation.Record(iText, iText.isUnderLine(), isUnderLine));
            iText.setUnderLine(isUnderLine);
        }
        recordOperation(new MultBoolOperation(9, set));
    }


    /**
     * Records the multiplier change with a new add of 0 and the current add as the old value. Redo
     * of type 11 then sets only the multiplier.
     */
    public void setLineSpacingMult(IMultText iMultText, float lineSpacingMult) {
        Set<LineSpacingOperation.Record> set = new HashSet<>();
        set.add(new LineSpacingOperation.Record(iMultText,
                iMultText.getLineSpacingMult(), lineSpacingMult,
                iMultText.getLineSpacingAdd(), 0));
        iMultText.setLineSpacingMult(lineSpacingMult);
        recordOperation(new LineSpacingOperation(11, set));

    }

    /**
     * Grid form of type 11, with one record per cell.
     */
    public void setLineSpacingMult(DragGridLayout layout, float lineSpacingMult) {
        Set<LineSpacingOperation.Record> set = new HashSet<>();
        for (IMultText iMultText : layout.getViews()) {
            set.add(new LineSpacingOperation.Record(iMultText,
                    iMultText.getLineSpacingMult(), lineSpacingMult,
                    iMultText.getLineSpacingAdd(), 0));
            iMultText.setLineSpacingMult(lineSpacingMult);
        }
        recordOperation(new LineSpacingOperation(11, set));
    }

    /**
     * The add counterpart, type 12, with a new multiplier of 0. Redo sets only the add.
     */
    public void setLineSpacingAdd(IMultText iMultText, float lineSpacingAdd) {
        Set<LineSpacingOperation.Record> set = new HashSet<>();
        set.add(new LineSpacingOperation.Record(iMultText,
                iMultText.getLineSpacingMult(), 0,
                iMultText.getLineSpacingAdd(), lineSpacingAdd));
        iMultText.setLineSpacingAdd(lineSpacingAdd);
        recordOperation(new LineSpacingOperation(12, set));

    }

    /**
     * Grid form of type 12.
     */
    public void setLineSpacingAdd(DragGridLayout layout, float lineSpacingAdd) {
        Set<LineSpacingOperation.Record> set = new HashSet<>();
        for (IMultText iMultText : layout.getViews()) {
            set.add(new LineSpacingOperation.Record(iMultText,
                    iMultText.getLineSpacingMult(), 0,
                    iMultText.getLineSpacingAdd(), lineSpacingAdd));
            iMultText.setLineSpacingAdd(lineSpacingAdd);
        }
        recordOperation(new LineSpacingOperation(12, set));
    }


    /**
     * Letter spacing is recorded as type 13 with the old and new float values.
     */
    public void setLetterSpacing(IMultText iMultText, float value) {
        Set<MultFloatOperation.Record> set = new HashSet<>();
        set.add(new MultFloatOperation.Record(iMultText, iMultText.getLetterSpacing(), value));
        iMultText.setLetterSpacing(value);
        recordOperation(new MultFloatOperation(13, set));

    }

    /**
     * Grid form of type 13.
     */
    public void setLetterSpacing(DragGridLayout layout, float value) {
        Set<MultFloatOperation.Record> set = new HashSet<>();
        for (IMultText iMultText : layout.getViews()) {
            set.add(new MultFloatOperation.Record(iMultText, iMultText.getLetterSpacing(), value));
            iMultText.setLetterSpacing(value);
        }
        recordOperation(new MultFloatOperation(13, set));
    }

    /**
     * Records type 17 with 0 in both values to mark a row, pushed before the row is added.
     */
    public void addRow(DragGridLayout layout) {
        recordOperation(new IntOperation(17, layout, 0, 0));
        layout.addRow();
    }

    /**
     * Records type 17 with 1 in both values to mark a column.
     */
    public void addCol(DragGridLayout layout) {
        recordOperation(new IntOperation(17, layout, 1, 1));
        layout.addCol();
    }

    /**
     * Saves the last row's height before removing it, so undo can re-add a row of that size.
     * Heights 10, 12, 8 are recorded as 8, with 0 marking a row.
     */
    public void removeRow(DragGridLayout layout) {
        recordOperation(new FloatOperation(18, layout, layout.getRowHeight(layout.getRowNum() - 1), 0));
        layout.removeRow();
    }

    /**
     * Same as removeRow for the last column, with 1 as newValue.
     */
    public void removeCol(DragGridLayout layout) {
        recordOperation(new FloatOperation(18, layout, layout.getColWidth(layout.getColNum() - 1), 1));
        layout.removeCol();
    }

    /**
     * The old height at index is read before the change and stored as type 20.
     */
    public void setRowHeight(DragGridLayout layout, int index, float rowHeight) {
        recordOperation(new IndexOperation(20, layout, index, layout.getRowHeight(index), rowHeight));
        layout.setRowHeight(index, rowHeight);
    }

    /**
     * The old width at index is read before the change and stored as type 21.
     */
    public void setColWidth(DragGridLayout layout, int index, float colWidth) {
        recordOperation(new IndexOperation(21, layout, index, layout.getColWidth(index), colWidth));
        layout.setColWidth(index, colWidth);
    }

    /**
     * Image colour mode is recorded as type 22.
     */
    public void setColorMode(DragImageView dragImageView, int colorMode) {
        recordOperation(new IntOperation(22, dragImageView, dragImageView.getColorMode(), colorMode));
        dragImageView.setColorMode(colorMode);
    }

    /**
     * Toggles carry no values; the record only names the target.
     */
    public void toggleTile(DragImageView dragImageView) {
        recordOperation(new ToggleOperation(23, dragImageView));
        dragImageView.toggleTile();
    }

    /**
     * For a figure this toggles the fill. It shares type 23 with image tiling, and undo tells the
     * two apart by class.
     */
    public void toggleTile(DragFigure dragFigure) {
        recordOperation(new ToggleOperation(23, dragFigure));
        dragFigure.toggleFill();
    }


    /**
     * Line style is recorded as type 24.
     */
    public void setLineStyle(DragLine dragLine, int lineStyle) {
        recordOperation(new IntOperation(24, dragLine, dragLine.getLineStyle(), lineStyle));
        dragLine.setLineStyle(lineStyle);
    }

    /**
     * Dash width is recorded as type 25 with float values.
     */
    public void setDashWidth(DragLine dragLine, float dashWidth) {
        recordOperation(new FloatOperation(25, dragLine, dragLine.getDashWidth(), dashWidth));
        dragLine.setDashWidth(dashWidth);
    }

    /**
     * Figure shape is recorded as type 26.
     */
    public void setFigure(DragFigure dragFigure, int figure) {
        recordOperation(new IntOperation(26, dragFigure, dragFigure.getFigure(), figure));
        dragFigure.setFigure(figure);
    }

    /**
     * Figure line width shares type 19 with the grid line width below.
     */
    public void setLineWidth(DragFigure dragFigure, float lineWidth) {
        recordOperation(new FloatOperation(19, dragFigure, dragFigure.getLineWidth(), lineWidth));
        dragFigure.setLineWidth(lineWidth);
    }

    public void setLineWidth(DragGridLayout dragGridLayout, float lineWidth) {
        recordOperation(new FloatOperation(19, dragGridLayout, dragGridLayout.getLineWidth(), lineWidth));
        dragGridLayout.setLineWidth(lineWidth);
    }


    /**
     * Stores the index from getDateFormatIndex as the old value of type 29.
     */
    public void setDateFormat(DragTime dragTime, int format) {
        recordOperation(new IntOperation(29, dragTime, dragTime.getDateFormatIndex(), format));
        dragTime.setDateFormat(format);
    }

    /**
     * Type 30 keeps the previous and new date arrays.
     */
    public void setDate(DragTime dragTime, int[] date) {
        recordOperation(new ArrayOperation(30, dragTime, dragTime.getDate(), date));
        dragTime.setDate(date);
    }

    /**
     * The time offset is recorded as type 31.
     */
    public void setOffset(DragTime dragTime, int offsetValue) {
        recordOperation(new IntOperation(31, dragTime, dragTime.getOffset(), offsetValue));
        dragTime.setOffset(offsetValue);
    }

    /**
     * Stores the index from getTimeFormatIndex as the old value of type 32.
     */
    public void setTimeFormat(DragTime dragTime, int format) {
        recordOperation(new IntOperation(32, dragTime, dragTime.getTimeFormatIndex(), format));
        dragTime.setTimeFormat(format);
    }

    /**
     * Type 33 keeps the previous and new time arrays.
     */
    public void setTime(DragTime dragTime, int[] date) {
        recordOperation(new ArrayOperation(33, dragTime, dragTime.getTime(), date));
        dragTime.setTime(date);
    }

    /**
     * Starts the time item's own automatic updating.
     */
    public void autoUpdateTime(DragTime dragTime) {
        dragTime.startAutoUpdate();
    }

    public void stopAutoUpdateTime(DragTime dragTime) {
        dragTime.stopAutoUpdate();
    }


    /**
     * A listener is required before undo runs, because undo calls it without a check.
     */
    public void setGlobalListener(GlobalListener listener) {
        mGlobalListener = listener;
    }

    /**
     * Handles a click from an item. Single mode selects it alone and multi mode flips its
     * membership; the host is then told with isDoubleClick false.
     */
    @Override
    public void onClick(DragView dragView) {
        if (!mIsMultSelectMode) {
            setViewSelected(dragView, true);
        } else {
            setViewSelected(dragView, !dragView.isSelected());
        }
        if (mGlobalListener != null) {
            mGlobalListener.onClick(dragView, false);
        }
    }


    /**
     * Binds new sheet data, resets every sheet item to column 0 and shows row 1. With a header and
     * five data rows the indicator reads 1/5; the sheet needs at least one data row when sheet
     * items exist, since row 1 is read.
     */
    public void setExcel(String excelName, List<List<String>> excel) {
        mExcelName = excelName;
        mExcelData = excel;
        mExcelRowIndex = 1;
        for (IProgress progress : mSetExcel) {
            progress.setExcelColIndex(0);
            progress.setContent(mExcelData.get(mExcelRowIndex).get(0));
        }

        // The indicator is optional here, but the page methods below use it without a check.
        if (mPagerIndicator != null && mExcelData != null) {
            mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
        }
    }

    /**
     * Switches the item's column and shows that column of the current row, so the column must
     * exist in that row.
     */
    public void setExcelColIndex(IProgress progress, int columnIndex) {
        progress.setExcelColIndex(columnIndex);
        progress.setContent(mExcelData.get(mExcelRowIndex).get(columnIndex));
    }

    /**
     * Grid form: every cell switches to the column and shows the current row's value.
     */
    public void setExcelColIndex(DragGridLayout layout, int columnIndex) {
        for (IProgress progress : layout.getViews()) {
            progress.setExcelColIndex(columnIndex);
            progress.setContent(mExcelData.get(mExcelRowIndex).get(columnIndex));
        }
    }

    public String getExcelName() {
        return mExcelName;
    }

    /**
     * Header row, which is only available after setExcel has run.
     */
    public List<String> getExcelColNames() {
        return mExcelData.get(0);
    }

    /**
     * Header text for the item's column, or null before any sheet is set.
     */
    public String getColName(IProgress progress) {
        if (mExcelData != null) {
            return mExcelData.get(0).get(progress.getExcelColIndex());
        }
        return null;
    }

    /**
     * Reports how many pages a pager should offer and resets mPageNum to the matching start. Sheet
     * items give the data-row count with 0; progress-only content gives Integer.MAX_VALUE with 50;
     * with neither it returns 1 and leaves mPageNum alone.
     */
    public int getPageCount() {
        if (mSetExcel.size() != 0) {
            mPageNum = 0;
            return mExcelData.size() - 1;
        } else if (mSetProgress.size() != 0) {
            mPageNum = 50;
            return Integer.MAX_VALUE;
        }
        return 1;
    }

    /**
     * Moves by the difference from the last page number. Going from 50 to 53 calls nextPage(3),
     * from 50 to 48 calls prevPage(2), and an unchanged number calls prevPage(0).
     */
    public void setPageNum(int num) {
        int diff = num - mPageNum;
        mPageNum = num;

        if (diff > 0) {
            nextPage(diff);
        } else {
            prevPage(Math.abs(diff));
        }
    }

    /**
     * Start position matching getPageCount's baseline; it does not follow the current row.
     */
    public int currentPage() {
        if (mSetExcel.size() != 0) {
            return 0;
        } else {
            return 50;
        }
    }

    /**
     * Returns to the baseline by paging the opposite way. With sheet items at page 4, diff 4 calls
     * prevPage(4); with progress at 47, diff -3 calls nextPage(3).
     */
    public void resetPageNum() {
        int diff;
        if (mSetExcel.size() != 0) {
            diff = mPageNum;
            mPageNum = 0;
        } else {
            diff = mPageNum - 50;
            mPageNum = 50;
        }

        if (diff > 0) {
            prevPage(diff);
        } else {
            nextPage(Math.abs(diff));
        }
    }



    /**
     * Content of the first cell in iteration order stands for the whole grid. A grid with no cells
     * gives an empty string.
     */
    public String getContent(DragGridLayout layout) {
        Iterator<DragGridLayout.Cell> iterator = layout.getViews().iterator();
        if (iterator.hasNext()) {
            IProgress progress = iterator.next();
            return progress.getContent();
        }
        return "";
    }

    /**
     * Header name of the first cell's column, which needs sheet data once the grid has cells.
     */
    public String getColName(DragGridLayout layout) {
        Iterator<DragGridLayout.Cell> iterator = layout.getViews().iterator();
        if (iterator.hasNext()) {
            IProgress progress = iterator.next();
            return mExcelData.get(0).get(progress.getExcelColIndex());
        }
        return "";
    }



    /**
     * Moves sheet items and progress items forward by interval and tells the host the text
     * changed.
     */
    public void nextPage(int interval) {
        if (mSetExcel.size() != 0 && mExcelData != null) {
            // At the last data row the method returns at once, so progress items do not advance
            // and no onTextChange is sent.
            if (mExcelRowIndex >= mExcelData.size() - 1) {
                return;
            }
            // The row is clamped to the last data row: from row 3 with five data rows, interval 4
            // lands on row 5.
            mExcelRowIndex = Math.min(mExcelRowIndex + interval, mExcelData.size() - 1);
            for (IProgress progress : mSetExcel) {
                progress.setContent(mExcelData.get(mExcelRowIndex).get(progress.getExcelColIndex()));
            }
            mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
        }

        // Progress items take the full interval, whatever the sheet clamp did.
        for (IProgress progress : mSetProgress) {
            progress.next(interval);
        }

        if (mGlobalListener != null) {
            mGlobalListener.onTextChange();
        }
    }

    /**
     * Returns only when getPrevPageNum gives exactly 0. Otherwise the full interval is applied to
     * every progress item, and the Excel row moves back by it but not above row 1.
     */
    public void prevPage(int interval) {
        // getPrevPageNum limits the step by interval, each progress item's number and the rows
        // above the current one.
        long prevPage = getPrevPageNum(interval);
        if (prevPage == 0) {
            return;
        }
        if (mSetExcel.size() != 0 && mExcelData != null && !mExcelData.isEmpty()) {
            // From row 2 with interval 5, this subtracts min(5, 1) and lands on row 1.
            mExcelRowIndex -= Math.min(interval, mExcelRowIndex - 1);
            for (IProgress progress : mSetExcel) {
                progress.setContent(mExcelData.get(mExcelRowIndex).get(progress.getExcelColIndex()));
            }
            mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
        }

        for (IProgress progress : mSetProgress) {
            progress.prev(interval);
        }

        if (mGlobalListener != null) {
            mGlobalListener.onTextChange();
        }
    }


    /**
     * Smallest of interval, every progress item's getNumber() and mExcelRowIndex minus 1. For
     * example, interval 3 with progress numbers 5 and 2 at row 4 gives min(3, 2, 3) = 2.
     */
    private long getPrevPageNum(int interval) {
        long minPage = interval;
        for (IProgress progress : mSetProgress) {
            if (progress.getNumber() < minPage) {
                minPage = progress.getNumber();
            }
        }
        if (minPage > mExcelRowIndex - 1) {
            minPage = mExcelRowIndex - 1;
        }
        return minPage;
    }

    /**
     * Jumps sheet items back to row 1, returning early at row 1 or when a progress item's number
     * is 0. Progress items step back by mExcelRowIndex itself, so from row 4 they go back 4. The
     * indicator line reads mExcelData, so a sheet must be set.
     */
    public void firstPage() {
        long prevPage = getPrevPageNum(mExcelRowIndex - 1);
        if ((int) prevPage == 0) {
            return;
        }
        for (IProgress progress : mSetProgress) {
            progress.prev(mExcelRowIndex);
        }
        mExcelRowIndex = 1;
        if (mExcelData != null && !mExcelData.isEmpty()) {
            for (IProgress progress : mSetExcel) {
                progress.setContent(mExcelData.get(mExcelRowIndex).get(progress.getExcelColIndex()));
            }
        }
        mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
        if (mGlobalListener != null) {
            mGlobalListener.onTextChange();
        }
    }

    /**
     * Progress items step forward by the number of rows skipped as the cursor jumps to the last
     * data row.
     */
    public void lastPage() {
        // Returns without a sheet, or when already on the last data row.
        if (mExcelData == null) {
            return;
        }
        if (mExcelRowIndex == mExcelData.size() - 1) {
            return;
        }
        for (IProgress progress : mSetProgress) {
            // From row 2 with six list entries, progress items advance 6 - 1 - 2 = 3.
            progress.next(mExcelData.size() - 1 - mExcelRowIndex);
        }
        mExcelRowIndex = mExcelData.size() - 1;
        for (IProgress progress : mSetExcel) {
            progress.setContent(mExcelData.get(mExcelRowIndex).get(progress.getExcelColIndex()));
        }
        mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
        if (mGlobalListener != null) {
            mGlobalListener.onTextChange();
        }
    }

    /**
     * The previous and next controls each page by one.
     */
    public void setFlip(View ivPrev, View ivNext) {
        ivPrev.setOnClickListener(v -> prevPage(1));
        ivNext.setOnClickListener(v -> nextPage(1));
    }

    /**
     * Keeps the pager container and first/last controls, which the mode switches show and hide,
     * and wires first/last to firstPage and lastPage. These must be set before any mode switch or
     * removal touches them.
     */
    public void addPager(View pager, View first, View last) {
        mPager = pager;
        mPagerFirst = first;
        mPagerLast = last;
        mPagerFirst.setOnClickListener(v -> firstPage());
        mPagerLast.setOnClickListener(v -> lastPage());
    }

    /**
     * The indicator text is written by setExcel and by every page move.
     */
    public void addPagerIndicator(TextView pagerIndicator) {
        mPagerIndicator = pagerIndicator;

    }

    /* 해당 리스트들을 바꾸는 루틴들 */
    public void setManualMode(IProgress progress) {
        // Data type 1 is left as it is. Any other item switches to manual content and leaves both
        // data sets; pager parts are hidden once no sheet items remain, and the whole pager once
        // no bound items remain at all.
        if (progress.getDataType() == 1) {
            return;
        }
        progress.setManulMode();
        mSetExcel.remove(progress);
        mSetProgress.remove(progress);
        if (mSetExcel.size() == 0) {
            mPagerFirst.setVisibility(GONE);
            mPagerLast.setVisibility(GONE);
            mPagerIndicator.setVisibility(GONE);
            if (mSetProgress.size() == 0) {
                mPager.setVisibility(GONE);
            }
        }
    }

    /**
     * Grid form: switches every cell not already of type 1, then updates pager visibility once.
     */
    public void setManualMode(DragGridLayout layout) {
        for (IProgress progress : layout.getViews()) {
            if (progress.getDataType() != 1) {
                progress.setManulMode();
                mSetExcel.remove(progress);
                mSetProgress.remove(progress);
            }

        }
        if (mSetExcel.size() == 0) {
            mPagerFirst.setVisibility(GONE);
            mPagerLast.setVisibility(GONE);
            mPagerIndicator.setVisibility(GONE);
            if (mSetProgress.size() == 0) {
                mPager.setVisibility(GONE);
            }
        }
    }

    /**
     * Puts an item in the sheet set at column 0 and shows the current row's first cell; an item
     * already of type 3 is left as it is. Needs sheet data and the pager views.
     */
    public void setExcelMode(IProgress progress) {
        if (progress.getDataType() == 3) {
            return;
        }
        mSetExcel.add(progress);
        mSetProgress.remove(progress);

        progress.setExcelMode();
        progress.setExcelColIndex(0);

        // Falls back to the header cell only when the row index is greater than the list size.
        if (mExcelRowIndex > mExcelData.size()) {
            progress.setContent(mExcelData.get(0).get(0));
        } else {
            progress.setContent(mExcelData.get(mExcelRowIndex).get(0));
        }

        // Every pager part is shown, since at least one sheet item now exists.
        mPager.setVisibility(VISIBLE);
        mPagerFirst.setVisibility(VISIBLE);
        mPagerLast.setVisibility(VISIBLE);
        mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
        mPagerIndicator.setVisibility(VISIBLE);
    }

    /**
     * Grid form with no header fallback; all switched cells read the current row.
     */
    public void setExcelMode(DragGridLayout layout) {
        for (IProgress progress : layout.getViews()) {
            if (progress.getDataType() != 3) {
                mSetExcel.add(progress);
                mSetProgress.remove(progress);
                progress.setExcelMode();
                progress.setExcelColIndex(0);
                progress.setContent(mExcelData.get(mExcelRowIndex).get(0));
            }
        }
        mPager.setVisibility(VISIBLE);
        mPagerFirst.setVisibility(VISIBLE);
        mPagerLast.setVisibility(VISIBLE);
        mPagerIndicator.setVisibility(VISIBLE);
        mPagerIndicator.setText(mExcelRowIndex + "/" + (mExcelData.size() - 1));
    }

    /**
     * The item decides whether it can switch. Only on success does it move from the sheet set to
     * the progress set and show the pager, and the method returns the item's answer.
     */
    public boolean setProgressMode(IProgress progress) {
        if (progress.setProgressMode()) {
            mSetExcel.remove(progress);
            if (mSetExcel.size() == 0) {
                mPagerFirst.setVisibility(GONE);
                mPagerLast.setVisibility(GONE);
                mPagerIndicator.setVisibility(GONE);
            }
            mSetProgress.add(progress);
            mPager.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Sets the item's progress number directly through setProgress.
     */
    public void setProgress(IProgress progress, long num) {
        progress.setProgress(num);
    }

    /**
     * Switches every cell not already of type 2. Returns true when any cell switched or was
     * already in progress mode, and only then shows the pager; sheet controls hide if no sheet
     * items remain.
     */
    public boolean setProgressMode(DragGridLayout layout) {
        boolean checked = false;
        for (IProgress progress : layout.getViews()) {
            if (progress.getDataType() != 2) {
                if (progress.setProgressMode()) {
                    mSetExcel.remove(progress);
                    mSetProgress.add(progress);
                    checked = true;
                }
            } else {
                checked = true;
            }
        }
        if (mSetExcel.size() == 0) {
            mPagerFirst.setVisibility(GONE);
            mPagerLast.setVisibility(GONE);
            mPagerIndicator.setVisibility(GONE);
        }
        if (checked) {
            mPager.setVisibility(VISIBLE);
        }
        return checked;
    }

    /**
     * Every cell gets the same progress number.
     */
    public void setProgress(DragGridLayout layout, long num) {
        for (IProgress progress : layout.getViews()) {
            progress.setProgress(num);
        }
    }


    /**
     * Only direct children that are DragImageView instances receive the print flag.
     */
    public void setPrintMode(boolean isPrint) {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof DragImageView) {
                ((DragImageView) getChildAt(i)).setPrintMode(isPrint);
            }
        }
    }


    /**
     * Drops all undo history on a later message-queue pass and greys out both buttons if they are
     * set. Until that pass runs, hasChange still reports the old stack.
     */
    public void clear() {
        post(() -> {
            mUndoStack = new UndoStack<>();
            if (mIvUndo != null) {
                mIvUndo.setEnabled(false);
            }
            if (mIvRedo != null) {
                mIvRedo.setEnabled(false);
            }
        });
    }

    /**
     * True while there is an operation to undo, so undoing every step reads as unchanged.
     */
    public boolean hasChange() {
        if (mUndoStack.hasPrev()) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * - DragClicklistener -
     */
    @Override
    public void onDoubleClick(DragView dragView) {
        // Double clicks reach the host only in single-select mode and never for icon items; they
        // are passed with isDoubleClick true.
        if (!mIsMultSelectMode && dragView.getType() != DragIcon.TYPE) {
            if (mGlobalListener != null) {
                mGlobalListener.onClick(dragView, true);
            }
        }
    }


    /**
     * Builds the snap axes for a drag: the layout's left, centre and right X, its top, centre and
     * bottom Y, and the edges and centres of every unselected child.
     */
    @Override
    public void onStartMove() {
        // These fixed positions use the two-argument constructor, so their count is set here
        // instead of starting at 1. The single origin object at coordinate 0 is shared by both
        // lists.
        AxisList.Position origin = new AxisList.Position(0, -1073741824);
        mListX.add(origin);
        mListY.add(origin);
        int width = getMeasuredWidth();
        mListX.add(new AxisList.Position(width / 2, -1073741824));
        mListX.add(new AxisList.Position(width, -1073741824));
        int height = getMeasuredHeight();
        mListY.add(new AxisList.Position(height / 2, -1073741824));
        mListY.add(new AxisList.Position(height, -1073741824));
        // Child axes arrive through addAxis's posted runnable, so they are only in place after
        // this callback returns.
        for (int i = 0; i < getChildCount(); i++) {
            DragView item = (DragView) getChildAt(i);
            if (!mSetSelected.contains(item)) {
                addAxis(item);
            }
        }
    }

    /**
     * Shows guide lines for the axes close to the left, middle and right
     * (top, middle and bottom) of the moving bounds.
     */
    @Override
    public void onMove(DragView dragView, int dl, int du, int dr, int dd, float i, float j, DragView.MoveType type) {
        // In multi-select mode the bounds grow to enclose every selected item, and the other
        // selected items follow the dragged one by i, j.
        if (mIsMultSelectMode) {
            for (DragView item : mSetSelected) {
                int l = item.getContentLeft();
                if (l < dl) {
                    dl = l;
                }
                int t = item.getContentTop();
                if (t < du) {
                    du = t;
                }
                int r = item.getContentRight();
                if (r > dr) {
                    dr = r;
                }
                int b = item.getContentBottom();
                if (b > dd) {
                    dd = b;
                }
                // The dragged item has already moved itself, so only the others are moved here.
                if (item == dragView) {
                    continue;
                }
                item.move(i, j, true);
            }
        }

        // Each of the three X probes finds an axis less than 5 away, or -1. A miss becomes
        // Integer.MAX_VALUE so it cannot win, and minX picks the winning probe in the switch
        // below.
        int midX = (dl + dr) / 2;
        int dlx = mListX.getClosestAxis(dl);
        int mulx = mListX.getClosestAxis(midX);
        int drx = mListX.getClosestAxis(dr);
        int offsetL = dlx < 0 ? Integer.MAX_VALUE : dlx - dl;
        int offsetMidX = mulx < 0 ? Integer.MAX_VALUE : mulx - midX;
        int offsetR = drx < 0 ? Integer.MAX_VALUE : drx - dr;
        int minX = NumberUtil.getMinimum(Math.abs(offsetL), Math.abs(offsetMidX), Math.abs(offsetR));

        // The same three probes are made for Y with the top, middle and bottom.
        int midY = (du + dd) / 2;
        int dux = mListY.getClosestAxis(du);
        int muly = mListY.getClosestAxis(midY);
        int ddy = mListY.getClosestAxis(dd);
        int offsetU = dux < 0 ? Integer.MAX_VALUE : dux - du;
        int offsetMidY = muly < 0 ? Integer.MAX_VALUE : muly - midY;
        int offsetD = ddy < 0 ? Integer.MAX_VALUE : ddy - dd;
        int minY = NumberUtil.getMinimum(Math.abs(offsetU), Math.abs(offsetMidY), Math.abs(offsetD));

        // Guides from the previous move event are dropped, so only current matches are drawn.
        mListLineX.clear();
        mListLineY.clear();

        // Guides appear only for MANUAL moves; other move types leave the lists empty.
        if (type == DragView.MoveType.MANUAL) {
            /** index 0, 1, 2: left (top), middle, right (bottom) **/
            switch (minX) {
                case 0:
                    // When the left edge wins, the right and centre lines are also drawn if they
                    // are off by exactly the same amount. With dl 100, dr 200 and axes at 102 and
                    // 202, both offsets are 2, so both lines show.
                    if (dlx >= 0) {
                        mListLineX.add(dlx);
                        if (offsetR == offsetL) {
                            mListLineX.add(drx);
                        }
                        if (offsetMidX == offsetL) {
                            mListLineX.add(mulx);
                        }
                    }
                    break;
                case 1:
                    if (mulx >= 0) {
                        mListLineX.add(mulx);
                    }
                    break;
                case 2:
                    if (drx >= 0) {
                        mListLineX.add(drx);
                    }
                    break;
                default:
                    break;
            }
            switch (minY) {
                case 0:
                    // Same rule as for X: the bottom and middle lines join the top one when their
                    // offsets match it exactly.
                    if (dux >= 0) {
                        mListLineY.add(dux);
                        if (offsetD == offsetU) {
                            mListLineY.add(ddy);
                        }
                        if (offsetMidY == offsetU) {
                            mListLineY.add(muly);
                        }
                    }
                    break;
                case 1:
                    if (muly >= 0) {
                        mListLineY.add(muly);
                    }
                    break;
                case 2:
                    if (ddy >= 0) {
                        mListLineY.add(ddy);
                    }
                    break;
                default:
                    break;
            }
        }
        // Redraws so dispatchDraw paints the new guides.
        invalidate();
    }

    /**
     * Finishes a drag: records the move, snaps the selection to the closest axis on each direction
     * and empties the axis lists.
     */
    @Override
    public void onMoveComplete(int dragViewLeft, int dragViewTop, int dragViewRight, int dragViewBottom, float offsetX, float offsetY) {
        /* record */
        recordOperation(new MoveOperation(new HashSet<>(mSetSelected), offsetX, offsetY));

        // Snap offsets stay 0 on any direction where no probe found an axis, so the selection is
        // not shifted there.
        int closestOffsetX = 0;
        int closestOffsetY = 0;

        mListLineX.clear();
        mListLineY.clear();

        // These probes mirror onMove but use only the bounds passed in, not the multi-selection
        // union that onMove builds.
        int midX = (dragViewLeft + dragViewRight) / 2;
        int closestLeftX = mListX.getClosestAxis(dragViewLeft);
        int closestMidX = mListX.getClosestAxis(midX);
        int closestRightX = mListX.getClosestAxis(dragViewRight);
        int offsetLeftX = closestLeftX < 0 ? Integer.MAX_VALUE : closestLeftX - dragViewLeft;
        int offsetMidX = closestMidX < 0 ? Integer.MAX_VALUE : closestMidX - midX;
        int offsetRightX = closestRightX < 0 ? Integer.MAX_VALUE : closestRightX - dragViewRight;
        int minX = NumberUtil.getMinimum(Math.abs(offsetLeftX), Math.abs(offsetMidX), Math.abs(offsetRightX));

        int midY = (dragViewTop + dragViewBottom) / 2;
        int closestTopY = mListY.getClosestAxis(dragViewTop);
        int closestMidY = mListY.getClosestAxis(midY);
        int closestBottomY = mListY.getClosestAxis(dragViewBottom);
        int offsetTopY = closestTopY < 0 ? Integer.MAX_VALUE : closestTopY - dragViewTop;
        int offsetMidY = closestMidY < 0 ? Integer.MAX_VALUE : closestMidY - midY;
        int offsetBottomY = closestBottomY < 0 ? Integer.MAX_VALUE : closestBottomY - dragViewBottom;
        int minY = NumberUtil.getMinimum(Math.abs(offsetTopY), Math.abs(offsetMidY), Math.abs(offsetBottomY));

        // snap to the closest axis on each direction
        switch (minX) {
            // A left edge at 98 with an axis at 100 gives an offset of +2, so every selected item
            // moves 2 to the right.
            case 0:
                if (closestLeftX >= 0) {
                    closestOffsetX = offsetLeftX;
                }
                break;
            case 1:
                if (closestMidX >= 0) {
                    closestOffsetX = offsetMidX;
                }
                break;
            case 2:
                if (closestRightX >= 0) {
                    closestOffsetX = offsetRightX;
                }
                break;
            default:
                break;
        }

        switch (minY) {
            case 0:
                if (closestTopY >= 0) {
                    closestOffsetY = offsetTopY;
                }
                break;
            case 1:
                if (closestMidY >= 0) {
                    closestOffsetY = offsetMidY;
                }
                break;
            case 2:
                if (closestBottomY >= 0) {
                    closestOffsetY = offsetBottomY;
                }
                break;
            default:
                break;
        }

        // All selected items share the same snap, so their positions relative to each other are
        // kept.
        for (DragView item : mSetSelected) {
            item.move(closestOffsetX, closestOffsetY, true);
        }

        // Clearing lets the next onStartMove rebuild the axes from fresh positions.
        mListX.clear();
        mListY.clear();
    }


    /**
     * Host callbacks: single and double clicks, the text size after zoom, content changes after
     * paging, and onRemove after a delete, copy, undo or redone removal.
     */
    public interface GlobalListener {
        void onClick(DragView dragView, boolean isDoubleClick);

        void onTextSizeChange(int index);

        void onTextChange();

        void onRemove();
    }

    /**
     * Receives one of the CLICK_TYPE codes after a delegate button's action.
     */
    public interface OperationClickListener {
        void onClick(int click);
    }

    /**
     * List of snap coordinates with a use count, so a coordinate shared by several edges stays
     * until every one of them has been removed.
     */
    public static class AxisList extends ArrayList<AxisList.Position> {

        /**
         * One coordinate and how many edges currently use it; the one-argument form starts at a
         * count of 1.
         */
        public static class Position {
            public int axis;
            public int time;

            public Position(int axis) {
                this.axis = axis;
                time = 1;
            }

            public Position(int axis, int time) {
                this.axis = axis;
                this.time = time;
            }
        }

        /**
         * Raises the count of an existing coordinate or appends a new entry. Adding 50 twice
         * leaves one entry with count 2.
         */
        public void addAxis(int axis) {
            boolean isNew = true;
            for (Position pos : this) {
                if (pos.axis == axis) {
                    pos.time++;
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                add(new Position(axis));
            }
        }

        /**
         * Lowers the count of the first matching coordinate and drops the entry at zero; a
         * coordinate not in the list is ignored. The removal waits until after the loop, so the
         * list is not changed while it is being iterated.
         */
        public void removeAxis(int axis) {
            Position position = null;
            for (Position pos : this) {
                if (pos.axis == axis) {
                    pos.time--;
                    if (pos.time == 0) {
                        position = pos;
                    }
                    break;
                }
            }
            if (position != null) {
                remove(position);
            }
        }

        /**
         * Drops the first entry at that coordinate, whatever its count.
         */
        public void removeAll(int axis) {
            Position position = null;
            for (Position pos : this) {
                if (pos.axis == axis) {
                    position = pos;
                    break;
                }
            }
            if (position != null) {
                remove(position);
            }
        }

        /**
         * Returns the nearest coordinate when it is less than 5 away, otherwise -1, and a tie
         * keeps the earlier entry. With axes 10 and 50, a query of 53 returns 50 and 56 returns
         * -1, as does any query on an empty list.
         */
        public int getClosestAxis(int axis) {
            int diff = Integer.MAX_VALUE;
            int resultAxis = 0;
            for (Position pos : this) {
                int d = Math.abs(pos.axis - axis);
                if (d < diff) {
                    diff = d;
                    resultAxis = pos.axis;
                }
            }
            if (diff < 5) {
                return resultAxis;
            }
            return -1;
        }
    }

}
