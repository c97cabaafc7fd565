/*
 * Lets the user pick an icon from a server-backed library and returns the icon's local file path
 * as the activity result. onCreate sets up two lists and calls loadSorts, which fills the group
 * list and selects the first group. selectSort then loads that group's icons into the icon list. A
 * tap on an icon goes to selectIcon, which reuses the icon file if it is already on disk or
 * downloads it first, and returnPath then sets RESULT_OK and finishes. The shared tip view is
 * shown when a group or icon request fails and is hidden when an icon list arrives.
 */
package com.project.aimotech.phomemom110.resource.icon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Icon;
import com.project.aimotech.basiclib.http.api.resource.dto.IconSort;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Icon library: icon groups on the left, the icons of the chosen group on the right. A tapped icon
 * is downloaded to its icon file, whose path goes back to the caller under EXTRA_PATH.
 */
public class IconManageActivity extends StateActivity {
    /**
     * Key of the result Intent extra that returnPath fills with the icon file path.
     */
    public static final String EXTRA_PATH = "path";

    /**
     * One API object serves both the group requests and the icon requests.
     */
    private final ResourceApi mResourceApi = new ResourceApi();
    private SortAdapter mSortAdapter;
    private IconAdapter mIconAdapter;
    /**
     * Failure tip shared by the group and icon requests; only a successful icon load hides it
     * again.
     */
    private TextView mTvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_manage_activity);
        initToolBar();
        mTvTitle.setText(R.string.icon_library);
        mTvTip = findViewById(R.id.tv_icon_tip);

        mSortAdapter = new SortAdapter();
        RecyclerView rvSort = findViewById(R.id.rv_icon_sort);
        rvSort.setAdapter(mSortAdapter);
        mIconAdapter = new IconAdapter();
        RecyclerView rvIcon = findViewById(R.id.rv_icon);
        rvIcon.setAdapter(mIconAdapter);

        // Must come after both adapters are set, since its callbacks write to them.
        loadSorts();
    }

    /**
     * Fetches the groups once. A non-empty answer selects the first group at once, so icons appear
     * without a tap. An empty or null answer leaves both lists empty and the tip hidden.
     */
    private void loadSorts() {
        mResourceApi.getIconSortList(new ApiCallback<List<IconSort>>() {
            @Override
            public void onSuccess(List<IconSort> sorts) {
                mSortAdapter.update(sorts);
                if (sorts != null && !sorts.isEmpty()) {
                    selectSort(0);
                }
            }

            @Override
            public void onFailed(int code) {
                mTvTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(Throwable throwable) {
                mTvTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Marks the row before the request so the highlight moves at once. The position must index a
     * loaded group, because get reads the adapter's list directly.
     */
    private void selectSort(int position) {
        mSortAdapter.setSelected(position);
        mResourceApi.getIconList(mSortAdapter.get(position).getId(), new ApiCallback<List<Icon>>() {
            @Override
            public void onSuccess(List<Icon> icons) {
                // A successful icon load clears any tip left by an earlier failure.
                mTvTip.setVisibility(View.GONE);
                mIconAdapter.update(icons);
            }

            @Override
            public void onFailed(int code) {
                mTvTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(Throwable throwable) {
                mTvTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The file is named after the icon id, which a saved label keeps for the icon.
     */
    private void selectIcon(Icon icon) {
        // A file saved by an earlier pick is returned at once, with no network call and no dialog.
        File iconFile = FileManager.getIconFile(icon.getId());
        if (iconFile.exists()) {
            returnPath(iconFile.getPath());
            return;
        }
        // The dialog covers the screen while the download runs, and both callbacks dismiss it.
        getLoadingDialog().show();
        GlideUtil.download(icon.getUrl(), iconFile, new GlideUtil.DownloadStateChangeListener() {
            @Override
            public void onComplete(String path) {
                getLoadingDialog().dismiss();
                // The path returned here is the one the download listener reports, not the one
                // read from iconFile.
                returnPath(path);
            }

            @Override
            public void onException(Throwable e) {
                getLoadingDialog().dismiss();
                // On failure the activity stays open so the user can pick another icon.
                ToastUtil.toastCenter(IconManageActivity.this, R.string.download_failed);
            }
        });
    }

    private void returnPath(String path) {
        // Returns the path to the caller and closes; the caller reads it with EXTRA_PATH.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
        finish();
    }

    /**
     * Group list with a single highlighted row, tracked by its index.
     */
    private class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<IconSort> mData = new ArrayList<>();
        /**
         * -1 means no row is highlighted, as is the case before the first groups arrive.
         */
        private int mSelected = -1;

        void update(List<IconSort> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        IconSort get(int position) {
            return mData.get(position);
        }

        void setSelected(int position) {
            mSelected = position;
            // A full rebind, so both the previously highlighted row and the new one redraw.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_manage_item_sort, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The inflated item's root view is used directly as the TextView.
            TextView tvName = (TextView) holder.itemView;
            tvName.setText(mData.get(position).getName());
            tvName.setSelected(position == mSelected);
            tvName.setOnClickListener(v -> {
                // Reads the position at tap time because the bound position can shift after
                // notifyDataSetChanged. Tapping the row that is already selected does nothing, so
                // its icons are not requested again.
                int index = holder.getAdapterPosition();
                if (index != mSelected) {
                    selectSort(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Icon> mData = new ArrayList<>();

        void update(List<Icon> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_manage_item_icon, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Icon icon = mData.get(position);
            ImageView ivIcon = holder.itemView.findViewById(R.id.iv_icon);
            GlideUtil.loadFromUrl(icon.getUrl(), ivIcon);
            // The icon is looked up at tap time from the current list, not captured at bind time.
            holder.itemView.setOnClickListener(v -> selectIcon(mData.get(holder.getAdapterPosition())));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
