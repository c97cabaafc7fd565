/*
 * Draws the top row of the symbol tree (view type 0) as up to three tab labels and stores which
 * one is emphasized as the SymbolInfo's selected tab index. The recent-use row shows only its bold
 * title and hides the other two labels. For other rows, binding resets all three labels to 14 sp
 * normal weight and then bolds the label at the stored index at 16 sp. A click tells the
 * TopTabClickListener the label's text, unbolds the old label, records the new index from that
 * text and bolds the new one. Only the first label's text is set here, from the row title.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.symbol;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.SymbolInfo;

import org.jetbrains.annotations.NotNull;

/**
 * @Description :  顶级模块
 */
public class SymbolRootNodeProvider extends BaseNodeProvider {

    /**
     * Receives tab text on clicks; when it is null, clicks change nothing, not even the highlight.
     */
    private TopTabClickListener listener;


    public SymbolRootNodeProvider(TopTabClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.d30_item_flow_multi_text;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode item) {
        TextView textView = helper.getView(R.id.titleView);
        TextView textView2 = helper.getView(R.id.title2View);
        TextView textView3 = helper.getView(R.id.title3View);
        if (item instanceof SymbolInfo) {
            SymbolInfo symbolInfo = (SymbolInfo) item;
            // The recent-use row is recognised by comparing its title with the localized string
            // resource, so the title must match it exactly.
            if (symbolInfo.getTitle().equals(getContext().getString(R.string.d30_recent_use))) {
                // The hidden labels are gone rather than invisible, so they take up no space
                // beside the title.
                helper.setGone(R.id.title2View, true);
                helper.setGone(R.id.title3View, true);
                textView.getPaint().setFakeBoldText(true);
                textView.setTextSize(16);
            } else {
                // All three labels are reset first because holders are reused, and a label bolded
                // for another row would otherwise stay bold.
                helper.setGone(R.id.title2View, false);
                helper.setGone(R.id.title3View, false);
                textView.getPaint().setFakeBoldText(false);
                textView.setTextSize(14);
                textView2.getPaint().setFakeBoldText(false);
                textView2.setTextSize(14);
                textView3.getPaint().setFakeBoldText(false);
                textView3.setTextSize(14);
                // Index 0, 1 and 2 map to the first, second and third label; any other value
                // leaves all three at normal weight.
                int selectedTab = symbolInfo.getSelectedTab();
                if (selectedTab == 0) {
                    textView.getPaint().setFakeBoldText(true);
                    textView.setTextSize(16);
                } else if (selectedTab == 1) {
                    textView2.getPaint().setFakeBoldText(true);
                    textView2.setTextSize(16);
                } else if (selectedTab == 2) {
                    textView3.getPaint().setFakeBoldText(true);
                    textView3.setTextSize(16);
                }
            }
            textView.setText(symbolInfo.getTitle());
            // Registers the three ids with the adapter's child-click mechanism; onChildClick only
            // forwards to the base class, and the per-view listeners below do the tab handling.
            addChildClickViewIds(R.id.titleView, R.id.title2View, R.id.title3View);

            // Each bind replaces these listeners and captures the current holder and node, so a
            // click acts on the node that the holder now shows.
            textView.setOnClickListener(v -> handleViewClick(helper, v, item));
            textView2.setOnClickListener(v -> handleViewClick(helper, v, item));
            textView3.setOnClickListener(v -> handleViewClick(helper, v, item));
        }
    }


    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        super.onChildClick(helper, view, data, position);
    }

    /**
     * Works from the clicked label's text: recent-use text is ignored, otherwise the listener is
     * told first and then the highlight moves by comparing the text with three string resources.
     * For example, clicking the label reading the punctuation-money string while the index is 0
     * unbolds the first label, stores 1 and bolds the second. Text that matches none of the three
     * unbolds the old label but selects no new one and leaves the index unchanged.
     */
    private void handleViewClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data) {
        if (listener != null) {
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString();
                if (!text.equals(getContext().getString(R.string.d30_recent_use))) {
                    TextView textView = helper.getView(R.id.titleView);
                    TextView textView2 = helper.getView(R.id.title2View);
                    TextView textView3 = helper.getView(R.id.title3View);
                    // Called before the highlight changes, and even when the node is not a
                    // SymbolInfo.
                    listener.onTabClick(text);
                    if (data instanceof SymbolInfo) {
                        SymbolInfo symbolInfo = (SymbolInfo) data;
                        int selectedTab = symbolInfo.getSelectedTab();
                        // Only the previously stored label is reset, not all three, which relies
                        // on binding having left just that one bold.
                        if (selectedTab == 0) {
                            textView.getPaint().setFakeBoldText(false);
                            textView.setTextSize(14);
                        } else if (selectedTab == 1) {
                            textView2.getPaint().setFakeBoldText(false);
                            textView2.setTextSize(14);
                        } else if (selectedTab == 2) {
                            textView3.getPaint().setFakeBoldText(false);
                            textView3.setTextSize(14);
                        }
                        if (text.equals(getContext().getString(R.string.d30_unit_math_symbol))) {
                            symbolInfo.setSelectedTab(0);
                            textView.getPaint().setFakeBoldText(true);
                            textView.setTextSize(16);
                        } else if (text.equals(getContext().getString(R.string.d30_punctuation_money_symbol))) {
                            symbolInfo.setSelectedTab(1);
                            textView2.getPaint().setFakeBoldText(true);
                            textView2.setTextSize(16);
                        } else if (text.equals(getContext().getString(R.string.d30_other_symbol))) {
                            symbolInfo.setSelectedTab(2);
                            textView3.getPaint().setFakeBoldText(true);
                            textView3.setTextSize(16);
                        }
                    }
                }
            }
        }
    }


    /**
     * Callback for tab clicks; it receives the clicked label's visible text rather than an index.
     */
    public interface TopTabClickListener {

        void onTabClick(String text);
    }
}
