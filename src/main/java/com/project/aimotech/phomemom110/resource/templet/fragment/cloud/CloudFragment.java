/*
 * Shows the cloud template catalogue, fetched through ResourceApi: an expandable list of industry
 * categories beside a list of the chosen category's templates. onCreateView wires the views and
 * adapters and then calls initData. initData puts the user's saved industries first, fills the
 * category list and loads the first category's templates, and clicking a child category reloads
 * the templates through loadSort. Failures show a tip area whose refresh button spins an icon and
 * runs initData again. Tapping a template opens a detail screen, while a separate chain downloads
 * a thumbnail and template file, records it locally and opens the editor.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：云端素材界面
 */
public class CloudFragment extends Fragment {
    private RecyclerView mRvTemplet;
    private ExpandableListView mElvSort;
    private ExpandSortAdapter mSortAdapter;
    private TempletAdapter mAdapterTemplet;
    private LoadingDialog mDialogLoading;
    private LinearLayout mLlTipContainer;
    private LinearLayout mLlRefresh;
    private View mViewError;
    /**
     * Created by onError and started only when the refresh button is clicked. The success path and
     * the next onError cancel it but never clear the field, so it stays non-null after the first
     * failure.
     */
    private Animation refreshAnimation;
    private ImageView mIvRefresh;
    private View mViewEmpty;
    /**
     * Created anew on each initData call and reused by loadSort, which only runs from inside
     * initData's success path.
     */
    private ResourceApi mResourceApi;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes from the XML are not
        // applied to it.
        View view = inflater.inflate(R.layout.templet_fragment_cloud, null);

        mElvSort = view.findViewById(R.id.elv_sort);
        mSortAdapter = new ExpandSortAdapter(getActivity());
        mElvSort.setAdapter(mSortAdapter);
        // 移除前面的三角图标
        mElvSort.setGroupIndicator(null);
        // Keeps at most one group open: expanding a group collapses the one recorded in
        // currentOpenGroupIndex, then records the new position and flags it selected. For example,
        // with group 0 open, expanding group 2 collapses 0, sets the index to 2 and grays group
        // 2's row.
        mElvSort.setOnGroupExpandListener(position -> {
            if (mSortAdapter.currentOpenGroupIndex != -1 && mSortAdapter.currentOpenGroupIndex != position) {
                mElvSort.collapseGroup(mSortAdapter.currentOpenGroupIndex);
            }
            mSortAdapter.currentOpenGroupIndex = position;
            mSortAdapter.setParentGroupSelected(position);
        });
        mRvTemplet = view.findViewById(R.id.rv_templet);

        mLlTipContainer = view.findViewById(R.id.ll_tip_container);
        mLlRefresh = view.findViewById(R.id.ll_refresh);
        mIvRefresh = view.findViewById(R.id.iv_refresh);
        mViewError = view.findViewById(R.id.view_error);
        mViewEmpty = view.findViewById(R.id.ll_tip_empty);

