/*
 * Shows the property editors (groups) for the selected label element in a panel with one tab per
 * group, or the align and move controls without tabs. open picks the group list by element type
 * through getGroups and rebuilds the tab row only when that list changes. It then hands the
 * element to showGroup, which hides the previous group in the shared container before showing the
 * next. Groups are created lazily and reused, and they reach the editor and the ExpandManager
 * through static setters on Group. The close button goes through ExpandManager.hideExpand, and
 * showGroup calls notifyOpen when the panel goes from hidden to shown.
 */
package com.project.aimotech.phomemom110.editor.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.expand.group.AlignGroup;
import com.project.aimotech.phomemom110.editor.expand.group.BarcodeGroup;
import com.project.aimotech.phomemom110.editor.expand.group.DataGroup;
import com.project.aimotech.phomemom110.editor.expand.group.DateGroup;
import com.project.aimotech.phomemom110.editor.expand.group.FigureGroup;
import com.project.aimotech.phomemom110.editor.expand.group.FontGroup;
import com.project.aimotech.phomemom110.editor.expand.group.GridGroup;
import com.project.aimotech.phomemom110.editor.expand.group.Group;
import com.project.aimotech.phomemom110.editor.expand.group.IContentGroup;
import com.project.aimotech.phomemom110.editor.expand.group.ITextGroup;
import com.project.aimotech.phomemom110.editor.expand.group.ImageGroup;
import com.project.aimotech.phomemom110.editor.expand.group.InputGroup;
import com.project.aimotech.phomemom110.editor.expand.group.LineGroup;
import com.project.aimotech.phomemom110.editor.expand.group.MoveGroup;
import com.project.aimotech.phomemom110.editor.expand.group.QrcodeGroup;
import com.project.aimotech.phomemom110.editor.expand.group.TextGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Property panel under the label. For the element that was double tapped (or just inserted) it
 * offers one tab per property group that edits that element type and shows one group at a time;
 * align and move open their own panel for the selection.
 */
public class ExpandLayout extends LinearLayout {
    /**
     * Created here and handed to Group as the shared manager; destory unbinds it.
     */
    private final ExpandManager mManager;
    private final View mHeader;
    private final RadioGroup mRgTab;
    /**
     * The one container every group shows itself in; only one group occupies it at a time.
     */
    private final FrameLayout mContainer;

    /**
     * Each group below is created on first need and kept for this layout's lifetime, so a group's
     * state carries over between elements.
     */
    private InputGroup mInputGroup;
    private FontGroup mFontGroup;
    private GridGroup mGridGroup;
    private DateGroup mDateGroup;
    private ImageGroup mImageGroup;
    private LineGroup mLineGroup;
    private FigureGroup mFigureGroup;
    private QrcodeGroup mQrcodeGroup;
    private BarcodeGroup mBarcodeGroup;
    private DataGroup mDataGroup;
    private AlignGroup mAlignGroup;
    private MoveGroup mMoveGroup;

