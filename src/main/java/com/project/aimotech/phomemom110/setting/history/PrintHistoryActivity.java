/*
 * Shows saved templets as a paged history list. The data comes from Room queries that RxJava runs
 * on the io scheduler and delivers on the main thread. initData loads the first page and only then
 * builds the adapter, so each click handler either checks mAdapterHistory for null or can only
 * fire once the adapter exists. The date picker and the adapter's loadMore share mCurrentPage,
 * mStartDate and mEndDate, and a nonzero mStartDate makes paging use the date-range query. The
 * toolbar text toggles select mode, which shows the bottom bar for select-all and delete and
 * disables the date picker.
 */
package com.project.aimotech.phomemom110.setting.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basicres.dialog.TermPickerDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PrintHistoryActivity extends StateActivity {

    /**
     * 日期选择器
     */
    private TermPickerDialog mPickerDialog;
    private TextView mTvDatePicker;
    private CheckBox mCbSelectAll;
    private TextView mTvDelete;
    private RecyclerView mRvHistory;
    private ConstraintLayout mClNavbar;
    /**
     * Empty-state tip, shown when a query returns no rows or fails.
     */
    LinearLayout mLlTipContainer;

    TextView mTvSelectMode;
    HistoryAdapter mAdapterHistory;


    /**
     * Zero-based page index; picking a new date range resets it to 0, and each loadMore request
     * pre-increments it.
     */
    int mCurrentPage = 0;

    /**
     * Range bounds in milliseconds for the date query; mStartDate left at 0 means no range has
     * been picked, and loadMore uses that to choose the plain query.
     */
    long mStartDate = 0, mEndDate = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_history_activity);
        // initToolBar and initView must run before initEvent, which attaches listeners to the
        // views they create.
        initToolBar();
        initView();
        initEvent();
        // Loading runs last, and the adapter does not exist until its query returns, so clicks
        // that arrive earlier find mAdapterHistory null.
        initData();


    }

    /**
     * 标题栏
     */
    @Override
    protected void initToolBar() {
        super.initToolBar();
        mTvSelectMode = new TextView(this);
        mTvSelectMode.setText(R.string.select);
        mTvSelectMode.setTextColor(getResources().getColor(R.color.theme_text_accent));
        mTvSelectMode.setTextSize(14);

        addRightIcon(mTvSelectMode);
        mTvTitle.setText(R.string.history);

    }

    private void initView() {
        mTvDatePicker = findViewById(R.id.tv_data_picker);
        mCbSelectAll = findViewById(R.id.cb_all);
        mTvDelete = findViewById(R.id.tv_delete);

        mRvHistory = findViewById(R.id.rv_history);
        mClNavbar = findViewById(R.id.cl_navbar);
        mLlTipContainer = findViewById(R.id.ll_tip_container);
    }

    private void initEvent() {
        mTvSelectMode.setOnClickListener(v -> {
            if (mAdapterHistory == null) return;
            // Leaving select mode also unchecks select-all so the box starts unchecked next time.
            mAdapterHistory.toggleMode();
            if (mAdapterHistory.isSelectMode()) {//选择模式
                mTvSelectMode.setText(R.string.cancel);
                mClNavbar.setVisibility(View.VISIBLE);
                mTvDatePicker.setEnabled(false);
            } else {
                mTvSelectMode.setText(R.string.select);
                mClNavbar.setVisibility(View.GONE);
                mCbSelectAll.setChecked(false);
                mTvDatePicker.setEnabled(true);
            }
        });

        mCbSelectAll.setOnClickListener(v -> {
            if (mAdapterHistory == null) return;
            // Each click flips the adapter's select-all state, while the checkbox toggles its own
            // checked state.
            mAdapterHistory.toggleSelectMode();

        });

        mTvDelete.setOnClickListener(v -> {
            // Only the selected-count listener sets selected, and only while at least one item is
            // chosen, so with an empty selection this click does nothing.
            if (mTvDelete.isSelected()) {
                List<TempletDo> deletedList = mAdapterHistory.deleteSelected();
                // In select-all mode the database removes every templet whose id is not in the
                // returned list instead of deleting the listed rows; both branches run on the io
                // scheduler with no result handling.
                if (mAdapterHistory.isAllSelecMode()) {
                    Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                        List<Long> ids = new ArrayList<>();
                        for (TempletDo deletedTemplet : deletedList) {
                            ids.add(deletedTemplet.id);
                        }

                        AppDatabase.getInstance(getApplicationContext()).templetDao().deleteNotIn(ids);
                    }).subscribeOn(Schedulers.io())
                            .subscribe();

                } else {

                    Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                        AppDatabase.getInstance(getApplicationContext()).templetDao().delete(deletedList);
                    }).subscribeOn(Schedulers.io())
                            .subscribe();
                }

            }
        });


        mTvDatePicker.setOnClickListener(v -> {
            if (mPickerDialog == null) {
                mPickerDialog = new TermPickerDialog(this);
                mPickerDialog.setOnTermPickCompleteListener((startTime, endTime, term) -> {
                    mStartDate = startTime;
                    //加上最后一天
                    mEndDate = endTime + 1000 * 60 * 60 * 24;
                    mCurrentPage = 0;
                    // The list is replaced rather than appended because the page was reset to 0.
                    mTvDatePicker.setText(term);
                    AppDatabase.getInstance(this)
                            .templetDao()
                            .getHistoryTempletDate(mCurrentPage, mStartDate, mEndDate)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(list -> {
                                // An empty or failed result clears the list by passing null and
                                // shows the tip.
                                if (list.size() != 0) {
                                    mLlTipContainer.setVisibility(View.GONE);
                                    mAdapterHistory.update(list);
                                } else {
                                    mAdapterHistory.update(null);
                                    mLlTipContainer.setVisibility(View.VISIBLE);
                                }

                            }, throwable -> {
                                mAdapterHistory.update(null);
                                mLlTipContainer.setVisibility(View.VISIBLE);
                            });
                });
            }
            mPickerDialog.show();
        });


    }

    /**
     * Opens the editor with the value passed as a long extra under the key TEMPLET_PATH; the
     * adapter's loadHistory calls this.
     */
    final void showTemplet(long path) {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("TEMPLET_PATH", path);
        startActivity(intent);
    }

    private void initData() {
        AppDatabase.getInstance(this).
                templetDao().getTemplet(3, mCurrentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // With no history the tip is shown, both the select toggle and the date picker
                    // are hidden, and no adapter is created.
                    if (list.size() == 0) {
                        mLlTipContainer.setVisibility(View.VISIBLE);
                        mTvSelectMode.setVisibility(View.GONE);
                        mTvDatePicker.setVisibility(View.GONE);
                        return;
                    }
                    mAdapterHistory = new HistoryAdapter(this, list) {
                        @Override
                        protected void loadMore() {
                            // Once a range is picked, paging stays inside it; otherwise the next
                            // page of the plain query is fetched. Errors pass null to the
                            // adapter's loadMore.
                            if (mStartDate != 0) {
                                AppDatabase.getInstance(getApplicationContext())
                                        .templetDao()
                                        .getHistoryTempletDate(++mCurrentPage, mStartDate, mEndDate)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(list -> mAdapterHistory.loadMore(list),
                                                throwable -> mAdapterHistory.loadMore(null));
                            } else {
                                AppDatabase.getInstance(getApplicationContext()).templetDao().getTemplet(3, ++mCurrentPage)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(list -> mAdapterHistory.loadMore(list),
                                                throwable -> mAdapterHistory.loadMore(null));
                            }


                        }


                        @Override
                        protected void loadHistory(long path) {
                            showTemplet(path);
                        }

                        @Override
                        protected void onNull() {
                            mLlTipContainer.setVisibility(View.VISIBLE);
                            mTvSelectMode.setVisibility(View.GONE);
                        }
                    };
                    // The delete button's selected state follows whether the count is above zero,
                    // and that state gates the delete click.
                    mAdapterHistory.setSelectedCountListener(integer -> {
                        if (integer > 0) {
                            mTvDelete.setSelected(true);
                        } else {
                            mTvDelete.setSelected(false);
                        }
                    });
                    mRvHistory.setLayoutManager(new LinearLayoutManager(this));
                    mRvHistory.setAdapter(mAdapterHistory);
                }, throwable -> {
                    // A failed first load is treated like an empty history.
                    mLlTipContainer.setVisibility(View.VISIBLE);
                    mTvSelectMode.setVisibility(View.GONE);
                    mTvDatePicker.setVisibility(View.GONE);
                });

    }
}
