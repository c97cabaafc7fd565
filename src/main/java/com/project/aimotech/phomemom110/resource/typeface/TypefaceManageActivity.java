/*
 * Lets the user pick or download a font and returns the chosen id to the caller. Startup first
 * builds the adapter with the incoming selected id, then makes sure the built-in font row exists
 * in the database, then reads the stored groups. If any groups are stored, the local fonts are
 * shown before the network fetch. Otherwise the network fetch runs directly. A network result is
 * merged and shown, and its groups are saved. Selecting a font puts its id in the result and
 * finishes the screen.
 */
package com.project.aimotech.phomemom110.resource.typeface;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Typeface;
import com.project.aimotech.basiclib.http.api.resource.dto.TypefaceSort;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TypefaceDo;
import com.project.aimotech.phomemom110.db.table.TypefaceSortDo;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TypefaceManageActivity extends StateActivity {

    /**
     * The same key carries the incoming selected id and the returned id.
     */
    public static final String KEY_TYPEFACE_ID = "Typeface";

    private ExpandableListView mElvTypeface;
    private TypefaceAdapter mAdapterTypeface;

    /**
     * 资源Api
     */
    private ResourceApi mResouceApi;

    /**
     * Holds the database subscriptions and is cleared in onDestroy, so their callbacks stop once
     * the screen is gone.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.typeface_manage_activity);

        initToolBar();
        initView();

        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent, so no font is checked unless one has id 0.
        long id = 0;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                id = bundle.getLong(KEY_TYPEFACE_ID, 0);
            }
        }

        // initView must come first because the adapter is set on the list view. The adapter must
        // exist before initDownload, whose callbacks use it.
        initFontSortList(id);
        initLocalData();
        initDownload();
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    private void initLocalData() {
        Observable.create((ObservableOnSubscribe<Void>) e -> {
            // 默认字体不在数据库中时写入
            TypefaceDo typeface = AppDatabase.getInstance(this).typefaceDao().getTypeFaceInfo(1L);
            if (typeface == null) {
                AppDatabase.getInstance(this).typefaceDao().insert(
                        new TypefaceDo(1L, getResources().getString(R.string.syht), 0));
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        mTvTitle.setText(R.string.typeface_management);
    }

    public void unfoldExpandableListView() {
        // 展开所有分组
        for (int i = 0; i < mAdapterTypeface.getGroupCount(); i++) {
            mElvTypeface.expandGroup(i);
        }
    }
    private void initView() {
        mElvTypeface = findViewById(R.id.elv_typeface);
        // Returning true consumes group clicks, so groups cannot be collapsed.
        mElvTypeface.setOnGroupClickListener((parent, groupView, groupPosition, id) -> true);
    }

    private void initDownload() {
        mDisposables.add(AppDatabase.getInstance(this).typefaceSortDao().getAll()
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                    // If any groups are stored, the local fonts are loaded first. Otherwise the
                    // fetch goes straight to the network.
                    if (list.size() > 0) {
                        getDownloadList(list);
                    } else {
                        initData();
                    }
                }));
    }

    private void getDownloadList(List<TypefaceSortDo> sortList) {
        mDisposables.add(AppDatabase.getInstance(this).typefaceDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(typefaceList -> {
                    if (typefaceList.size() > 0) {
                        // Builds the groups in stored order and files each stored font under its
                        // sortId, with a null url so it shows as installed. A group with no fonts
                        // stays as an empty group.
                        List<TypefaceSort> typefaceSortList = new ArrayList<>();
                        for (TypefaceSortDo typefaceSortDo : sortList) {
                            TypefaceSort typefaceSort = new TypefaceSort(typefaceSortDo.sortId, typefaceSortDo.sortName, new ArrayList<>());
                            typefaceSortList.add(typefaceSort);

                            for (TypefaceDo typeface : typefaceList) {
                                if (typeface.sortId == typefaceSortDo.sortId) {
                                    typefaceSort.getList().add(new Typeface(typeface.typefaceId, typeface.typefaceName, null));
                                }
                            }
                        }

                        mAdapterTypeface.setLocalTypefaces(typefaceSortList);
                        unfoldExpandableListView();
                    }

                    // The network fetch always follows, whether or not local fonts were shown.
                    initData();
                }));
    }

    private void initData() {
        mResouceApi = new ResourceApi();
        mResouceApi.getTypefaceWithGroup(new ApiCallback<List<TypefaceSort>>() {

            @Override
            public void onSuccess(List<TypefaceSort> result) {
                if (result != null && !result.isEmpty()) {
                    mAdapterTypeface.setNetworkTypeface(result);
                    unfoldExpandableListView();
                    // Saves only the group ids and names. The adapter writes fonts one by one as
                    // their downloads complete.
                    saveSort(result);
                } else {
                    // A null or empty result replaces everything with the default group alone.
                    mAdapterTypeface.setDefaultTypeface();
                    unfoldExpandableListView();
                }
            }

            @Override
            public void onFailed(int code) {
                // On failure, anything already shown stays. The default group is filled in only if
                // nothing was loaded.
                mAdapterTypeface.setNullTypeface();
                unfoldExpandableListView();
            }

            @Override
            public void onException(Throwable e) {
                mAdapterTypeface.setNullTypeface();
                unfoldExpandableListView();
            }
        });
    }

    public void initFontSortList(long id) {
        mAdapterTypeface = new TypefaceAdapter(this) {
            @Override
            void onTypefaceSelected(long id) {
                // Any selection ends the screen with the chosen id.
                returnData(id);
            }
        };

        // The selected id is set before the adapter is attached, so the first bind already shows
        // the check mark.
        mAdapterTypeface.setSelectedTypefaceId(id);
        mElvTypeface.setAdapter(mAdapterTypeface);
    }

    private void saveSort(List<TypefaceSort> networkTypefaceList) {
        List<TypefaceSortDo> list = new ArrayList<>();
        for (TypefaceSort sort : networkTypefaceList) {
            list.add(new TypefaceSortDo(sort.getId(), sort.getName()));
        }

        Observable.create((ObservableOnSubscribe<Void>) e ->
                        AppDatabase.getInstance(this).typefaceSortDao().insertAll(list))
                .subscribeOn(Schedulers.io()).subscribe();
    }

    private void returnData(long id) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPEFACE_ID, id);
        // The id goes back under KEY_TYPEFACE_ID with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }
}
