/*
 * Builds the grid symbol picker and keeps a persisted list of recently used symbols. On creation
 * it reads the saved recent symbols from shared preferences and three symbol categories from
 * string-array resources on an io thread, then hands the resulting root nodes to the adapter on
 * the main thread. Tapping a symbol stores it in a ten-entry access-ordered cache, inserts or
 * refreshes a recent-use root node at index 0, saves the cache as JSON and passes the symbol to
 * the label content view. The tab listener swaps the category node's children among unitList,
 * moneyList and otherList. rootList is shared by the loader, the click handler and the tab
 * listener, and the category node sits at index 1 when a recent node exists, otherwise at index 0.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.SymbolBean;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.SymbolInfo;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.symbol.SymbolAdapter;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.symbol.SymbolRootNodeProvider;
import com.project.aimotech.phomemom110.d30.ui.editor.function.FuncAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc ：符号Action
 */
public class SymbolAction extends BaseAction {

    // 取消按钮
    private ImageButton closeView;

    // 始终占位视图
    private View symbolView;

    // 符号适配器
    private SymbolAdapter symbolAdapter;

    // 最近使用符号数据
    private LRUCache<String, SymbolBean> recentSymbolData = new LRUCache<>(10);

    // 根列表
    private List<BaseNode> rootList = new ArrayList<>();

    // 单位和数字子列表
    private List<BaseNode> unitList;

    // 标点符号和货币子列表
    private List<BaseNode> moneyList;


    /**
     * Children for the third category tab. getSymbolList fills it together with unitList and
     * moneyList, and the tab listener swaps it into the category node.
     */
    private List<BaseNode> otherList;

    /**
     * Holds the background load subscription started by getAllSymbolData.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The layout must be inflated before initView looks up its views. The data load is
     * asynchronous, so listeners are usually registered before rootList is filled.
     */
    public void create(Context context) {
        create(context, R.layout.d30_editor_expand_symbol);
        initView();
        initData();
        initListener();
    }

