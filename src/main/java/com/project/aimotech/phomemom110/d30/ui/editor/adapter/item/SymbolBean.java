/*
 * Leaf node for the node-based adapter that holds a symbol string and its name; note that the
 * constructor takes the name first and the symbol second.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.item;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.io.Serializable;
import java.util.List;

public class SymbolBean extends BaseNode implements Serializable {


    /**
     * symbol
     **/
    private String symbol;

    /**
     * symbolName
     **/
    private String symbolName;

    public SymbolBean(String symbolName, String symbol) {
        this.symbol = symbol;
        this.symbolName = symbolName;
    }

    public String getSymbol() {
        return symbol;
    }


    public String getSymbolName() {
        return symbolName;
    }


    /**
     * A null child list makes this node a leaf in the node tree.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
