/*
 * Shows the saved label templates of one type from the local database in a swipe-refreshable list,
 * and lets the user open one in the editor or select several and delete them. The type comes from
 * the fragment arguments and is the tag passed to the template query on every load. Loads run on
 * each resume, each swipe and after each delete. Check mode is toggled by the host HistoryActivity
 * through showOrHideCheckButton, which shows the checkboxes and the delete bar, and the fragment
 * reports the mode back so the activity can update its right button. The adapter's check callback
 * and the check-all box keep each other in step through dealWithCheckAll.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.db.D30AppDatabase;
import com.project.aimotech.phomemom110.d30.db.table.Template;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.history.adapter.LocalHistoryAdapter;
import com.project.aimotech.phomemom110.d30.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocalHistoryFragment extends Fragment implements BaseHistoryFragment {
    private static final String KEY_TYPE_HISTORY = "history_type";
    LocalHistoryAdapter mAdapter;
    static final int TYPE_PRINT_SAVED = 1;
    static final int TYPE_PRINT_PRINT_HISTORY = 4;

    private TextView mBtnDelete;
    private CheckBox mCbCheckAll;
    private LinearLayout mVgDeleteArea;
    private RecyclerView mRvLabelList;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * True while rows show checkboxes; it is set together with the adapter's own check mode by
     * showCheck and hideCheck, and reset when a load returns no rows.
     */
    private boolean mHasShowCheck = false;
    /**
     * Tag for getSavedTemplateByTag; it stays 0 when the fragment is created without arguments.
     */
    private int mCurrentType;

    /**
     * Stores the type in the arguments, so it survives the fragment being recreated and is read
     * back in onCreate.
     */
    public static LocalHistoryFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE_HISTORY, type);

        LocalHistoryFragment fragment = new LocalHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentType = getArguments().getInt(KEY_TYPE_HISTORY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list match the database each time the fragment comes
        // back into view.
        refreshData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d30_fragment_history, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //rv
        mRvLabelList = view.findViewById(R.id.rv_history_list);
        mRvLabelList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter is built only after the RecyclerView is found, because initAdapter wraps the
        // RecyclerView in a weak reference and inflates the empty view with it as parent.
        initAdapter();
        mRvLabelList.setAdapter(mAdapter);

        //delete area
        mVgDeleteArea = view.findViewById(R.id.vg_delete);
        mCbCheckAll = view.findViewById(R.id.cb_check_all);
        // The size guards stop a programmatic change from dealWithCheckAll from wiping a
        // selection. With 3 items all checked, unticking one gives a count of 2, dealWithCheckAll
        // unticks this box, and since 2 is not 3 the other two stay checked; a user untick while
        // all are checked clears them.
        mCbCheckAll.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (isCheck) {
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
        mBtnDelete.setOnClickListener(view1 -> {
            // With nothing marked, no dialog is shown.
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
                    // getCheckedItem builds a new list, so the delete works on the selection as it
                    // stands when the user confirms.
                    deleteItems(mAdapter.getCheckedItem());
                    dialog.dismiss();
                }
            });
            dialog.showD30ConfirmDialog();
        });

        //refresh
        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // A swipe runs the same reload as onResume; the spinner is stopped whether the query
        // succeeds or fails.
        mRefreshLayout.setOnRefreshListener(() -> refreshData());
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.d30_colorPrimary));
    }

    private void initAdapter() {
        mAdapter = new LocalHistoryAdapter();
        mAdapter.weakRecyclerView = new WeakReference<>(mRvLabelList);
        mAdapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.d30_common_layout_empty, mRvLabelList, false));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(mAdapter.getItem(position) == null) {
                return;
            }
            // In check mode a tap toggles the mark instead of opening the editor. The payload
            // routes the rebind to the payload overload of convert, which only rebinds the
            // checkbox so the thumbnail is not reloaded. Its setChecked then fires the checkbox
            // listener, which reports the new count to dealWithCheckAll.
            if (mAdapter.isCheckMode()) {
                Template item = (Template)adapter.getData().get(position);
                item.isCheck = !item.isCheck;
                mAdapter.notifyItemChanged(position, "do not refresh img");
            } else {
                gotoEditor(mAdapter.getItem(position));
            }
        });

        mAdapter.setOnCheckChangeListener(this::dealWithCheckAll);
    }

    private void gotoEditor(Template item) {
        // The template's content is read from a JSON file located by its id, and the editor
        // receives it parsed into a LabelModel.
        String json = FileUtils.readToString(FileManager.getD30TemplateFile(item.id));
        LabelModel labelModel = new Gson().fromJson(json, LabelModel.class);
        // If parsing yields no model, the tap does nothing.
        if (labelModel == null) {
            return;
        }
        // The row id is turned into its string form for the model.
        labelModel.setId(item.id + "");

        new Handler(Looper.getMainLooper()).post(() -> {
            Intent i = new Intent(getActivity(), D30EditorActivity.class);
            i.putExtra("labelModel", labelModel);
            startActivity(i);
        });
    }

    private void dealWithCheckAll(int checkCount) {
        // Delete is enabled only when at least one row is marked, and the check-all box is ticked
        // only when the count equals the row count, e.g. 5 of 5.
        mBtnDelete.setEnabled(checkCount > 0);

        if (checkCount == mAdapter.getData().size()) {
            mCbCheckAll.setChecked(true);
        } else {
            mCbCheckAll.setChecked(false);
        }
    }

    final void deleteItems(List<Template> checkedItem) {
        // Runs the database delete on an io thread, then posts a reload to the refresh layout so
        // the list drops the deleted rows.
        Observable.create(e -> {
            D30AppDatabase.getInstance(getActivity()).templateDao().deleteTemplates(checkedItem);
            mRefreshLayout.post(() -> {
                loadData(true);
            });
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void refreshData() {
        loadData(true);
        // The spinner is shown right away and loadData's callbacks hide it again; unticking
        // check-all here clears the marks only if every row was marked, per its listener.
        mRefreshLayout.setRefreshing(true);
        mCbCheckAll.setChecked(false);
    }

    private void loadData(boolean refresh) {
        // The query runs on an io thread and delivers on the main thread, where the adapter and
        // views are touched.
        D30AppDatabase.getInstance(getActivity()).templateDao().getSavedTemplateByTag(mCurrentType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // With no rows there is nothing left to select, so check mode is left and the
                    // host activity is told to reset its button.
                    if (list == null || list.size() == 0) {
                        hideCheck();
                        mHasShowCheck = false;
                        HistoryActivity parentActivity = (HistoryActivity) getActivity();
                        if (parentActivity != null) {
                            parentActivity.updateRightButton(false);
                        }
                    }
                    mAdapter.setNewInstance(list);
                    mRefreshLayout.setRefreshing(false);
                }, throwable -> {
                    mRefreshLayout.setRefreshing(false);
                    // On failure the old rows stay and the user sees a toast.
                    ToastUtil.toastCenter(getActivity(), R.string.load_failed);
                    throwable.printStackTrace();
                });
    }

    @Override
    public void showOrHideCheckButton() {
        // Check mode can't be entered with an empty list, and the host's button state is then left
        // as it is.
        if (mAdapter.getData().isEmpty()) {
            return;
        }
        if (mHasShowCheck) {
            hideCheck();
            mHasShowCheck = false;
        } else {
            showCheck();
            mHasShowCheck = true;
        }

        // The host is told the new mode so its right button matches; the cast requires the
        // fragment to live in HistoryActivity.
        HistoryActivity parentActivity = (HistoryActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.updateRightButton(mHasShowCheck);
        }
    }

    private void showCheck() {
        mAdapter.showCheck();
        mVgDeleteArea.setVisibility(View.VISIBLE);
    }

    private void hideCheck() {
        mAdapter.hideCheck();
        mVgDeleteArea.setVisibility(View.GONE);
        // Leaving check mode drops all marks: directly when check-all is off, or otherwise by
        // unticking the box, whose listener clears them when every row is marked.
        if (!mCbCheckAll.isChecked()) {
            mAdapter.clearCheck();
        } else {
            mCbCheckAll.setChecked(false);
        }
    }

    @Override
    public boolean isShowCheck() {
        return mHasShowCheck;
    }
}
