/*
 * Shows a paged list of templates fetched from the server, either downloaded or user-saved as
 * chosen by mCurrentType. The first page is requested when the view is created, again on every
 * resume with the page reset to 1, and again when the detail screen returns RESULT_OK. Each
 * first-page answer that holds data builds a fresh ServerTemplateAdapter, and that adapter's
 * loadMore asks for the following pages. A failed request shows a tip container with a retry
 * button whose icon spins until a later successful load cancels it. Deleting asks for confirmation
 * and calls the server delete for the type, then drops the local database row and template file on
 * an io thread. Another path downloads the thumbnail and template archive with OkDownload, records
 * the template in the database and opens the editor.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.TemplateDetailActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.type.adapter.ServerTemplateAdapter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * TODO 重构，代码复用率太低
 */
public class TemplateFragment extends Fragment {

    /**
     * Request code for the detail screen; onActivityResult reloads the list only for this code
     * together with RESULT_OK.
     */
    public static final int REQUEST_EDITOR = 0x01;

    /**
     * The delete confirmation tests the literal 2, which is TYPE_USER_SAVED; every other type,
     * this one included, takes the download-deletion branch and keys on templet.id.
     */
    public static final int TYPE_DOWNLOAD = 0x01;
    public static final int TYPE_USER_SAVED = 0x02;

    private View mViewEmpty;
    /**
     * Set at the end of view setup, so refresh can tell whether mResourceApi and the views exist
     * yet.
     */
    private boolean mHasInit;
    /**
     * Created lazily and handed to every API call; showing it is left to those calls.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Server pages are 1-based here. Resume and retry set this back to 1, and loadMore raises it.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 10;
    private ServerTemplateAdapter mAdapterTemplet;
    private ResourceApi mResourceApi;
    /**
     * Kept in the arguments as well, so a fragment the system recreates keeps its type. No type
     * matches 0, so loadDataByType sends no request and no callback runs.
     */
    private int mCurrentType;
    private RecyclerView mRvTemplet;
    private LinearLayout mLlTipContainer;
    private LinearLayout mLlRefresh;
    private ImageView mIvRefresh;
    /**
     * Rebuilt on each error and kept in a field so a later successful load and onDestroy can
     * cancel the spin.
     */
    private Animation refreshAnimation;

    public TemplateFragment() {
    }

    /**
     * The type is copied into the arguments, where onCreateView reads it back.
     */
    public TemplateFragment(int currentType) {
        this.mCurrentType = currentType;
        Bundle args = new Bundle();
        args.putInt("type", currentType);
        setArguments(args);
    }

    /**
     * Does nothing until onCreateView has run, because loadData needs mResourceApi and the views.
     * mCurrentPage is left as it is, so the request uses whatever page it holds.
     */
    public void refresh() {
        if (!mHasInit) {
            return;
        }

        loadData();
    }

    /**
     * Returns null when there is no activity and no dialog has been built yet. Once built, the
     * same dialog is reused for every request.
     */
    private LoadingDialog getLoadingDailog() {
        if (getActivity() != null && mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        return mLoadingDialog;
    }

    /**
     * Relies on getLoadingDailog having created the dialog; without an activity mLoadingDialog
     * stays null.
     */
    private void showLoading() {
        getLoadingDailog();
        mLoadingDialog.show();
    }


    private void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * On the first display this runs after onCreateView's own loadData, so the first page is
     * requested twice. Later resumes reload page 1 and rebuild the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCurrentPage = 1;
        loadData();
    }

