/*
 * Drives the symbol grid with two node providers: full-width group rows, which receive the
 * tab-click listener, and symbol cells.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.symbol;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.SymbolInfo;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The symbol grid: group rows (type 0, spanning the whole row) with their symbols (type 1).
 */
public class SymbolAdapter extends BaseNodeAdapter {

    public SymbolAdapter(SymbolRootNodeProvider.TopTabClickListener listener) {
        super(null);
        addFullSpanNodeProvider(new SymbolRootNodeProvider(listener));
        addNodeProvider(new SymbolNodeProvider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        // SymbolInfo nodes are type 0 and all other nodes type 1; the adapter picks the provider
        // registered for that type.
        return data.get(position) instanceof SymbolInfo ? 0 : 1;
    }
}