    /**
     * Groups of the element now shown, in tab order. Empty while align or move is open.
     */
    private List<Group> mGroups = Collections.emptyList();
    /**
     * Group now in the container; it is null before the first open and after destory. It stays set
     * after hidePanel, which only hides it.
     */
    private Group mCurrentGroup;
    /**
     * Element the current group edits; it is null while align or move is open.
     */
    private DragView mCurrentView;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.editor_expand_layout, this);
        mHeader = findViewById(R.id.ll_expand_header);
        mRgTab = findViewById(R.id.rg_expand_tab);
        mContainer = findViewById(R.id.fl_expand_container);
        mManager = new ExpandManager(this);
        // This setter is static on Group, so every group shares this manager; setEditor sets it
        // again along with the editor.
        Group.setManager(mManager);
        // Closing goes through the manager rather than hiding the panel directly.
        findViewById(R.id.tv_expand_close).setOnClickListener(v -> mManager.hideExpand());
    }

    public void setEditor(EditorLayout editor) {
        Group.setEditor(editor);
        Group.setManager(mManager);
    }

    public ExpandManager getManager() {
        return mManager;
    }

    /**
     * openPanel opens the panel for the element (double tap or new element); otherwise an open
     * property panel only follows the newly selected element.
     */
    public void clickEvent(DragView view, boolean openPanel) {
        // A null element leaves the panel as it is.
        if (view == null) {
            return;
        }
        if (openPanel) {
            open(view);
        } else if (getVisibility() == VISIBLE && !mGroups.isEmpty()) {
            open(view);
        }
    }

    public void setContent() {
        // Only an open panel whose current group edits content is refreshed; otherwise the call
        // does nothing.
        if (getVisibility() == VISIBLE && mCurrentGroup instanceof IContentGroup) {
            ((IContentGroup) mCurrentGroup).setContent();
        }
    }

    public void setTextSizeIndex(int textSizeIndex) {
        if (getVisibility() == VISIBLE && mCurrentGroup instanceof ITextGroup) {
            ((ITextGroup) mCurrentGroup).setTextSizeIndex(textSizeIndex);
        }
    }

    public void setTypeface(long id) {
        // Unlike the calls above, this does not check visibility: it applies whenever the current
        // group is a TextGroup.
        if (mCurrentGroup instanceof TextGroup) {
            ((TextGroup) mCurrentGroup).setTypeface(id);
        }
    }

    /**
     * Bound elements show the rows of the new file, so an open content panel reloads its text.
     */
    public void setExcel(String excelName) {
        setContent();
    }

    public void openAlign() {
        // Align and move are created on first use and opened without tabs.
        if (mAlignGroup == null) {
            mAlignGroup = new AlignGroup(getContext());
        }
        openControl(mAlignGroup);
    }

    public void openMove() {
        if (mMoveGroup == null) {
            mMoveGroup = new MoveGroup(getContext());
        }
        openControl(mMoveGroup);
    }

    public void destory() {
        if (mCurrentGroup != null) {
            // The group is hidden before the manager's listeners are cleared and the manager is
            // unbound.
            mCurrentGroup.hide(mContainer);
            mCurrentGroup = null;
        }
        mManager.setKeyboardListener(null);
        mManager.setExpandChangeListener(null);
        mManager.unbind();
    }

    /**
     * Height given to the group now shown, 0 while the panel is closed.
     */
    int getPanelHeight() {
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        // The container height may be a negative layout constant such as MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2), which counts as 0.
        return Math.max(mContainer.getLayoutParams().height, 0);
    }

    /**
     * Hides the group and the panel; false when it was already closed.
     */
    boolean hidePanel() {
        if (mCurrentGroup != null) {
            // The group is hidden even when the panel is already gone.
            mCurrentGroup.hide(mContainer);
        }
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        return true;
    }

    private void open(DragView view) {
        List<Group> groups = getGroups(view);
        // An element type with no groups closes the panel instead of showing an empty one.
        if (groups.isEmpty()) {
            mManager.hideExpand();
            return;
        }
        mCurrentView = view;
        // Another element of the same kind keeps the tab; another kind starts at its first group.
        if (groups.equals(mGroups) && groups.contains(mCurrentGroup)) {
            showGroup(mCurrentGroup);
        } else {
            // Rebuilds the tab row for the new list and opens its first group, e.g. the input
            // group for a barcode.
            mGroups = groups;
            buildTabs();
            showGroup(groups.get(0));
        }
    }

    private void openControl(Group group) {
        // Align and move act on the selection rather than one element, so no element is passed to
        // show and the tab row is emptied.
        mCurrentView = null;
        mGroups = Collections.emptyList();
        mRgTab.removeAllViews();
        showGroup(group);
    }

    private void showGroup(Group group) {
        if (mCurrentGroup != null) {
            mCurrentGroup.hide(mContainer);
        }
        mCurrentGroup = group;
        // The index is -1 for align and move, which have no tab; otherwise the matching tab is
        // checked to follow the group being shown.
        int index = mGroups.indexOf(group);
        if (index >= 0) {
            ((RadioButton) mRgTab.getChildAt(index)).setChecked(true);
        }
        // Align and move bring their own close button, so the tab row shows only for an element.
        mHeader.setVisibility(mGroups.isEmpty() ? GONE : VISIBLE);
        // Read before setVisibility so notifyOpen fires only when the panel goes from hidden to
        // shown, not on each tab or element switch.
        boolean wasOpen = getVisibility() == VISIBLE;
        setVisibility(VISIBLE);
        // The group shows itself in the container for the element, or for null under align and
        // move.
        group.show(mContainer, mCurrentView);
        if (!wasOpen) {
            mManager.notifyOpen();
        }
    }

    private void buildTabs() {
        mRgTab.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Group group : mGroups) {
            RadioButton tab = (RadioButton) inflater.inflate(R.layout.editor_expand_tab, mRgTab, false);
            // A fresh id for each tab lets the RadioGroup keep only one tab checked.
            tab.setId(generateViewId());
            tab.setText(getTitle(group));
            tab.setOnClickListener(v -> {
                // Clicking the tab already shown does nothing.
                if (mCurrentGroup != group) {
                    showGroup(group);
                }
            });
            mRgTab.addView(tab);
        }
    }

    /**
     * Compares by identity with the cached groups; of the groups getGroups returns, only the QR
     * code group reaches the last line and gets the QR code title.
     */
    private int getTitle(Group group) {
        if (group == mInputGroup) {
            return R.string.panel_content;
        } else if (group == mFontGroup) {
            return R.string.panel_font;
        } else if (group == mGridGroup) {
            return R.string.panel_table;
        } else if (group == mDateGroup) {
            return R.string.panel_date;
        } else if (group == mImageGroup) {
            return R.string.panel_image;
        } else if (group == mLineGroup) {
            return R.string.panel_line;
        } else if (group == mFigureGroup) {
            return R.string.panel_shape;
        } else if (group == mBarcodeGroup) {
            return R.string.panel_barcode;
        } else if (group == mDataGroup) {
            return R.string.panel_data;
        }
        return R.string.panel_qrcode;
    }

    /**
     * The groups whose showProperty takes this element type, the first one opening by default.
     */
    private List<Group> getGroups(DragView view) {
        // A text element gets content, font and data tabs, and a table starts at its grid group.
        // Images, lines and shapes have one group each, and a time element gets date then font.
        switch (view.getType()) {
            case DragTextView.TYPE:
                return Arrays.asList(input(), font(), data());
            case DragBarcode.TYPE:
                if (mBarcodeGroup == null) {
                    mBarcodeGroup = new BarcodeGroup(getContext());
                }
                return Arrays.asList(input(), mBarcodeGroup, data());
            case DragQrcode.TYPE:
                return Arrays.asList(input(), qrcode(), data());
            case DragGridLayout.TYPE:
                return Arrays.asList(grid(), font(), input(), data());
            case DragImageView.TYPE:
                if (mImageGroup == null) {
                    mImageGroup = new ImageGroup(getContext());
                }
                return Collections.singletonList(mImageGroup);
            case DragLine.TYPE:
                if (mLineGroup == null) {
                    mLineGroup = new LineGroup(getContext());
                }
                return Collections.singletonList(mLineGroup);
            case DragFigure.TYPE:
                if (mFigureGroup == null) {
                    mFigureGroup = new FigureGroup(getContext());
                }
                return Collections.singletonList(mFigureGroup);
            case DragTime.TYPE:
                if (mDateGroup == null) {
                    mDateGroup = new DateGroup(getContext());
                }
                return Arrays.asList(mDateGroup, font());
            default:
                // Any other type yields an empty list, which makes open close the panel.
                return new ArrayList<>();
        }
    }

    private InputGroup input() {
        // The same instance serves every element type that needs it, so several types share one
        // content group.
        if (mInputGroup == null) {
            mInputGroup = new InputGroup(getContext());
        }
        return mInputGroup;
    }

    private FontGroup font() {
        if (mFontGroup == null) {
            mFontGroup = new FontGroup(getContext());
        }
        return mFontGroup;
    }

    private GridGroup grid() {
        if (mGridGroup == null) {
            mGridGroup = new GridGroup(getContext());
        }
        return mGridGroup;
    }

    private DataGroup data() {
        if (mDataGroup == null) {
            mDataGroup = new DataGroup(getContext());
        }
        return mDataGroup;
    }

    private QrcodeGroup qrcode() {
        if (mQrcodeGroup == null) {
            mQrcodeGroup = new QrcodeGroup(getContext());
        }
        return mQrcodeGroup;
    }
}
