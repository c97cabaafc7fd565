/*
 * Shows one server-backed history list, either print history or saved templates depending on the
 * type argument. The list supports pull-to-refresh, page-by-page loading and a selection mode for
 * deleting items in a batch after confirmation. A refresh resets mCurrentPage to 1, and each
 * non-empty page advances it. The selection flag mHasShowCheck is mirrored into the host's toolbar
 * label through updateRightButton, so the host must be a HistoryActivity. Tapping an item outside
 * selection mode downloads its template file, parses it as a LabelModel on an IO thread, and opens
 * the editor on the main thread.
 */
package com.project.aimotech.phomemom110.d30.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.history.adapter.HistoryAdapter;
import com.project.aimotech.phomemom110.d30.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class HistoryFragment extends Fragment implements BaseHistoryFragment {

    /**
     * Any type other than TYPE_PRINT_PRINT_HISTORY is treated as saved templates, including the
     * default 0 when no arguments are set.
     */
    static final int TYPE_PRINT_PRINT_HISTORY = 1;
    static final int TYPE_PRINT_SAVED = 2;
    private static final String KEY_TYPE_HISTORY = "history_type";
    private static final int PAGE_COUNT = 10;
    HistoryAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRvLabelList;
    private CheckBox mCbCheckAll;
    private TextView mBtnDelete;
    private LinearLayout mVgDeleteArea;
    /**
     * 1-based page number for the next request. For example, a refresh fetches page 1 and leaves
     * it at 2, then a load-more fetches page 2 and leaves it at 3.
     */
    private int mCurrentPage;
    private int mCurrentType;
    /**
     * Assigned in loadData, so any delete depends on a load having run first; onResume's refresh
     * provides that.
     */
    private D30Api d30Api;

    private boolean mHasShowCheck = false;

    public static HistoryFragment newInstance(int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE_HISTORY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d30_fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvLabelList = view.findViewById(R.id.rv_history_list);
        mRvLabelList.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        initAdapter();
        mRvLabelList.setAdapter(mAdapter);

        mVgDeleteArea = view.findViewById(R.id.vg_delete);
        mCbCheckAll = view.findViewById(R.id.cb_check_all);
        // The size comparisons stop this listener from undoing changes when the check-change
        // callback sets the box in code. For example, with 5 items all checked, unchecking one
        // makes the callback clear the box; here the count of 4 is not equal to 5, so the other 4
        // stay checked.
        mCbCheckAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (mAdapter.getCheckedItem().size() < mAdapter.getData().size()) {
                    mAdapter.checkAll(true);
                }
            } else {
                if (mAdapter.getCheckedItem().size() == mAdapter.getData().size()) {
                    mAdapter.clearCheck();
                }
            }
        });
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(v -> {
            // With nothing checked, the delete button shows no dialog at all.
            if (mAdapter.getCheckedItem().isEmpty()) {
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(R.string.d30_can_not_find_back_once_delete);
            dialog.setTitleVisible(false);
            dialog.setPositive(R.string.d30_delete);
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    dialog.dismiss();
                }

                @Override
                public void onPositive() {
                    // The ids are read when the user confirms, so checks changed while the dialog
                    // was open are included.
                    deleteItems(mAdapter.getCheckedItemIds());
                    dialog.dismiss();
                }
            });
            dialog.showD30ConfirmDialog();
        });

        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this::refreshData);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.d30_colorPrimary));
    }

    /**
     * Unchecking select-all here only clears selections when every item was checked, which matches
     * the listener above.
     */
    private void refreshData() {
        loadData(true);
        mRefreshLayout.setRefreshing(true);
        mCbCheckAll.setChecked(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the editor reloads the list from page 1.
        refreshData();
    }

    @Override
    public boolean isShowCheck() {
        return mHasShowCheck;
    }

    @Override
    public void showOrHideCheckButton() {
        // Selection mode cannot be entered before the adapter exists or while the list is empty.
        if (mAdapter == null || mAdapter.getData().isEmpty()) {
            return;
        }
        if (mHasShowCheck) {
            hideCheck();
            mHasShowCheck = false;
        } else {
            showCheck();
            mHasShowCheck = true;
        }
        HistoryActivity activity = (HistoryActivity) getActivity();
        if (activity != null) {
            activity.updateRightButton(mHasShowCheck);
        }
    }

    private void showCheck() {
        mAdapter.showCheck();
        mVgDeleteArea.setVisibility(View.VISIBLE);
    }

    private void hideCheck() {
        mAdapter.hideCheck();
        mVgDeleteArea.setVisibility(View.GONE);
        // When select-all is checked, unchecking the box fires its listener, which clears every
        // check because all items were checked; otherwise the checks are cleared directly.
        if (!mCbCheckAll.isChecked()) {
            mAdapter.clearCheck();
        } else {
            mCbCheckAll.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentType = getArguments().getInt(KEY_TYPE_HISTORY);
        }
    }

    private void loadDataByType(ApiCallback<ResultPagerDto<List<HistoryLabel>>> callback) {
        if (mCurrentType == TYPE_PRINT_PRINT_HISTORY) {
            d30Api.queryUpPrintHistory(mCurrentPage, PAGE_COUNT, callback);
        } else {
            d30Api.queryUserPaperTemplate(mCurrentPage, PAGE_COUNT, callback);
        }
    }

    private void deleteItemsByType(List<String> itemList, ApiCallback<Integer> callback) {
        if (mCurrentType == TYPE_PRINT_PRINT_HISTORY) {
            d30Api.deleteUpPrintHistory(itemList, callback);
        } else {
            d30Api.deletePaperTemplate(itemList, callback);
        }
    }

    /**
     * A successful delete reloads from page 1 rather than removing rows locally. Failures only
     * show a toast, and the selection stays as it was.
     */
    final void deleteItems(List<String> itemIds) {
        deleteItemsByType(itemIds, new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer resultDto) {
                loadData(true);
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.toastCenter(getContext(), "error code" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                ToastUtil.toastCenter(getContext(), "程序内部错误");
            }
        });
    }

    private void loadData(boolean isRefresh) {
        d30Api = new D30Api();
        if (isRefresh) {
            mCurrentPage = 1;
        }
        loadDataByType(new ApiCallback<ResultPagerDto<List<HistoryLabel>>>() {
            @Override
            public void onSuccess(ResultPagerDto<List<HistoryLabel>> newData) {
                // An empty result leaves selection mode and resets the toolbar label, since there
                // is nothing left to select. This applies to empty load-more pages as well as
                // refreshes.
                if (newData.getData() == null || newData.getData().size() == 0) {
                    hideCheck();
                    mHasShowCheck = false;
                    HistoryActivity activity = (HistoryActivity) getActivity();
                    if (activity != null) {
                        activity.updateRightButton(false);
                    }
                }
                // The spinner stays visible for 500 ms after success, while on failure it stops at
                // once and the load-more footer switches to its failed state.
                mRefreshLayout.postDelayed(() -> mRefreshLayout.setRefreshing(false), 500);
                handleData(newData, isRefresh);
            }

            @Override
            public void onFailed(int i) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onException(Throwable throwable) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

    private void handleData(ResultPagerDto<List<HistoryLabel>> newData, boolean isRefresh) {
        if (newData == null || newData.getData() == null) {
            return;
        }
        List<HistoryLabel> labelList = newData.getData();
        if (labelList.isEmpty()) {
            // a refresh returning nothing must drop items still shown from before
            if (isRefresh) {
                mAdapter.getData().clear();
                mAdapter.setDiffNewData(labelList);
            }
            mAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        // Only a load-more consults hasNextPage. After a refresh, the end of the list is reached
        // when a later load-more returns an empty page.
        if (!newData.hasNextPage() && !isRefresh) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
        }
        if (isRefresh) {
            mAdapter.getData().clear();
            mAdapter.setDiffNewData(labelList);
        } else {
            mAdapter.addData(labelList);
        }
        mAdapter.getLoadMoreModule().loadMoreComplete();
        // The page counter only moves after a non-empty page, so an empty or failed page is
        // requested again next time.
        mCurrentPage++;
    }

    private void initAdapter() {
        mAdapter = new HistoryAdapter();
        // Selections are dropped before more rows arrive, because the select-all state compares
        // the checked count against the data size, which is about to grow.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            mCbCheckAll.setChecked(false);
            mAdapter.clearCheck();
            loadData(false);
        });
        mAdapter.weakRecyclerView = new WeakReference<>(mRvLabelList);
        mAdapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.d30_common_layout_empty, mRvLabelList, false));
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mAdapter.getItem(position) == null) {
                return;
            }
            if (mAdapter.isCheckMode()) {
                HistoryLabel item = (HistoryLabel) adapter.getData().get(position);
                item.setCheck(!item.isCheck());
                // The payload asks the adapter for a partial rebind, so only the check state is
                // updated and the image is not reloaded.
                mAdapter.notifyItemChanged(position, "do not refresh img");
            } else {
                downloadTemplate(mAdapter.getItem(position));
            }
        });
        mAdapter.setOnCheckChangeListener(count -> {
            // The select-all box follows the checked count, and its listener's guards keep these
            // programmatic changes from re-checking or clearing items.
            mBtnDelete.setEnabled(count > 0);
            if (count == mAdapter.getData().size()) {
                mCbCheckAll.setChecked(true);
            } else {
                mCbCheckAll.setChecked(false);
            }
        });
    }

    private void gotoEditor(LabelModel labelModel) {
        Intent intent = new Intent(getActivity(), D30EditorActivity.class);
        intent.putExtra("labelModel", labelModel);
        startActivity(intent);
    }

    private void downloadTemplate(HistoryLabel historyLabel) {
        // The download target comes from the label id, and passIfAlreadyCompleted(false) makes it
        // fetch again even if a completed file is already there.
        File file = FileManager.getD30TemplateFile(historyLabel.getId());
        new DownloadTask.Builder(historyLabel.getTemplateUrl(), file.getParentFile())
                .setFilename(file.getName())
                .setPassIfAlreadyCompleted(false)
                .build().enqueue(new DownloadListener2() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause,
                                Exception realCause) {
                switch (cause) {
                    case COMPLETED:
                        Observable.create((ObservableEmitter<LabelModel> emitter) -> {
                            String json = FileUtils.readToString(file);
                            // Parsing runs on an IO thread; a JSON error reaches the error handler
                            // below, while a null result leads to neither navigation nor a toast.
                            LabelModel labelModel = new Gson().fromJson(json, LabelModel.class);
                            if (labelModel != null) {
                                // The id from the history entry replaces whatever id the
                                // downloaded JSON holds.
                                labelModel.setId(historyLabel.getId());
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // The user may have left while the file downloaded.
                                    if (isAdded()) {
                                        gotoEditor(labelModel);
                                    }
                                });
                            }
                        }).subscribeOn(Schedulers.io()).subscribe(labelModel -> {
                        }, throwable -> new Handler(Looper.getMainLooper()).post(() -> {
                            // A file that is no label fails as a download does.
                            if (isAdded()) {
                                ToastUtil.toastCenter(getActivity(), R.string.download_failed);
                            }
                        }));
                        break;
                    case ERROR:
                        if (isAdded()) {
                            ToastUtil.toastCenter(getActivity(), R.string.download_failed);
                        }
                        break;
                    // Any other end cause, such as a cancellation, ends silently without a toast.
                    default:
                        break;
                }
            }
        });
    }

}
