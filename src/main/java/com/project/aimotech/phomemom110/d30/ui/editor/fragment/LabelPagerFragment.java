/*
 * Shows the label papers of one group in a vertical RecyclerView. The list comes from a LabelSpec
 * or list handed in before the view is created or, if the list is still empty on resume, from a
 * D30Api query by the group id given to create. Tapping a row asks the hosting D30EditorActivity's
 * LabelContentView to switch to that paper and, once it calls back, passes the position and this
 * fragment to the SelectPagerListener. The host can also mark a position selected or unselected,
 * which updates that item, refreshes its row and scrolls to it.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.spec.LabelPagerAdapter;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;

import java.util.ArrayList;
import java.util.List;

public class LabelPagerFragment extends Fragment {

    /**
     * Product key sent as the first argument of every paper query.
     */
    private static final String KEY_SN_D30 = "d30";
    private static final String KEY_GROUP_ID = "KEY_GROUP_ID";

    /**
     * Stays -1 when the fragment is built without create(), and -1 is then the id queried.
     */
    private Long groupId = -1L;
    /**
     * Starts empty; an empty list on resume starts the network fetch.
     */
    private List<LabelPager> pagers = new ArrayList<>();

    private RecyclerView pagerRecyclerView;
    private LabelPagerAdapter labelPagerAdapter;

    private SelectPagerListener selectPagerListener;
    private LabelSpec labelSpec;
    private D30Api d30Api;
    /**
     * Callback handed to LabelContentView.changeLabelPager; the click handler here ignores
     * isNewPager and forwards the click either way.
     */
    public interface SwitchLabelPagerListener{
        void changeLabelPager(boolean isNewPager);
    }
    public interface SelectPagerListener{
        void pagerChange(int position,LabelPagerFragment instance);
    }
    /**
     * Stores the group id in the arguments bundle, so it survives re-creation of the fragment;
     * onCreate reads it back.
     */
    public static LabelPagerFragment create(long groupId) {
        LabelPagerFragment fragment = new LabelPagerFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            groupId = bundle.getLong(KEY_GROUP_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        d30Api = new D30Api();
        View root = inflater.inflate(R.layout.d30_label_pager_fragment, container, false);
        pagerRecyclerView = root.findViewById(R.id.pagerRecyclerView);
        // initRecyclerView must run before initListener, because the listener is attached to the
        // adapter created there.
        initRecyclerView();
        initListener();
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagers.size() == 0) {
            this.getLabelPagerById(groupId);
        }
    }

    /**
     * Only replaces the field: the adapter gets the list when initRecyclerView runs, so the list
     * is shown only if this is called before the view is created.
     */
    public void setLabelPagerData(ArrayList<LabelPager> pagers) {
        this.pagers = pagers;
    }

    public void setSelectedPagerState(int position,boolean selected){
        // -1 and positions outside the list are ignored, so an empty list turns every call into a
        // no-op.
        if (position == -1 || position >= pagers.size())
            return;
        // Marks the fragment's list even before the adapter exists, so the state shows once
        // initRecyclerView hands the list over.
        pagers.get(position).setSelected(selected);
        if (null == labelPagerAdapter)
            return;
        List<LabelPager> data = labelPagerAdapter.getData();
        if (position < data.size()) {
            data.get(position).setSelected(selected);
            // A payload is passed so the adapter can rebind only part of the row instead of doing
            // a full rebind.
            labelPagerAdapter.notifyItemChanged(position,"no not refresh img");
            if (selected) {
                try {
                    // Posted so the scroll runs after the pending row change has been laid out.
                    pagerRecyclerView.post(() -> pagerRecyclerView.smoothScrollToPosition(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initRecyclerView() {
        if (null != pagerRecyclerView) {
            pagerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            labelPagerAdapter = new LabelPagerAdapter();
            labelPagerAdapter.setList(pagers);
            pagerRecyclerView.setAdapter(labelPagerAdapter);
            pagerRecyclerView.setHasFixedSize(true);
        }
    }

    private void initListener() {
        if (null != labelPagerAdapter) {
            labelPagerAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The listener hears of the click only when LabelContentView calls back, so a
                // paper switch that never calls back leaves the listener uninformed.
                LabelPager labelPager = labelPagerAdapter.getData().get(position);
                if (null != labelPager) {
                    handlePagerEvent(labelPager,(isNewPager)->{
                        if(null != selectPagerListener){
                            selectPagerListener.pagerChange(position,this);
                        }
                    });
                }
            });
        }
    }

    private void handlePagerEvent(LabelPager labelPager, SwitchLabelPagerListener switchLabelPagerListener) {
        FragmentActivity activity = getActivity();
        // Nothing happens when the host is any other activity or when the content view is null.
        if (activity instanceof D30EditorActivity) {
            LabelContentView labelContentView = ((D30EditorActivity) activity).getLabelContentView();
            if (null != labelContentView) {
                labelContentView.changeLabelPager(labelPager,switchLabelPagerListener);
            }
        }
    }

    private void getLabelPagerById(long groupId) {
        d30Api.queryPaperByGroupId(KEY_SN_D30, groupId, new ApiCallback<List<LabelPager>>() {
            @Override
            public void onSuccess(List<LabelPager> data) {
                // Keeps the spec's paper list in step with the fetched data when a spec has been
                // set.
                if (null != labelSpec){
                    labelSpec.setLabelPagers(data);
                }
                pagers = data;
                labelPagerAdapter.setList(data);
            }

            @Override
            public void onFailed(int code) {
                // Failures are only logged; pagers stays empty, so the next onResume queries
                // again.
                Log.e("label", code + " ");
            }

            @Override
            public void onException(Throwable e) {
                Log.e("label", e + " ");
            }
        });
    }

    public void setSelectPagerListener(SelectPagerListener selectPagerListener) {
        this.selectPagerListener = selectPagerListener;
    }

    public void setLabelSpec(LabelSpec labelSpec) {
        this.labelSpec = labelSpec;
        // labelSpec must be non-null. Its paper list replaces pagers and, as with
        // setLabelPagerData, reaches the adapter only if this is called before the view is
        // created.
        this.pagers = labelSpec.getLabelPagers();
    }
}
