/*
 * Lists font groups (TypefaceSort) and their fonts in an expandable list, and tracks one selected
 * font id. A font with a null url counts as present on the device: tapping it reports its id
 * through onTypefaceSelected, and it shows a check mark when selected. A font with a url shows a
 * download button that fetches the file into the FileManager path and then records it in the
 * database. Data comes from the local list, the network list merged against what is already
 * present, or a single default group. Every setter puts a built-in font with id 1 and a null url
 * at the head of the first group.
 */
package com.project.aimotech.phomemom110.resource.typeface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.project.aimotech.basiclib.http.api.resource.dto.Typeface;
import com.project.aimotech.basiclib.http.api.resource.dto.TypefaceSort;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basicres.widget.DownloadButton;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TypefaceDo;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TypefaceAdapter extends BaseExpandableListAdapter {

    /**
     * 当前选中字体ID
     */
    private long mSelectedTypefaceId;

    /**
     * Stays null until a setter runs. getGroupCount treats null as zero groups.
     */
    private List<TypefaceSort> mListData;

    private Context mContext;

    private LayoutInflater mInflater;

    public TypefaceAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the given list and changes its first group, so the list needs at least one group or
     * get(0) throws.
     */
    public void setLocalTypefaces(List<TypefaceSort> localTypefaces) {
        mListData = localTypefaces;

        // Id 1 with a null url makes the built-in font appear as already installed.
        Typeface defaultTypeface = new Typeface(1L,
                mContext.getResources().getString(R.string.syht), null);
        mListData.get(0).getList().add(0, defaultTypeface);

        notifyDataSetChanged();
    }

    /**
     * With no earlier data the network list is used as it is. Otherwise the network list is
     * checked against the current list before it replaces it.
     */
    void setNetworkTypeface(List<TypefaceSort> networkTypeface) {
        if (mListData == null) {
            mListData = networkTypeface;

            Typeface defaultTypeface = new Typeface(1L,
                    mContext.getResources().getString(R.string.syht), null);
            mListData.get(0).getList().add(0, defaultTypeface);
        } else {
            for (TypefaceSort sort : networkTypeface) {
                for (Typeface typeface : sort.getList()) {
                    // 如果本地已存在此字体，则删除网络字体的url，防止重复下载
                    if (contain(sort.getId(), typeface.id)) {
                        typeface.url = null;
                    }
                }
            }

            Typeface defaultTypeface = new Typeface(1L,
                    mContext.getResources().getString(R.string.syht), null);
            // The network list has no built-in entry yet, so one is added. Local fonts that are
            // missing from the network list are no longer shown after this swap.
            networkTypeface.get(0).getList().add(0, defaultTypeface);
            mListData = networkTypeface;
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces all content with one group, id 0, holding only the built-in font. An existing list
     * is cleared in place, including one a caller passed in.
     */
    public void setDefaultTypeface() {
        if (mListData != null) {
            mListData.clear();
        } else {
            mListData = new ArrayList<>();
        }

        List<Typeface> list = new ArrayList<>();
        list.add(new Typeface(1L, mContext.getResources().getString(R.string.syht), null));
        mListData.add(new TypefaceSort(0, mContext.getResources().getString(R.string.default_typeface_sort), list));

        notifyDataSetChanged();
    }

    /**
     * Acts only when nothing is loaded yet, so after a failed fetch any local list already shown
     * stays on screen.
     */
    public void setNullTypeface() {
        if (mListData == null) {
            mListData = new ArrayList<>();

            List<Typeface> list = new ArrayList<>();
            list.add(new Typeface(1L, mContext.getResources().getString(R.string.syht), null));
            mListData.add(new TypefaceSort(0, mContext.getResources().getString(R.string.default_typeface_sort), list));

            notifyDataSetChanged();
        }
    }

    /**
     * A match needs both the group id and the font id.
     */
    private boolean contain(long sortId, long typefaceId) {
        for (TypefaceSort sort : mListData) {
            if (sort.getId() == sortId) {
                for (Typeface typeface : sort.getList()) {
                    if (typeface.id == typefaceId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public int getGroupCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This getter and the ones below it assume mListData is set and the positions are in
        // range.
        return getGroup(groupPosition).getList().size();
    }

    @Override
    public TypefaceSort getGroup(int groupPosition) {
        return mListData.get(groupPosition);
    }

    @Override
    public Typeface getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        GroupHolder holder;
        // Reused views carry their holder in the tag, so the views are looked up only once.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.typeface_manage_item_group, null, false);
            holder = new GroupHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupHolder) view.getTag();
        }

        holder.setData(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ChildHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.typeface_manage_item_child, parent, false);
            holder = new ChildHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildHolder) view.getTag();
        }

        // Every field is rebound, because a reused view may have shown another font.
        holder.setData(groupPosition, childPosition);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 设置当前选中字体ID
     * @param id 字体ID
     */
    public void setSelectedTypefaceId(long id) {
        mSelectedTypefaceId = id;
    }

    abstract void onTypefaceSelected(long id);

    public class GroupHolder {
        private TextView tvName;

        public GroupHolder(View view) {
            tvName = view.findViewById(R.id.tv_title);
        }

        public void setData(int groupPosition) {
            tvName.setText(mListData.get(groupPosition).getName());
        }
    }

    public class ChildHolder {
        public View itemView;
        public TextView tvName;
        public DownloadButton btnDownload;
        public ImageView ivCheck;

        public ChildHolder(View itemView) {
            this.itemView = itemView;
            tvName = itemView.findViewById(R.id.tv_typeface);
            btnDownload = itemView.findViewById(R.id.btn_download);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }

        public void setData(int groupPosition, int childPosition) {
            // The group id is captured here so the database row written after a download can
            // record its group.
            long sortId = mListData.get(groupPosition).getId();
            Typeface typeface = mListData.get(groupPosition).getList().get(childPosition);
            tvName.setText(typeface.getName());

            // 本地已存在此字体，无需下载
            if (typeface.url == null) {
                // INVISIBLE rather than GONE keeps the space the button takes in the row.
                btnDownload.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(view -> {
                    // Tapping the font that is already selected does nothing.
                    if (typeface.id != mSelectedTypefaceId) {
                        onTypefaceSelected(typeface.id);
                    }
                });
                if (typeface.id == mSelectedTypefaceId) {
                    ivCheck.setVisibility(View.VISIBLE);
                } else {
                    ivCheck.setVisibility(View.GONE);
                }
            } else { // 本地没有此字体文件，需下载
                // Clears any listener left over from a reused view, so a font that is not
                // downloaded cannot be selected.
                itemView.setOnClickListener(null);
                ivCheck.setVisibility(View.GONE);

                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setOnClickListener(view -> {
                    // The file location comes from the font id. The task saves into its parent
                    // directory under its own file name.
                    File file = FileManager.getTypefaceFile(typeface.id);
                    DownloadTask task = new DownloadTask.Builder(typeface.url, file.getParentFile())
                            .setFilename(file.getName())
                            .setMinIntervalMillisCallbackProcess(1)
                            .setPassIfAlreadyCompleted(false)
                            .build();
                    // The tag holds the font id. Each callback compares it with the button's
                    // current task id because the row may have been reused for another font while
                    // the download runs, so only a row still showing this font is updated.
                    task.setTag(typeface.id);
                    task.enqueue(new DownloadListener1() {
                        @Override
                        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                            if ((long) task.getTag() == btnDownload.getTaskId()) {
                                btnDownload.setProgress(0f);
                            }
                        }

                        @Override
                        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

                        }

                        @Override
                        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                        }

                        @Override
                        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                            if ((long) task.getTag() == btnDownload.getTaskId()) {
                                // Reports a fraction from 0 to 1, for example 512 of 2048 bytes
                                // gives 0.25.
                                btnDownload.setProgress(currentOffset / (float) totalLength);
                            }
                        }

                        @Override
                        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                            // If the row still shows this font, the button is hidden and the row
                            // becomes selectable.
                            if (cause == EndCause.COMPLETED) {
                                if ((long) task.getTag() == btnDownload.getTaskId()) {
                                    btnDownload.setVisibility(View.INVISIBLE);
                                    itemView.setOnClickListener(view -> {
                                        if (typeface.id != mSelectedTypefaceId) {
                                            onTypefaceSelected(typeface.id);
                                        }
                                    });
                                }

                                // Writes the font row on the io thread and clears the url, so
                                // later binds treat the font as installed.
                                Observable.create((ObservableOnSubscribe<Void>) e -> {
                                    AppDatabase.getInstance(mContext).typefaceDao().
                                            insert(new TypefaceDo(typeface.id, typeface.name, sortId));
                                    typeface.url = null;
                                }).subscribeOn(Schedulers.io()).subscribe();
                            } else if (cause == EndCause.ERROR) {
                                // On error the progress goes back to 0 and the button stays
                                // visible, so the download can be tried again.
                                if ((long) task.getTag() == btnDownload.getTaskId()) {
                                    btnDownload.setProgress(0f);
                                }
                            }
                        }
                    });
                });
            }
            // Set for every row, including installed ones, so the download callbacks can tell
            // which font the row now shows.
            btnDownload.setTaskId(typeface.id);
        }
    }
}