    private void initView() {
         RecyclerView symbolRecyclerView = view.findViewById(R.id.symbolRecyclerView);
         closeView = view.findViewById(R.id.closeView);

        // 初始化GridRecyclerView
        symbolRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));

        // tabClickListener is a field initializer, so it is already assigned when create runs.
        symbolAdapter = new SymbolAdapter(tabClickListener);
        symbolRecyclerView.setAdapter(symbolAdapter);
        symbolRecyclerView.scheduleLayoutAnimation();

        // 始终占位视图
        symbolView = view.findViewById(R.id.symbolContainer);
    }


    private void initData() {
        getAllSymbolData();
    }


    private void initListener() {

        // item点击事件
        if (symbolAdapter != null) {
            symbolAdapter.setOnItemClickListener((adapter, view, position) -> {
                BaseNode rootNode = (BaseNode) symbolAdapter.getData().get(position);
                // Only leaf SymbolBean items act on a tap. Taps on SymbolInfo header nodes fall
                // through and do nothing.
                if (rootNode instanceof SymbolBean) {
                    // In the access-ordered cache a new name is appended and an existing name
                    // moves to the end. Adding an eleventh distinct name evicts the least recently
                    // used one.
                    recentSymbolData.put(((SymbolBean) rootNode).getSymbolName(), (SymbolBean) rootNode);
                    List<BaseNode> recentSymbolList = hashMapToList(recentSymbolData);
                    // Size 1 means only the category node exists, so a recent-use node is inserted
                    // in front of it. If the load has not finished and rootList is empty, neither
                    // branch runs, but the symbol is still cached, saved and applied.
                    if (rootList.size() == 1) {
                        SymbolInfo newSymbolInfo = new SymbolInfo(recentSymbolList, context.getString(R.string.d30_recent_use));
                        rootList.add(0, newSymbolInfo);
                    } else if (rootList.size() >= 2) {
                        BaseNode mRootNode = rootList.get(0);
                        if (mRootNode instanceof SymbolInfo) {
                            ((SymbolInfo) mRootNode).setChildNode(recentSymbolList);
                            adapter.notifyItemChanged(0);
                        }
                    }
                    // Re-binds the whole root list so that a newly inserted recent node is shown.
                    symbolAdapter.setList(rootList);
                    // Saving on every tap keeps the stored history current even if the panel is
                    // never closed with the button.
                    saveRecentSymbolToSp();

                    // 更新符号
                    LabelContentView labelContentView = geLabelContentView();
                    if (labelContentView != null) {
                        labelContentView.updateSymbol(((SymbolBean) rootNode).getSymbol());
                    }
                }
            });
        }

        // 关闭按钮点击事件
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                // Saves the history, then switches the expandable area back to the editor function
                // view.
                saveRecentSymbolToSp();
                AutoHeightLayout autoHeightLayout = getAutoHeightLayout();
                if (autoHeightLayout != null) {
                    autoHeightLayout.addFuncView(FuncAction.FUN_TYPE_EDITOR);
                }
            });
        }

        // 隔离父视图
        if (symbolView != null) {
            // Registering a listener makes the container clickable, so taps on its empty space are
            // consumed here and do not reach the views underneath.
            symbolView.setOnClickListener(v -> {
            });
        }
    }


    /**
     * 监听顶部tab按钮点击事件
     * */
    private SymbolRootNodeProvider.TopTabClickListener tabClickListener = (tabName) -> {
        // The category node is at index 1 when a recent node precedes it, otherwise at index 0.
        // rootList is filled only after getSymbolList has built the three lists, so they are
        // non-null whenever a node is found here.
        BaseNode rootNode = null;
        if (rootList.size() >= 2) {
            rootNode = rootList.get(1);
        } else if (rootList.size() == 1) {
            rootNode = rootList.get(0);
        }
        if (rootNode != null && rootNode instanceof SymbolInfo) {
            // Tab names are compared with localized string resources. A name that matches none of
            // them changes nothing.
            if (tabName.equals(context.getString(R.string.d30_unit_math_symbol))) {
                ((SymbolInfo) rootNode).setChildNode(unitList);
                symbolAdapter.setList(rootList);
            } else if (tabName.equals(context.getString(R.string.d30_punctuation_money_symbol))) {
                ((SymbolInfo) rootNode).setChildNode(moneyList);
                symbolAdapter.setList(rootList);
            } else if (tabName.equals(context.getString(R.string.d30_other_symbol))) {
                ((SymbolInfo) rootNode).setChildNode(otherList);
                symbolAdapter.setList(rootList);
            }
        }
    };


    /**
     * 获取符号数据
     *
     * */
    private void getAllSymbolData() {
        // just(1) only triggers the chain. The map step reads preferences and resources on the io
        // thread, and the result replaces rootList on the main thread.
        Disposable disposable = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map(integer -> {
                    List<BaseNode> newRootList = new ArrayList<>();
                    List<BaseNode> recentSymbolList = getSpSymbolData();
                    // A recent node is added only when history exists, which is what puts the
                    // category node at index 0 or 1.
                    if (recentSymbolList.size() > 0) {
                        SymbolInfo recentSymbolInfo = new SymbolInfo(recentSymbolList, context.getString(R.string.d30_recent_use));
                        newRootList.add(recentSymbolInfo);
                    }
                    return getSymbolList(newRootList);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newRootList -> {
                    if (symbolAdapter != null) {
                        rootList = newRootList;
                        symbolAdapter.setList(rootList);
                    }
                });
        disposables.add(disposable);
    }


    /**
     * 获取保存进sp的最近使用符号
     *
     * */
    private List<BaseNode> getSpSymbolData() {
        List<BaseNode> symbolList = new ArrayList<>();
        // The file name and key must match the ones used in saveRecentSymbolToSp.
        SharedPreferences symbolPreferences = context.getSharedPreferences("SP_SYMBOL", Context.MODE_PRIVATE);
        String symbolJsonStr = symbolPreferences.getString("KEY_SYMBOL_RECORD", "");
        // An empty string means nothing has been saved yet, so an empty list is returned.
        if (!symbolJsonStr.isEmpty()) {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            TypeToken<Map<String, SymbolBean>> typeToken = new TypeToken<Map<String, SymbolBean>>() {};
            try {
                Map<String, SymbolBean> symbolInputHistory = gson.fromJson(symbolJsonStr, typeToken.getType());
                // Each parsed entry is put into the cache, so at most the ten most recently
                // inserted entries survive.
                for (Map.Entry<String, SymbolBean> entry : symbolInputHistory.entrySet()) {
                    recentSymbolData.put(entry.getKey(), entry.getValue());
                }
                return hashMapToList(recentSymbolData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return symbolList;
    }


    /**
     * Cache转List，并使之顺序与访问顺序相反
     * */
    private List<BaseNode> hashMapToList(LRUCache<String, SymbolBean> map) {
        List<BaseNode> list = new ArrayList<>();
        for (Map.Entry<String, SymbolBean> entry : map.entrySet()) {
            list.add(entry.getValue());
        }
        // The cache iterates from least to most recently used, so reversing puts the newest first.
        // For example, taps A, B, C iterate as A, B, C and give C, B, A. Tapping A again iterates
        // as B, C, A and gives A, C, B.
        Collections.reverse(list);
        return list;
    }



    /**
     * 将最近使用数据保存进sp
     *
     * */
    private void saveRecentSymbolToSp() {
        SharedPreferences symbolPreferences = context.getSharedPreferences("SP_SYMBOL", Context.MODE_PRIVATE);
        SharedPreferences.Editor symbolPreferencesEditor = symbolPreferences.edit();
        Gson gson = new Gson();
        // Serializes the whole cache, key to bean, in its iteration order.
        String json = gson.toJson(recentSymbolData);
        symbolPreferencesEditor.putString("KEY_SYMBOL_RECORD", json);
        // apply writes in the background without blocking the caller.
        symbolPreferencesEditor.apply();
    }


    /**
     * 获取所有分类符号数据
     *
     * */
    private List<BaseNode> getSymbolList(List<BaseNode> newRootList) {
        // The lists are recreated on each load, so the tab listener always swaps in the newest
        // instances.
        unitList = new ArrayList<>();
        moneyList = new ArrayList<>();
        otherList = new ArrayList<>();

        String[] unitMathSymbol = context.getResources().getStringArray(R.array.d30_symbol_unit_math_list);
        String[] moneyMathSymbol = context.getResources().getStringArray(R.array.d30_symbol_punctuation_money_list);
        String[] otherSymbol = context.getResources().getStringArray(R.array.d30_symbol_other_list);

        for (String symbol : unitMathSymbol) {
            // Each resource entry is split on colons, and only the first two parts are used. For
            // example, "a:b:c" yields a and b. An entry with fewer than two parts is skipped, and
            // trailing empty parts are dropped by split, so "name:" is skipped too.
            String[] symbolKeyValue = symbol.split(":");
            if (symbolKeyValue.length >= 2) {
                SymbolBean symbolBean = new SymbolBean(symbolKeyValue[0], symbolKeyValue[1]);
                unitList.add(symbolBean);
            }
        }

        for (String symbol : moneyMathSymbol) {
            String[] symbolKeyValue = symbol.split(":");
            if (symbolKeyValue.length >= 2) {
                SymbolBean symbolBean = new SymbolBean(symbolKeyValue[0], symbolKeyValue[1]);
                moneyList.add(symbolBean);
            }
        }

        for (String symbol : otherSymbol) {
            String[] symbolKeyValue = symbol.split(":");
            if (symbolKeyValue.length >= 2) {
                SymbolBean symbolBean = new SymbolBean(symbolKeyValue[0], symbolKeyValue[1]);
                otherList.add(symbolBean);
            }
        }

        // A single category node starts out showing the first tab's list, with tab 0 selected and
        // the node expanded.
        SymbolInfo symbolInfo = new SymbolInfo(unitList, context.getString(R.string.d30_unit_math_symbol));
        symbolInfo.setSelectedTab(0);
        symbolInfo.setExpanded(true);
        newRootList.add(symbolInfo);
        return newRootList;
    }


    /**
     *  自定义缓存数据的类
     */
    private static class LRUCache<K, V> extends LinkedHashMap<K, V> {

        private int cacheSize;

        /**
         * The third constructor argument turns on access order, so both get and put move an entry
         * to the end. The 10 passed to super is only the initial capacity.
         */
        LRUCache(int cacheSize) {
            super(10, 0.75f, true);
            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after each insertion. Returning true once size exceeds
            // cacheSize drops the least recently used entry, which keeps the cache at cacheSize
            // entries.
            return size() > cacheSize;
        }
    }



}