        mRvTemplet.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.tv_feedback).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        });

        // The anonymous subclass supplies the click behaviour, passing a tapped template's id to
        // the detail screen as the material_id extra.
        mAdapterTemplet = new TempletAdapter(getContext()) {

            @Override
            protected void onSelected(Templet templet) {
                startActivity(new Intent(getActivity(), TemplateDetailActivity.class)
                        .putExtra("material_id", templet.id));
            }
        };

        mRvTemplet.setAdapter(mAdapterTemplet);

        // The fetch starts only after both adapters exist, because its callbacks write into
        // mSortAdapter and mAdapterTemplet.
        initData();

        return view;
    }

    /**
     * onFailed and onException both route to onError. An empty response shows the empty tip. A
     * non-empty one is reordered against the user's saved industry ids, which are read from the
     * local database on an io thread and delivered on the main thread.
     */
    private void initData() {
        mResourceApi = new ResourceApi();
        mResourceApi.getAllTempletList(new ApiCallback<List<Industry>>() {
            @Override
            public void onSuccess(List<Industry> industryList) {
                if (industryList.size() == 0) {
                    mLlTipContainer.setVisibility(View.VISIBLE);
                    mViewError.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    // After a refresh this stops the spinner; the VISIBLE set here is replaced at
                    // once by the GONE on the next line.
                    if (refreshAnimation != null) {
                        mLlTipContainer.setVisibility(View.VISIBLE);
                        refreshAnimation.cancel();
                    }
                    mLlTipContainer.setVisibility(View.GONE);
                    AppDatabase.getInstance(getContext())
                            .userIndustryDao()
                            .getAll()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(userIndustryDoList -> {
                                // Saved industries go first, in server order, followed by the
                                // rest. Matched entries are set to null in industryList itself so
                                // the second loop skips them: server ids [1,2,3] with saved ids
                                // [3] give [3,1,2].
                                List<Industry> sort = new ArrayList<>();
                                for (int i = 0; i < industryList.size(); i++) {
                                    // The inner loop only tests membership, so its reverse
                                    // direction does not affect the result order, which follows
                                    // industryList.
                                    for (int j = userIndustryDoList.size() - 1; j >= 0; j--) {
                                        if (industryList.get(i).id == userIndustryDoList.get(j).longValue()) {
                                            sort.add(industryList.get(i));
                                            industryList.set(i, null);
                                            break;
                                        }
                                    }
                                }
                                for (Industry industry : industryList) {
                                    if (industry != null) {
                                        sort.add(industry);
                                    }
                                }
                                mSortAdapter.setData(sort);
                                // Opens the first group with animation and loads that group's own
                                // templates as the initial content.
                                if (sort.get(0) != null) {
                                    mElvSort.expandGroup(0, true);
                                    loadSort(sort.get(0).id);
                                }
                                // Registered on each successful load so the lambda reads this
                                // load's sort list. Returning false lets the list view run its
                                // default child-click handling.
                                mElvSort.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                                    // 点击子标签
                                    loadSort(sort.get(groupPosition).childTemplateList.get(childPosition).id);
                                    mSortAdapter.updateChildSelectedStatus(groupPosition, childPosition);
                                    return false;
                                });
                            }, throwable -> {
                                mLlTipContainer.setVisibility(View.VISIBLE);
                            });
                }
            }

            @Override
            public void onFailed(int code) {
                onError();
            }

            @Override
            public void onException(Throwable e) {
                onError();
            }
        });
    }

    /**
     * The view changes are posted to the tip container's queue. The current animation is captured
     * first because refreshAnimation is replaced below, before the posted block runs, and only the
     * old one should be cancelled there.
     */
    private void onError() {
        final Animation previousAnimation = refreshAnimation;
        mLlTipContainer.post(() -> {
            if (previousAnimation != null) {
                previousAnimation.cancel();
            }
            mLlTipContainer.setVisibility(View.VISIBLE);
            mViewEmpty.setVisibility(View.GONE);
        });
        // 刷新图标的无限旋转动画
        refreshAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        // One full turn every 2000 ms about the icon's centre, repeated until cancelled, beginning
        // 10 ms after startAnimation.
        refreshAnimation.setDuration(2000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setFillAfter(true);
        refreshAnimation.setStartOffset(10);
        // Each error rebinds the button: a click spins the icon and reruns the whole initData
        // load, which creates a fresh ResourceApi.
        mLlRefresh.setOnClickListener(v -> {
            mIvRefresh.startAnimation(refreshAnimation);
            initData();
        });
    }

    // 加载分类下的素材
    private void loadSort(long gradeId) {
        // On success the template list is replaced and scrolled back to the top. On failure or
        // exception nothing changes, so the previous templates stay on screen.
        mResourceApi.queryTemplateByGroupId(gradeId, new ApiCallback<List<Templet>>() {
            @Override
            public void onSuccess(List<Templet> templets) {
                mAdapterTemplet.update(templets);
                mRvTemplet.smoothScrollToPosition(0);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    /**
     * Shows the loading dialog, then downloads the thumbnail into the template's thumbnail file
     * before the template itself. With no thumbnail URL it goes straight to the template, and a
     * thumbnail failure ends the chain with a toast.
     */
    private void openTemplet(Templet templet) {
        showLoading();
        // 下载缩略图
        if (templet.thumbUrl != null) {
            GlideUtil.download(templet.thumbUrl, FileManager.getTempletThumbFile(templet.id), new GlideUtil.DownloadStateChangeListener() {
                @Override
                public void onComplete(String file) {
                    // 下载模板
                    downloadTemplet(templet);
                }

                @Override
                public void onException(Throwable e) {
                    hideLoading();
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            downloadTemplet(templet);
        }
    }

    private void downloadTemplet(Templet templet) {
        File templetFile = FileManager.getTemplateFile(templet.id);
        // The target file is split into its directory and name for the builder.
        // setPassIfAlreadyCompleted(false) makes the task download again even when a completed
        // file already exists.
        DownloadTask task = new DownloadTask.Builder(templet.templateUrl, templetFile.getParentFile())
                .setFilename(templetFile.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener2() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                switch (cause) {
                    case COMPLETED:
                        TempletDo templetDo = new TempletDo(templet.id, templet.name, null, null, templet.width,
                                templet.height, templet.printDirection, 1, null, null);
                        templetDo.isDownLoaded = true;
                        // The insert runs on an io thread through an Observable that emits nothing
                        // and only carries the work. showTemplet then moves back to the UI thread
                        // to open the editor.
                        Observable.create(emitter -> {
                            AppDatabase.getInstance(getContext()).templetDao().insert(templetDo);
                            showTemplet(templet.id);
                        }).subscribeOn(Schedulers.io())
                                .subscribe();
                        break;
                    case ERROR:
                        hideLoading();
                        Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called from the io thread, so the dialog dismissal and editor launch are moved to the UI
     * thread. The TEMPLET_PATH extra carries the long template id.
     */
    private void showTemplet(long templetId) {
        getActivity().runOnUiThread(() -> {
            hideLoading();
            Intent it = new Intent(getContext(), EditorActivity.class);
            it.putExtra("TEMPLET_PATH", templetId);
            startActivity(it);
        });
    }

    /**
     * The dialog is created once and reused; later calls only reset its message and show it again.
     */
    private void showLoading() {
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
}
