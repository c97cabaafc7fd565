/*
 * Lists templates stored in the local database, filtered by mType and mSecondType and read in
 * pages numbered from 0. Each resume runs the page-0 query on an io thread, observes it on the
 * main thread and builds a new TempletAdapter whose loadMore reads the next pages. A tap opens the
 * detail screen for type 1 and the editor for other types. Delete removes the row in the
 * background and the adapter item at once. Only the page-0 query is kept in mDisposable, which is
 * disposed when the view goes.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.type;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.TemplateDetailActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.type.adapter.TempletAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */
public class TypeFragment extends Fragment {

    private RecyclerView mRvTemplet;
    /**
     * Used as the first filter of the query, and to pick between the detail screen and the editor.
     */
    int mType;
    TempletAdapter mAdapterTemplet;
    /**
     * Zero-based here, unlike the server pages in TemplateFragment, which start at 1.
     */
    int mCurrentPage;
    private int mSecondType;
    /**
     * The first-page query, whose callbacks use getView(). It is dropped with the view.
     */
    private Disposable mDisposable;

    public TypeFragment() {
        // Required empty public constructor
    }

    public TypeFragment(int type) {
        // Delegates with a second type of 0.
        this(type, 0);
    }

    /**
     * Both tags go into the arguments as well, so a fragment the system recreates through the
     * empty constructor keeps its filter.
     */
    public TypeFragment(int type, int secondType) {
        mType = type;
        mSecondType = secondType;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("second_type", secondType);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.templet_fragment_type, null);
        // Read back from the arguments so a recreated fragment restores both filters.
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
            mSecondType = getArguments().getInt("second_type");
        }
        mRvTemplet = v.findViewById(R.id.rv_templet);
        mRvTemplet.setLayoutManager(new LinearLayoutManager(getContext()));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the editor or detail screen reloads page 0 and
        // replaces the adapter.
        loadData();
    }

    private void loadData() {
        // Each load starts over at page 0, discarding rows from pages loaded earlier.
        mCurrentPage = 0;
        mDisposable = AppDatabase.getInstance(getContext()).templetDao().getTemplet(mType, mSecondType, mCurrentPage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(templetDos -> {
            // An empty result shows the empty tip and leaves any earlier adapter attached.
            if (templetDos.size() != 0) {
                getView().findViewById(R.id.ll_tip_container).setVisibility(View.GONE);
                getView().findViewById(R.id.ll_tip_empty).setVisibility(View.GONE);
                mAdapterTemplet = new TempletAdapter(getContext(), templetDos) {
                    @Override
                    public void loadTemplet(long id) {
                        // Type 1 goes to the detail screen with the id as material_id. Every other
                        // type opens the editor directly.
                        if (mType == 1) {
                            startActivity(new Intent(getActivity(), TemplateDetailActivity.class).putExtra("material_id", id));
                        } else {
                            showTemplet(id);
                        }
                    }

                    @Override
                    protected void loadMore() {
                        // The paging query passes both tags and the incremented page. A query
                        // error ends paging with null.
                        AppDatabase.getInstance(getContext()).templetDao().getTemplet(mType, mSecondType, ++mCurrentPage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(templetDos -> {
                            if (templetDos.size() != 0) {
                                mAdapterTemplet.loadMore(templetDos);
                            } else {
                                mAdapterTemplet.loadMore(null);
                            }
                        }, e -> mAdapterTemplet.loadMore(null));
                    }


                    @Override
                    protected void onNull() {
                        getView().findViewById(R.id.ll_tip_empty).setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void delete(TempletDo td) {
                        ConfirmDialog con = new ConfirmDialog(getContext());
                        con.setTitle(R.string.delete_templet_tip);
                        con.setMessage(R.string.delete_templet_msg);
                        con.setSelectListener(new ConfirmDialog.SelectListener() {
                            @Override
                            public void onNegative() {
                                con.dismiss();
                            }

                            @Override
                            public void onPositive() {
                                Observable.create(emitter -> {
                                    AppDatabase.getInstance(getContext()).templetDao().deleteTemplet(td);
                                }).subscribeOn(Schedulers.io()).subscribe();
                                con.dismiss();
                                mAdapterTemplet.delete(td.id);
                            }
                        });
                        con.show();
                    }
                };
                mRvTemplet.setAdapter(mAdapterTemplet);
            } else {
                getView().findViewById(R.id.ll_tip_empty).setVisibility(View.VISIBLE);
            }
        }, throwable -> {
            // A query error shows the tip container.
            getView().findViewById(R.id.ll_tip_container).setVisibility(View.VISIBLE);
        });
    }


    @Override
    public void onDestroyView() {
        // Disposes only the page-0 query. The loadMore and delete subscriptions are not held.
        super.onDestroyView();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread and posts it otherwise.
     * It needs an attached activity.
     */
    final void showTemplet(long id) {
        getActivity().runOnUiThread(()->{
            Intent intent = new Intent(getContext(), EditorActivity.class).putExtra("TEMPLET_PATH", id);
            startActivity(intent);
        });
    }
}