    /**
     * The old animation is captured before a new one replaces the field, so the posted task
     * cancels the earlier spin and not the new one. Posting to the view runs the visibility
     * changes on the main thread, whichever thread the callback arrived on.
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

        // Animation.RESTART has the same value, 1, as Animation.RELATIVE_TO_SELF, so the pivot at
        // 0.5, 0.5 is the centre of the icon.
        refreshAnimation = new RotateAnimation(
                0.0F,
                360.0F,
                Animation.RESTART,
                0.5F,
                Animation.RESTART,
                0.5F);
        LinearInterpolator interpolator = new LinearInterpolator();
        refreshAnimation.setInterpolator(interpolator);
        refreshAnimation.setDuration(2000L);
        // A repeat count of -1 is INFINITE, so the icon turns once every 2000 ms until something
        // cancels the animation.
        refreshAnimation.setRepeatCount(-1);
        refreshAnimation.setFillAfter(true);
        refreshAnimation.setStartOffset(10L);
        // Retry spins the icon and reloads from page 1, as the list is replaced by the first page.
        mLlRefresh.setOnClickListener(v -> {
            mIvRefresh.startAnimation(refreshAnimation);
            mCurrentPage = 1;
            loadData();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.templet_fragment_type, null);
        // Reading the type back from the arguments restores it after the system recreates the
        // fragment through the empty constructor.
        if (getArguments() != null) {
            mCurrentType = getArguments().getInt("type");
        }

        mRvTemplet = v.findViewById(R.id.rv_templet);
        mLlTipContainer = v.findViewById(R.id.ll_tip_container);
        mLlRefresh = v.findViewById(R.id.ll_refresh);
        mIvRefresh = v.findViewById(R.id.iv_refresh);
        mViewEmpty = v.findViewById(R.id.ll_tip_empty);
        mRvTemplet.setLayoutManager(new LinearLayoutManager(getContext()));
        // Set before the first loadData, once the views and the API object exist.
        mHasInit = true;
        mResourceApi = new ResourceApi();
        loadData();
        return v;
    }

    /**
     * Sends page mCurrentPage with mPageSize items, 10 unless changed. Both calls receive the
     * loading dialog, which may be null without an activity.
     */
    private void loadDataByType(int currentType, ApiCallback<ResultPagerDto<List<Templet>>> callback) {
        if (currentType == TYPE_DOWNLOAD) {
            mResourceApi.getDownloadTemplateListWithLoading(getLoadingDailog(), mCurrentPage, mPageSize, callback);
        } else if (currentType == TYPE_USER_SAVED) {
            mResourceApi.getUserTemplateListWithLoading(getLoadingDailog(), mCurrentPage, mPageSize, callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
    }

    /**
     * Hides the empty tip first and then shows it only when asked. It needs getView() to be
     * non-null.
     */
    private void showEmptyView(boolean show) {
        getView().findViewById(R.id.ll_tip_empty).setVisibility(View.GONE);
        if (show) {
            getView().findViewById(R.id.ll_tip_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads a single page for mCurrentType. Every successful answer that holds data replaces the
     * adapter, so rows from pages loaded earlier are dropped.
     */
    private void loadData() {
        loadDataByType(mCurrentType, new ApiCallback<ResultPagerDto<List<Templet>>>() {
            @Override
            public void onSuccess(ResultPagerDto<List<Templet>> result) {
                // The user may have left before the answer came, and the view is gone.
                if (getView() == null) {
                    return;
                }

                // An empty first page shows the empty tip and keeps whatever adapter is already
                // attached.
                if (result.getData().size() > 0) {
                    showEmptyView(false);

                    // Cancels a retry spin left over from an earlier error. The container is
                    // hidden right after in either case.
                    if (refreshAnimation != null) {
                        mLlTipContainer.setVisibility(View.VISIBLE);
                        refreshAnimation.cancel();
                    }
                    mLlTipContainer.setVisibility(View.GONE);
                    getView().findViewById(R.id.ll_tip_empty).setVisibility(View.GONE);
                    // Each override below closes over mCurrentType and mAdapterTemplet, so they
                    // act on this fragment's current state when they are called.
                    mAdapterTemplet = new ServerTemplateAdapter(getContext(), result.getData()) {
                        @Override
                        protected void loadMore() {
                            // The page number goes up before the request and back down after a
                            // failure, so the failed page is asked for again.
                            ++mCurrentPage;
                            loadDataByType(mCurrentType, new ApiCallback<ResultPagerDto<List<Templet>>>() {
                                @Override
                                public void onSuccess(ResultPagerDto<List<Templet>> result) {
                                    // An empty page is passed to the adapter as null instead of an
                                    // empty list.
                                    if (result.getData().size() != 0) {
                                        mAdapterTemplet.loadMore(result.getData());
                                    } else {
                                        mAdapterTemplet.loadMore(null);
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    // For example, after page 1 has loaded, loadMore asks for page
                                    // 2. If that fails, this sets the page back to 1, so the next
                                    // loadMore asks for page 2 again.
                                    --mCurrentPage;
                                    onError();
                                }

                                @Override
                                public void onException(Throwable e) {
                                    e.printStackTrace();
                                    --mCurrentPage;
                                    onError();
                                }
                            });
                        }

                        @Override
                        protected void onNull() {
                            // Shows the empty tip when the adapter calls this hook; nothing here
                            // hides it again.
                            getView().findViewById(R.id.ll_tip_empty).setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void delete(Templet templet, int position) {
                            ConfirmDialog cd = new ConfirmDialog(getContext());
                            cd.setTitle(R.string.delete_templet_tip);
                            cd.setMessage(R.string.delete_templet_msg);
                            cd.setSelectListener(new ConfirmDialog.SelectListener() {
                                @Override
                                public void onNegative() {
                                    cd.dismiss();
                                }

                                @Override
                                public void onPositive() {
                                    cd.dismiss();
                                    // User-saved templates are deleted on the server by
                                    // userTemplateId, and their local file uses the same id.
                                    if (2 == mCurrentType) {
                                        mResourceApi.deleteSaveTemplateWithLoading(getLoadingDailog(), templet.userTemplateId + "", new ApiCallbackWithErrorMessage<Integer>() {
                                            @Override
                                            public void onSuccess(Integer result) {
                                                // Local cleanup runs on an io thread only after the
                                                // server accepts the delete. The database row is
                                                // removed through TempletDo.TempletWithSign2Do, and
                                                // the archive through the same id the server call
                                                // used.
                                                Observable.create(e -> {
                                                    AppDatabase.getInstance(getContext()).templetDao().deleteTemplet(TempletDo.TempletWithSign2Do(templet));
                                                    FileManager.getTemplateFile(templet.userTemplateId).delete();
                                                }).subscribeOn(Schedulers.io()).subscribe();
                                                // The row leaves the list without waiting for the
                                                // local cleanup. When the last row goes, the empty
                                                // tip is shown.
                                                mAdapterTemplet.removeItem(position);
                                                if (mAdapterTemplet.getData().size() == 0) {
                                                    showEmptyView(true);
                                                }
                                            }

                                            @Override
                                            public void onFailed(int code, String message) {
                                                // The user-saved branch shows a generic network
                                                // message; the download branch below shows the
                                                // server's message instead.
                                                ToastUtil.toastCenter(getContext(), R.string.network_anomaly);
                                            }

                                            @Override
                                            public void onException(Throwable e) {
                                                e.printStackTrace();
                                                ToastUtil.toastCenter(getContext(), R.string.network_anomaly);
                                            }
                                        });
                                    } else {
                                        // Downloaded templates are deleted by templet.id, both on
                                        // the server and for the local file.
                                        mResourceApi.deleteDownloadTemplateWithLoading(getLoadingDailog(), templet.id + "", new ApiCallbackWithErrorMessage<Integer>() {
                                            @Override
                                            public void onSuccess(Integer result) {
                                                Observable.create(e -> {
                                                    AppDatabase.getInstance(getContext()).templetDao().deleteTemplet(TempletDo.TempletWithSign2Do(templet));
                                                    FileManager.getTemplateFile(templet.id).delete();
                                                }).subscribeOn(Schedulers.io()).subscribe();
                                                mAdapterTemplet.removeItem(position);
                                                if (mAdapterTemplet.getData().size() == 0) {
                                                    showEmptyView(true);
                                                }
                                            }

                                            @Override
                                            public void onFailed(int code, String message) {
                                                ToastUtil.toastCenter(getContext(), message);
                                            }

                                            @Override
                                            public void onException(Throwable e) {
                                                e.printStackTrace();
                                                ToastUtil.toastCenter(getContext(), R.string.network_anomaly);
                                            }
                                        });
                                    }
                                }
                            });
                            cd.show();
                        }

                        @Override
                        public void loadTemplet(Templet templet) {
                            if (mCurrentType == TYPE_DOWNLOAD) {
                                startActivityForResult(new Intent(getActivity(), TemplateDetailActivity.class).putExtra("material_id", templet.id), REQUEST_EDITOR);
                            } else {
                                startActivityForResult(new Intent(getActivity(), TemplateDetailActivity.class).putExtra("material_id", templet.userTemplateId).putExtra("sign", 3), REQUEST_EDITOR);
                            }
                        }
                    };
                    mRvTemplet.setAdapter(mAdapterTemplet);
                } else {
                    showEmptyView(true);
                }
            }

            @Override
            public void onFailed(int code) {
                // A server failure code and a thrown exception both end in onError, so the retry
                // tip appears in either case.
                onError();
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                onError();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the list as it is.
        if (requestCode == REQUEST_EDITOR && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }


    /**
     * The loading dialog opened here is closed either when the thumbnail fails or in taskEnd after
     * the archive download. A null thumbUrl skips straight to the archive. The thumbnail file is
     * keyed by templet.id.
     */
    private void openTemplate(Templet templet) {
        showLoading();
        if (templet.thumbUrl != null) {
            GlideUtil.download(templet.thumbUrl, FileManager.getTempletThumbFile(templet.id), new GlideUtil.DownloadStateChangeListener() {
                @Override
                public void onComplete(String path) {
                    downloadTemplate(templet);
                }

                @Override
                public void onException(Throwable e) {
                    hideLoading();
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            downloadTemplate(templet);
        }
    }

    /**
     * Same flow as openTemplate, except the thumbnail file is keyed by userTemplateId.
     */
    private void openUserTemplate(Templet templet) {
        showLoading();
        if (templet.thumbUrl != null) {
            GlideUtil.download(templet.thumbUrl, FileManager.getTempletThumbFile(templet.userTemplateId), new GlideUtil.DownloadStateChangeListener() {
                @Override
                public void onComplete(String path) {
                    downloadTemplate(templet);
                }

                @Override
                public void onException(Throwable e) {
                    hideLoading();
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            downloadTemplate(templet);
        }
    }

    /**
     * The id comes from mCurrentType, not from which open method called this: id for
     * TYPE_DOWNLOAD, userTemplateId otherwise. It names the archive file, the database row and the
     * editor extra.
     */
    private void downloadTemplate(Templet templet) {
        long id;
        if (mCurrentType == TYPE_DOWNLOAD) {
            id = templet.id;
        } else {
            id = templet.userTemplateId;
        }
        File zipFile = FileManager.getTemplateFile(id);
        // Downloads into the parent folder of the file FileManager returns for the id, under that
        // file's name. With setPassIfAlreadyCompleted(false) a file already there is downloaded
        // again.
        new DownloadTask
                .Builder(
                templet.templateUrl,
                zipFile.getParentFile())
                .setFilename(zipFile.getName())
                .setPassIfAlreadyCompleted(false)
                .build()
                .enqueue(new DownloadListener2() {
                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                        hideLoading();
                        // Only ERROR and COMPLETED are handled. Any other end cause just closes
                        // the loading dialog.
                        switch (cause) {
                            case ERROR:
                                Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                                return;
                            case COMPLETED:
                                // Records the template locally with its name, size and print
                                // direction, marked as downloaded.
                                TempletDo td = new TempletDo(id, templet.name, null, null, templet.width, templet.height, templet.printDirection, 1, null, null);
                                td.isDownLoaded = true;

                                // The insert happens before showTemplate, so the row exists when
                                // the editor starts. Both run on an io thread, and showTemplate
                                // moves to the UI thread itself.
                                Observable.create(e -> {
                                    AppDatabase.getInstance(getContext()).templetDao().insert(td);
                                    showTemplate(id);
                                }).subscribeOn(Schedulers.io()).subscribe();
                                break;
                        }
                    }

                    @Override
                    public void taskStart(DownloadTask task) {
                    }
                });
    }

    /**
     * Opens the editor with the id under TEMPLET_PATH. User-saved templates also get editor_type
     * 273. It needs an attached activity.
     */
    private void showTemplate(long id) {
        getActivity().runOnUiThread(() -> {
            Intent intent = new Intent(getContext(), EditorActivity.class).putExtra("TEMPLET_PATH", id);
            if (TYPE_USER_SAVED == mCurrentType) {
                intent.putExtra("editor_type", 273);
            }

            startActivity(intent);
        });
    }
}
