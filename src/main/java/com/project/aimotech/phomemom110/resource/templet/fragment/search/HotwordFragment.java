/*
 * Holds the state of the search overlay: the history read from the database, the paged hot words
 * and the keyword suggestions for the current text. onCreateView builds three lists from one
 * adapter type. It then starts the history load and the first hot word page, and replays the last
 * text. Typed text goes through showAssociation, which switches between the suggestion list and
 * the block holding the history and hot words. A tapped keyword is stored, moved to the top of the
 * history through search, and passed to whichever of the two home activities hosts the fragment.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.HotPropertyValue;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.SearchHistoryDo;
import com.project.aimotech.phomemom110.resource.templet.HomeActivity;
import com.project.aimotech.phomemom110.resource.templet.OfflineHomeActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.search.adapter.HotwordAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The search overlay of the template homes before a search: the search history and the hot
 * words, or the server's suggestions while a keyword is typed. A tapped keyword is searched by the
 * host.
 */
public class HotwordFragment extends Fragment {

    /**
     * The most entries search keeps in memory; older entries are trimmed from the end.
     */
    private static final int HISTORY_SIZE = 20;
    private static final int HOTWORD_PAGE_SIZE = 10;

    /**
     * Block holding the history and the hot words; it is shown whenever the suggestion list is
     * not.
     */
    private View mLlKeyword;
    private View mLlHistory;
    private RecyclerView mRvAssociation;
    private HotwordAdapter mAdapterHistory;
    private HotwordAdapter mAdapterHotword;
    private HotwordAdapter mAdapterAssociation;
    private ResourceApi mResourceApi;
    private List<SearchHistoryDo> mHistory = new ArrayList<>();
    /**
     * The last page requested; loadHotword increments it before each request.
     */
    private int mPageNumHotword;
    /**
     * Starts true so the first load asks for page 1 without a reset.
     */
    private boolean mHasNextPage = true;
    /**
     * The text of the search box as last passed to showAssociation.
     */
    private String mText = "";

