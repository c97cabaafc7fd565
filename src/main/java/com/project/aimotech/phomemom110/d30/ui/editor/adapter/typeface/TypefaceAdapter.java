/*
 * Binds a list of typefaces to rows that show the name, a download icon when the typeface still
 * has a url, and a blue or grey background by selection state. Tapping a row either downloads the
 * font file with okdownload or, when the typeface has no url, reports its id and position to the
 * OnTextFaceSelectedListener. When a download starts, the row's CircleProgressView records the
 * typeface id, and each download callback compares the task tag with that id before touching any
 * view. After a completed download the listener is told and the url is cleared.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.typeface;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.project.aimotech.basiclib.http.api.resource.dto.Typeface;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.widget.progress.CircleProgressView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class TypefaceAdapter extends BaseQuickAdapter<Typeface, BaseViewHolder> {

    /**
     * Receives both direct selections and selections that follow a finished download; when it is
     * null, taps and downloads still run but nothing is reported.
     */
    private OnTextFaceSelectedListener onTextFaceSelectedListener;

    public TypefaceAdapter(List<Typeface> data) {
        super(R.layout.d30_item_type_face, data);
    }

    public void setOnTextFaceSelectedListener(OnTextFaceSelectedListener listener) {
        this.onTextFaceSelectedListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface item) {
        holder.setText(R.id.typeView, item.getName());
        // A non-null url means the font file is not local yet, so the icon is shown and a tap
        // starts a download instead of selecting.
        holder.setVisible(R.id.downloadView, item.url != null);
        // The click listener is set again on every bind, so the lambda always refers to the item
        // currently bound to this holder.
        holder.itemView.setOnClickListener(v -> {
            if (item.url != null) {
                this.downloadTextFace(holder, item);
            } else {
                if (onTextFaceSelectedListener != null) {
                    onTextFaceSelectedListener.onTextFaceSelect(item.getId(), holder.getAdapterPosition());
                }
            }
        });
        holder.setBackgroundResource(R.id.typefaceView, item.isSelected ? R.drawable.d30_round_radius_8_solid_blue : R.drawable.d30_round_radius_8_solid_grey);
    }

    private void downloadTextFace(@NonNull BaseViewHolder baseViewHolder, @NonNull Typeface item) {
        final CircleProgressView progress = (CircleProgressView) baseViewHolder.getView(R.id.progressView);
        final View downloadIcon = baseViewHolder.getView(R.id.downloadView);
        // The target path comes from the typeface id, and the task writes into that file's parent
        // directory under the same name, so the path must have a parent or requireNonNull throws.
        File dest = FileManager.getTypefaceFile(item.id);

        // setPassIfAlreadyCompleted(false) downloads again even if the file already exists, and
        // the 1 ms interval lets progress callbacks arrive as often as the library allows.
        DownloadTask task = new DownloadTask.Builder(item.url, Objects.requireNonNull(dest.getParentFile()))
                .setFilename(dest.getName())
                .setMinIntervalMillisCallbackProcess(1)
                .setPassIfAlreadyCompleted(false)
                .build();
        // The tag carries the typeface id into the callbacks, where it is compared with
        // progress.getTaskId().
        task.setTag(item.id);
        // Views are only updated while the progress view is still bound to this task's typeface
        task.enqueue(new DownloadListener1() {
            @SuppressLint("CheckResult")
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                if ((long) task.getTag() == progress.getTaskId()) {
                    progress.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                    progress.setProgress(0);
                }
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @SuppressLint("CheckResult")
            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if ((long) task.getTag() == progress.getTaskId()) {
                    // The bytes received become a percentage: for example, 512 of 2048 bytes gives
                    // 0.25 * 100 = 25.
                    progress.setProgress((int) ((float) currentOffset * 1.0f / totalLength * 100));
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @SuppressLint("CheckResult")
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                if (cause == EndCause.COMPLETED) {
                    if ((long) task.getTag() == progress.getTaskId()) {
                        // Selection is reported on the main thread after a short delay, using the
                        // holder's current adapter position.
                        Observable.just(1).delay(300, TimeUnit.MICROSECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                            if (onTextFaceSelectedListener != null) {
                                onTextFaceSelectedListener.onTextFaceSelect((long) task.getTag(), baseViewHolder.getAdapterPosition());
                            }
                        });
                    }
                    // Clearing the url makes later binds hide the download icon and makes a tap
                    // select the typeface directly; this runs whether or not the row is still
                    // bound to this task.
                    Observable.create((ObservableOnSubscribe<Object>) emitter -> item.url = null).subscribeOn(Schedulers.io()).subscribe();
                } else {
                    if ((long) task.getTag() == progress.getTaskId()) {
                        // On cancel or error the download icon comes back, so the user can tap to
                        // try again.
                        downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for every end cause while the view is still bound to this download.
                if ((long) task.getTag() == progress.getTaskId()) {
                    progress.setVisibility(View.INVISIBLE);
                    progress.setProgress(0);
                }
            }
        });
        // Tags the view with this typeface id once the task is queued; a download started later
        // from the same view for another typeface overwrites the id, so the earlier task's
        // callbacks stop matching.
        progress.setTaskId(item.id);
    }

    public interface OnTextFaceSelectedListener {
        /**
         * The index is the holder's adapter position, which can be RecyclerView.NO_POSITION (-1)
         * if the holder is no longer bound.
         */
        void onTextFaceSelect(long typefaceId, int index);
    }

}
