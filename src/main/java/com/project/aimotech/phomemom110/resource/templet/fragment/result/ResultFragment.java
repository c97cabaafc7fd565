/*
 * Shows template search results for a keyword, first from the local template table and then page
 * by page from the server when nothing matches locally, with a side drawer of property filters
 * that reruns the search. search() only records the keyword and flags a refresh; loadResult() acts
 * on that flag when the view is built or a hot word is tapped. Tapping a cloud result downloads
 * its thumbnail and template file, reports the download, stores a local row and opens the editor,
 * while a local result opens the editor at once. When there are no results, a panel of paged hot
 * words offers other keywords and a way into the filters.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.HotPropertyValue;
import com.project.aimotech.basiclib.http.api.resource.dto.PropertyFilterGroup;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.templet.HomeActivity;
import com.project.aimotech.phomemom110.resource.templet.OfflineHomeActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.search.adapter.HotwordAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResultFragment extends Fragment {

    private RecyclerView mRvResult;
    private RecyclerView mRvFilter;
    private DrawerLayout mDlFilter;
    private ImageButton mBtnFilter;
    private LinearLayout mLlFilterEmpty;
    private ImageView mIvRefresh;
    private View mViewFind;
    private RecyclerView mRvHotword;
    private HotwordAdapter mAdapterHotword;
    private ResourceApi mResourceApi;
    private FilterAdapter mAdapterFilter;
    /**
     * Last keyword given to search(); the server search sends it as is, and the local query wraps
     * it in % wildcards.
     */
    private String mKeyword;
    /**
     * Set by search() when the keyword changes, then read and cleared by loadResult().
     */
    private boolean mNeedRefresh;
    /**
     * True once local or server results exist for mKeyword. Filter confirm sends the keyword only
     * when this is true; otherwise it searches with an empty keyword and just the selected
     * filters.
     */
    private boolean mIsValid;
    private int mCurrentPage;
    /**
     * Last server result page requested. It is incremented before each request, so after a reset
     * to 0 the first request asks for page 1, and it is decremented on failure so the same page is
     * asked for again.
     */
    private int mCurrentPageNum;
    /**
     * Last hot word page requested, advanced and rolled back the same way as mCurrentPageNum.
     */
    private int mPageNumHotword;
    private ResourceApi mApiResource;
    /**
     * Whether the hot word list has more pages; once false, the next hot word load starts again
     * from page 1.
     */
    private boolean mHasNextPage = true;
    private LoadingDialog mDialogLoading;
    /**
     * Spinner for the refresh icon, rebuilt by every initRefresh() and cancelled when a hot word
     * request ends.
     */
    private Animation refreshAnimation;
    private LinearLayout mLlNull;
    /**
     * Kept across view recreation, since initResult() reuses it whenever it is non-null.
     */
    ResultAdapter mAdapterResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initResult and initFilter use the views it binds;
        // initResult may already show the empty panel through loadResult.
        View view = inflater.inflate(R.layout.templet_search_layout_result, container,false);
        mResourceApi = new ResourceApi();
        initView(view);
        initResult();
        initFilter();
        return view;
    }

    private void initView(View view) {
        mRvResult = view.findViewById(R.id.rv_result);

        mRvFilter = view.findViewById(R.id.rv_filter);
        mDlFilter = view.findViewById(R.id.dl_filter);
        mBtnFilter = view.findViewById(R.id.btn_filter);
        mLlFilterEmpty = view.findViewById(R.id.ll_filter_empty);
        mBtnFilter.setOnClickListener(v -> mDlFilter.openDrawer(Gravity.END));

        mLlNull = view.findViewById(R.id.ll_null);
        mIvRefresh = view.findViewById(R.id.iv_refresh);
        mViewFind = view.findViewById(R.id.btn_find);
        mRvHotword = view.findViewById(R.id.rv_hotword);

        // Reset and confirm both go through mAdapterFilter, which is assigned only after the
        // filter list has loaded.
        view.findViewById(R.id.btn_reset).setOnClickListener(v -> mAdapterFilter.reset());
        // Confirm closes the drawer and runs one filtered search that replaces the whole result
        // list.
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String keyword;
            if (mIsValid) {
                keyword = mKeyword;
            } else {
                keyword = "";
            }
            mDlFilter.closeDrawer(Gravity.END);
            // Asks for page 0 with up to 100 items in a single request, with no paging.
            mApiResource.search(keyword, mAdapterFilter.getSelected(),
                    0, 100, new ApiCallback<ResultPagerDto<List<Templet>>>() {
                @Override
                public void onSuccess(ResultPagerDto<List<Templet>> data) {
                    // Marks the list as complete so loadMore does not append unfiltered server
                    // pages to the filtered batch.
                    mAdapterResult.setNoMore(true);
                    if (data.getData().size() == 0) {
                        showNull();
                    } else {
                        // Each Templet is converted to a TempletDo, which is the type the result
                        // adapter's update() takes.
                        List<TempletDo> tmp = new ArrayList<>();
                        for (Templet templet :
                                data.getData()) {
                            tmp.add(TempletDo.TempletWithSign2Do(templet));
                        }
                        mAdapterResult.update(tmp);
                        hideNull();
                    }
                }

                @Override
                public void onException(Throwable e) {
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(int code) {
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Only records state; the actual load happens in loadResult(). keyword must be non-null,
     * because equals is called on it. For example, search("cat") twice in a row flags a refresh
     * and resets paging the first time, and the second call clears the flag so the current results
     * stay.
     */
    public void search(String keyword) {
        if (!keyword.equals(mKeyword)) {
            mNeedRefresh = true;
            mCurrentPageNum = 0;
            mKeyword = keyword;
            mCurrentPageNum = 0;
        }else {
            mNeedRefresh = false;
        }
    }

    private void initFilter() {
        // Four columns; filter values take one cell each.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 is a group header spanning the whole row
                if (mAdapterFilter.getItemViewType(position) == 0) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        mRvFilter.setLayoutManager(gridLayoutManager);

        // The filter list is fetched only once per fragment instance; a recreated view reuses the
        // existing adapter.
        if (mAdapterFilter == null) {
            mApiResource = new ResourceApi();
            mApiResource.getFilterList(new ApiCallback<List<PropertyFilterGroup>>() {
                @Override
                public void onSuccess(List<PropertyFilterGroup> data) {
                    // The empty-filter panel shows when the server returns no groups or the
                    // request fails.
                    if (data.size() > 0) {
                        mLlFilterEmpty.setVisibility(View.GONE);
                    }else {
                        mLlFilterEmpty.setVisibility(View.VISIBLE);
                    }
                    mAdapterFilter = new FilterAdapter(getContext(), data);
                    mRvFilter.setAdapter(mAdapterFilter);
                }

                @Override
                public void onException(Throwable e) {
                    mLlFilterEmpty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailed(int code) {
                    mLlFilterEmpty.setVisibility(View.VISIBLE);
                }
            });
        }else {
            if (mAdapterFilter.getItemCount() > 0){
                mLlFilterEmpty.setVisibility(View.GONE);
                mRvFilter.setAdapter(mAdapterFilter);
            }else {
                mLlFilterEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initResult() {
        if (mAdapterResult == null) {
            // Cloud-tagged rows must be downloaded through openTemplet first; other rows already
            // exist locally and open by id.
            mAdapterResult = new ResultAdapter(getContext()) {
                @Override
                public void loadTemplet(TempletDo td) {
                    if (td.tag == TempletDo.TAG_CLOUD) {
                        openTemplet(td);
                    }else {
                        showTemplet(td.id);
                    }
                }

                @Override
                protected void loadMore() {
                    // Paging requests from the adapter fetch the next server page for the current
                    // keyword.
                    loadFromServer();
                }
            };

            mApiResource = new ResourceApi();
            mRvResult.setAdapter(mAdapterResult);
        }else {
            mRvResult.setAdapter(mAdapterResult);
        }

        // Runs on every view creation, so a keyword recorded by search() before the view existed
        // is applied here.
        loadResult();
    }

    private void loadResult() {
        if (mNeedRefresh) {
            // Clears old results and re-enables paging before the new search.
            mAdapterResult.update(null);
            mAdapterResult.setNoMore(false);
            // Matches the keyword anywhere in the stored value: "cat" becomes the pattern "%cat%".
            // The query runs on the io scheduler and its result is handled on the main thread.
            AppDatabase.getInstance(getContext()).templetDao().searchTemplet("%" + mKeyword + "%")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                        // No local match, or a query error, falls back to the server.
                        if (list.size() == 0) {
                            loadFromServer();
                        } else {
                            mIsValid = true;
                            hideNull();
                        }
                        // Runs right after loadFromServer starts its request, before that
                        // asynchronous answer arrives, so server results are appended to an empty
                        // list.
                        mAdapterResult.update(list);
            }, e -> {
                loadFromServer();
            });
            // Cleared as soon as the query is subscribed, not when it finishes, so a second
            // loadResult call meanwhile starts no second query.
            mNeedRefresh = false;
        }else {
            // Without a pending refresh, the empty panel is shown only if the adapter holds
            // nothing.
            if (mAdapterResult.getDataCount() == 0) {
                showNull();
            }
        }
    }

    private void loadFromServer() {
        // Sends no filters and asks for 10 items per page; after search() resets the counter,
        // calls ask for pages 1, 2, 3 and so on.
        mApiResource.search(mKeyword, null, ++mCurrentPageNum, 10, new ApiCallback<ResultPagerDto<List<Templet>>>() {
                @Override
                public void onSuccess(ResultPagerDto<List<Templet>> data) {
                    // The last page turns off further loadMore calls.
                    if (!data.hasNextPage()) {
                        mAdapterResult.setNoMore(true);
                    }
                    mAdapterResult.add(data.getData());
                    // A count of zero after appending means nothing was found on any page so far,
                    // so the keyword is treated as having no results.
                    if (mAdapterResult.getDataCount() == 0) {
                        mIsValid = false;
                        showNull();
                    }else {
                        mIsValid = true;
                        hideNull();
                    }
                }

                @Override
                public void onException(Throwable e) {
                    // Rolls the counter back so the next attempt asks for the same page.
                    mCurrentPageNum--;
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(int code) {
                    mCurrentPageNum--;
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void openTemplet(TempletDo templet) {
        // The dialog stays up until the editor opens or a step fails. A thumbnail, when there is
        // one, is saved first, and if it fails the template itself is not fetched.
        showLoading();
        if (templet.thumbUrl != null) {
            GlideUtil.download(templet.thumbUrl, FileManager.getTempletThumbFile(templet.id), new GlideUtil.DownloadStateChangeListener() {
                @Override
                public void onComplete(String url) {
                    downloadTemplet(templet);
                }

                @Override
                public void onException(Throwable e) {
                    hideLoading();
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            downloadTemplet(templet);
        }
    }


    /**
     * Reports the download of this template id to the server; success and failure are ignored and
     * only exceptions are printed.
     */
    private void saveCloudDownloadTemplate(String templateId){
        mResourceApi.saveDownloadTemplate(templateId, new ApiCallbackWithErrorMessage<Integer>() {
            @Override
            public void onSuccess(@Nullable Integer data) {

            }

            @Override
            public void onFailed(int i, @Nullable String message) {

            }

            @Override
            public void onException(@NonNull Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void downloadTemplet(TempletDo templet) {
        //下载模版
        File templatePath = FileManager.getTemplateFile(templet.id);
        // Saves into the template file's directory under its own file name;
        // setPassIfAlreadyCompleted(false) makes the task download again even if a finished file
        // is already there.
        DownloadTask task = new DownloadTask.Builder(templet.templateUrl, templatePath.getParentFile())
                .setFilename(templatePath.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener2() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Only COMPLETED and ERROR are acted on; other end causes do nothing.
                switch (cause) {
                    case COMPLETED:
                        // Copies id, name, width, height and print direction into a new row marked
                        // as downloaded.
                        TempletDo td = new TempletDo(templet.id, templet.name,
                                null, null, templet.width, templet.height, templet.printDirection, 1, null, null);
                        td.isDownLoaded = true;

                        //保存此模版的下载记录
                        saveCloudDownloadTemplate(String.valueOf(templet.id));

                        // The insert runs on the io scheduler, and showTemplet is called only
                        // after it, so the editor opens once the row exists.
                        Observable.create((ObservableOnSubscribe<String>) emitter -> {
                            AppDatabase.getInstance(getContext()).templetDao().insert(td);
                            showTemplet(templet.id);
                        }).subscribeOn(Schedulers.io()).subscribe();
                        break;
                    case ERROR:
                        hideLoading();
                        Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void showTemplet(long templet) {
        // Posts to the UI thread, since it is also called from the database thread after an
        // insert.
        getActivity().runOnUiThread(() -> {
            hideLoading();
            Intent intent = new Intent(getContext(), EditorActivity.class);
            // Passes the template id, a long, under the "TEMPLET_PATH" extra.
            intent.putExtra("TEMPLET_PATH", templet);
            startActivity(intent);
        });
    }

    private void showLoading() {
        // Created on first use and reused afterwards.
        if (mDialogLoading == null) {
            mDialogLoading = new LoadingDialog(getContext());
        }
        mDialogLoading.setMessage(R.string.downloading);
        mDialogLoading.show();
    }

    private void hideLoading() {
        if (mDialogLoading != null) {
            mDialogLoading.dismiss();
        }
    }

    /**
     * Hides the list and filter button, shows the empty panel and fills it with hot words. A new
     * hot word adapter is built on each call.
     */
    final void showNull() {
        mRvResult.setVisibility(View.GONE);
        mLlNull.setVisibility(View.VISIBLE);
        mBtnFilter.setVisibility(View.GONE);

        // After the last hot word page, the panel starts again from the first page.
        if (!mHasNextPage) {
            mPageNumHotword = 0;
        }

        mIvRefresh.setOnClickListener(v -> {
            loadHotword();
            mIvRefresh.startAnimation(refreshAnimation);
        });

        mViewFind.setOnClickListener(v -> mDlFilter.openDrawer(Gravity.END));

        mAdapterHotword = new HotwordAdapter(getContext()) {
            @Override
            public void click(String keyword) {
                // An empty token picks the offline home activity and any other token picks the
                // online one, so the host must be of the matching type.
                if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
                    ((OfflineHomeActivity) getActivity()).showResult(keyword);
                } else {
                    ((HomeActivity) getActivity()).showResult(keyword);
                }
                // Applies a pending refresh if mNeedRefresh is set by now; otherwise it only
                // rechecks whether the list is empty.
                loadResult();
            }
        };
        mRvHotword.setAdapter(mAdapterHotword);

        loadHotword();
    }

    final void hideNull() {
        // The list and filter button are restored only if showNull hid them.
        if (mRvResult.getVisibility() == View.GONE) {
            mRvResult.setVisibility(View.VISIBLE);
            mBtnFilter.setVisibility(View.VISIBLE);
        }
        mLlNull.setVisibility(View.GONE);
    }

    private void loadHotword() {
        // Rebuilds the spinner before the request, because every callback cancels it.
        initRefresh();
        // Wraps paging: for example, once the last page has loaded, the counter goes back to 0 and
        // the request asks for page 1 again.
        if (!mHasNextPage) {
            mPageNumHotword = 0;
        }
        mApiResource.getHotwordList(10, ++mPageNumHotword, new ApiCallback<ResultPagerDto<List<HotPropertyValue>>>() {
            @Override
            public void onSuccess(ResultPagerDto<List<HotPropertyValue>> data) {
                // Stored for the next wrap check in loadHotword and showNull.
                mHasNextPage = data.hasNextPage();
                mAdapterHotword.update(data.getData());
                // Scrolls back to the top so the new page is shown from its start.
                mRvHotword.smoothScrollToPosition(0);
                refreshAnimation.cancel();
            }

            @Override
            public void onFailed(int code) {
                // Rolls back the page so a retry asks for the same one.
                mPageNumHotword--;
                refreshAnimation.cancel();
            }

            @Override
            public void onException(Throwable e) {
                mPageNumHotword--;
                refreshAnimation.cancel();
            }
        });
    }

    private void initRefresh() {
        // Spins around the icon's center, one turn every 2000 ms, repeating until a hot word
        // callback cancels it, with a 10 ms start delay.
        refreshAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f); //设置旋转动画
        LinearInterpolator interpolator = new LinearInterpolator();
        refreshAnimation.setInterpolator(interpolator);
        refreshAnimation.setDuration(2000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setFillAfter(true);
        refreshAnimation.setStartOffset(10);

        // Rebinds the refresh click, so each tap loads the next hot word page and starts the
        // spinner.
        mIvRefresh.setOnClickListener(v -> {
            loadHotword();
            mIvRefresh.startAnimation(refreshAnimation);
        });
    }
}