    public HotwordFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.templet_search_layout_hotword, container, false);
        mResourceApi = new ResourceApi();
        mLlKeyword = view.findViewById(R.id.ll_keyword);
        mLlHistory = view.findViewById(R.id.ll_history);
        mRvAssociation = view.findViewById(R.id.rv_association);

        mAdapterHistory = new KeywordAdapter();
        ((RecyclerView) view.findViewById(R.id.rv_history)).setAdapter(mAdapterHistory);
        mAdapterHotword = new KeywordAdapter();
        ((RecyclerView) view.findViewById(R.id.rv_hotword)).setAdapter(mAdapterHotword);
        mAdapterAssociation = new KeywordAdapter();
        mRvAssociation.setAdapter(mAdapterAssociation);

        view.findViewById(R.id.iv_clear_history).setOnClickListener(v -> clearHistory());
        view.findViewById(R.id.tv_change).setOnClickListener(v -> loadHotword());

        loadHistory();
        loadHotword();
        // Replays any text that was passed before the view existed.
        showAssociation(mText);
        return view;
    }

    /**
     * Puts a searched keyword at the top of the history; the host has already stored it.
     */
    public void search(SearchHistoryDo searchHistoryDo) {
        // Walks backwards so that a removal does not skip the next entry, and every earlier entry
        // with the same value is removed. Example: history [b, a, c] plus a new a becomes [a, b,
        // c].
        for (int i = mHistory.size() - 1; i >= 0; i--) {
            if (mHistory.get(i).value.equals(searchHistoryDo.value)) {
                mHistory.remove(i);
            }
        }
        mHistory.add(0, searchHistoryDo);
        // Trimming from the end drops the oldest entries beyond 20.
        while (mHistory.size() > HISTORY_SIZE) {
            mHistory.remove(mHistory.size() - 1);
        }
        showHistory();
    }

    /**
     * Empty text shows the history and hot words; other text asks the server for keywords that
     * contain it.
     */
    public void showAssociation(String text) {
        // Stored before the view check, so text passed before onCreateView is shown once the view
        // exists.
        mText = text == null ? "" : text;
        if (getView() == null) {
            return;
        }
        if (TextUtils.isEmpty(mText)) {
            mRvAssociation.setVisibility(View.GONE);
            mLlKeyword.setVisibility(View.VISIBLE);
            return;
        }
        // The text this request was sent for, compared against mText when the answer arrives.
        String asked = mText;
        mResourceApi.matchSearchKeyWord(asked, new ApiCallback<Map<String, String[]>>() {
            @Override
            public void onSuccess(Map<String, String[]> data) {
                // Only the answer for the text still in the box is shown.
                if (getView() == null || !asked.equals(mText)) {
                    return;
                }
                // Collects the values from every map entry, dropping duplicates and keeping the
                // order in which they are first seen.
                Set<String> words = new LinkedHashSet<>();
                if (data != null) {
                    for (String[] values : data.values()) {
                        if (values != null) {
                            for (String value : values) {
                                words.add(value);
                            }
                        }
                    }
                }
                mAdapterAssociation.setWords(new ArrayList<>(words));
                // With no suggestions, the overlay falls back to the history and hot words.
                mRvAssociation.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
                mLlKeyword.setVisibility(words.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int code) {
                // A failed request also falls back to the history and hot words, but only if its
                // text is still current.
                if (getView() != null && asked.equals(mText)) {
                    mRvAssociation.setVisibility(View.GONE);
                    mLlKeyword.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onException(Throwable e) {
                if (getView() != null && asked.equals(mText)) {
                    mRvAssociation.setVisibility(View.GONE);
                    mLlKeyword.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadHistory() {
        AppDatabase.getInstance(getContext()).searchHistoryDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Replaces the list with what the database holds; on error the current list is
                    // shown unchanged.
                    mHistory = new ArrayList<>(list);
                    showHistory();
                }, e -> showHistory());
    }

    private void showHistory() {
        // Results can arrive after the view is gone, and nothing is drawn in that case.
        if (getView() == null) {
            return;
        }
        List<String> words = new ArrayList<>();
        for (SearchHistoryDo history : mHistory) {
            words.add(history.value);
        }
        mAdapterHistory.setWords(words);
        // The history block is hidden when it has no entries.
        mLlHistory.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void clearHistory() {
        // The copy is taken first because mHistory is cleared below while the background deletes
        // may still be running.
        List<SearchHistoryDo> list = new ArrayList<>(mHistory);
        Context context = requireContext().getApplicationContext();
        // The deletes run on the io scheduler and nothing waits for them; the screen is cleared at
        // once.
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            for (SearchHistoryDo history : list) {
                AppDatabase.getInstance(context).searchHistoryDao().delete(history);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        mHistory.clear();
        showHistory();
    }

    /**
     * Hot words come 10 a page; after the last page the next load starts again at page 1.
     */
    private void loadHotword() {
        // After the last page the counter drops to 0, so the increment below asks for page 1
        // again. Example: if page 3 reports no next page, the next load requests page 1.
        if (!mHasNextPage) {
            mPageNumHotword = 0;
        }
        mResourceApi.getHotwordList(HOTWORD_PAGE_SIZE, ++mPageNumHotword, new ApiCallback<ResultPagerDto<List<HotPropertyValue>>>() {
            @Override
            public void onSuccess(ResultPagerDto<List<HotPropertyValue>> data) {
                // Updated even when the view is gone, so the next load still knows which page to
                // request.
                mHasNextPage = data.hasNextPage();
                if (getView() != null) {
                    mAdapterHotword.update(data.getData());
                }
            }

            @Override
            public void onFailed(int code) {
                // Undoes the increment so the next tap retries the same page.
                mPageNumHotword--;
            }

            @Override
            public void onException(Throwable e) {
                mPageNumHotword--;
            }
        });
    }

    private void onKeyword(String keyword) {
        // The keyword is stored in the database on the io scheduler and, through search, placed at
        // the top of the in-memory history.
        SearchHistoryDo searchHistoryDo = new SearchHistoryDo(keyword);
        Context context = requireContext().getApplicationContext();
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> AppDatabase
                .getInstance(context)
                .searchHistoryDao()
                .insert(searchHistoryDo))
                .subscribeOn(Schedulers.io()).subscribe();
        search(searchHistoryDo);
        FragmentActivity activity = getActivity();
        // Only the two home activities handle the search; any other host gets only the history
        // update.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).showResult(keyword);
        } else if (activity instanceof OfflineHomeActivity) {
            ((OfflineHomeActivity) activity).showResult(keyword);
        }
    }

    private class KeywordAdapter extends HotwordAdapter {
        KeywordAdapter() {
            // Uses the fragment's context, so these adapters are built only while the fragment is
            // attached, as happens in onCreateView.
            super(getContext());
        }

        @Override
        public void click(String keyword) {
            onKeyword(keyword);
        }
    }
}
