/*
 * Node provider for the leaf level of the symbol tree: rows of view type 1 that show a
 * SymbolBean's symbol text. It pairs with the root provider, which uses view type 0.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.symbol;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.SymbolBean;

import org.jetbrains.annotations.NotNull;

/**
 * @Description :  符号模块二级
 */
public class SymbolNodeProvider extends BaseNodeProvider {


    @Override
    public int getItemViewType() {
        // Must differ from the root provider's type 0 so the adapter can route each node to the
        // right provider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.d30_item_symbol_text;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, BaseNode item) {
        // Nodes of any other type are left unbound, and only the symbol is shown, not its name.
        if (item instanceof SymbolBean) {
            SymbolBean text = (SymbolBean) item;
            helper.setText(R.id.topTxtView, text.getSymbol());
        }
    }


}
