package com.project.aimotech.phomemom110.d30.ui.editor.adapter.item;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A group row of the symbol grid: its title, the tab it shows (0 unit/math, 1 punctuation/money,
 * 2 other) and its symbols as children.
 */
public class SymbolInfo extends BaseExpandNode {

    private List<BaseNode> childNode;
    private String title;
    private int selectedTab;

    public SymbolInfo(List<BaseNode> childNode, String title) {
        this.childNode = childNode;
        this.title = title;
        setExpanded(true);
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    public void setChildNode(List<BaseNode> childNode) {
        this.childNode = childNode;
    }

    public String getTitle() {
        return title;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
}
