/*
 * Runs the label specification panel: a vertical list of specs beside a vertical, non-swipeable
 * ViewPager2 with one LabelPagerFragment per spec at the same index. setLabelSpecs is the outside
 * entry point. It builds the fragments on the first call, gives the selected spec's papers to its
 * fragment, highlights the spec, and after a post moves the pager and marks the chosen paper.
 * mSelectSpecPos, mSelectPagerPos and mSelectPagerFragment record the current highlight, so the
 * old one can be cleared before a new one is set, both here and in each fragment's selection
 * listener. The confirm button hides the editor panel unless spec switching is showing.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.editor;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.spec.LabelSpecAdapter;
import com.project.aimotech.phomemom110.d30.ui.editor.fragment.LabelPagerFragment;
import com.project.aimotech.phomemom110.d30.ui.editor.fragment.LabelViewPagerFragment;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class LabelSeriesAction extends BaseAction {

    /**
     * Holds one fragment per spec in labelSpecs order, so a spec's index is also its pager page.
     */
    private List<LabelPagerFragment> pagerFragments = new ArrayList<>();
    private List<LabelSpec> labelSpecs = new ArrayList<>();
    private LabelSpecAdapter specAdapter;
    private RecyclerView specRecyclerView;
    private ViewPager2 labelViewPager;
    private View specContainer;
    /**
     * Device key sent to queryAllPaperGroup.
     */
    private static final String KEY_SN_D30 = "d30";
    private D30Api d30Api;
    private Button sureView;

    private int mSelectSpecPos = 0;
    /**
     * Paper index highlighted inside mSelectPagerFragment, or -1 before any has been marked.
     */
    private int mSelectPagerPos = -1;
    private LabelPagerFragment mSelectPagerFragment;

    @Override
    public void create(Context context) {
        // Inflates the layout before initView; initView must run before initListener, which
        // attaches to the adapter created in initRecyclerView.
        create(context, R.layout.d30_editor_expand_label_spec);
        d30Api = new D30Api();
        initView();
        initData();
        initListener();
    }

    /**
     * 设置标签规格
     */
    public void setLabelSpecs(List<LabelSpec> labelSpecs, int selectSpecPos, int selectPagerPos) {
        this.labelSpecs = labelSpecs;
        // True only when no fragments exist yet and the list is not empty, so fragments are built
        // once. For example, a first call with 3 specs builds 3 fragments; a later call skips
        // this, and an empty first call builds none.
        boolean specsChanged = pagerFragments.size() == 0 && labelSpecs.size() != pagerFragments.size();
        if (specsChanged) {
            showLabelSpec();
            createLabelPagerFragment(labelSpecs);
        }
        // Passes the selected spec's paper list into its fragment, but only when that index has a
        // fragment.
        if (selectSpecPos < pagerFragments.size()) {
            LabelSpec spec = labelSpecs.get(selectSpecPos);
            LabelPagerFragment pagerFragment = pagerFragments.get(selectSpecPos);
            pagerFragment.setLabelPagerData((ArrayList) spec.getLabelPagers());
        }
        mSelectSpecPos = selectSpecPos;
        if (specAdapter != null) {
            // Every other spec is unflagged and the selected one is flagged before the list is
            // handed to the adapter so that only it renders highlighted.
            for (LabelSpec spec : this.labelSpecs) {
                if (spec != null) {
                    spec.setSelected(false);
                }
            }
            this.labelSpecs.get(selectSpecPos).setSelected(true);
            specAdapter.setList(this.labelSpecs);
            // Scroll failures are caught and printed, so they do not stop the pager update below.
            try {
                specRecyclerView.scrollToPosition(mSelectSpecPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (labelViewPager != null) {
            // Posted so that the pager change and paper highlight run after the pending layout;
            // the previous paper highlight, possibly in another fragment, is cleared before the
            // new one is set.
            labelViewPager.post(() -> {
                labelViewPager.setCurrentItem(selectSpecPos);
                if (mSelectPagerPos != -1) {
                    if (mSelectPagerFragment != null)
                        mSelectPagerFragment.setSelectedPagerState(mSelectPagerPos, false);
                }
                mSelectPagerPos = selectPagerPos;
                // Reads the fragment at the selected spec index, so pagerFragments must already
                // cover that index.
                mSelectPagerFragment = pagerFragments.get(mSelectSpecPos);
                mSelectPagerFragment.setSelectedPagerState(mSelectPagerPos, true);
                // Shows the current label model's name in the editor activity.
                if (context instanceof D30EditorActivity) {
                    LabelContentView contentView = geLabelContentView();
                    if (contentView != null) {
                        LabelModel labelModel = contentView.getLabelModel();
                        if (labelModel != null) {
                            ((D30EditorActivity) context).setLabelName(labelModel.getName());
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        specContainer = view.findViewById(R.id.specContainer);
        specRecyclerView = view.findViewById(R.id.specRecyclerview);
        labelViewPager = view.findViewById(R.id.labelViewPager);
        sureView = view.findViewById(R.id.sureView);

        initRecyclerView();
        initViewPager();
    }

    private void initData() {

    }

    private void initListener() {
        if (specAdapter != null) {
            // Swiping is turned off in initViewPager, so the page is moved here to follow the
            // tapped spec.
            specAdapter.setOnItemClickListener((adapter, view, position) -> {
                handleSelectSpec(position);
                labelViewPager.setCurrentItem(position);
            });
        }
        if (sureView != null) {
            sureView.setOnClickListener(v -> {
                if (context instanceof D30EditorActivity) {
                    // While the switch-label-spec state is showing, the confirm button does
                    // nothing.
                    if (((D30EditorActivity) context).isShowSwitchLabelSpec()) {
                        return;
                    }
                    ((D30EditorActivity) context).hideEditorPanel();
                }
            });
        }
        // 拦截点击，避免穿透到下层视图
        specContainer.setOnClickListener(v -> {
        });
    }

    /**
     * Adds over-scroll to the spec list through OverScrollDecoratorHelper.
     */
    private void initRecyclerView() {
        specRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        specAdapter = new LabelSpecAdapter();
        specRecyclerView.setAdapter(specAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(specRecyclerView, 0);
    }

    private void initViewPager() {
        if (labelViewPager != null) {
            // Pages run vertically and cannot be swiped; code moves them with setCurrentItem.
            labelViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
            labelViewPager.setUserInputEnabled(false);
        }
    }

    /**
     * Clears the flag on the previous spec, sets it on the new one and resubmits the list, so
     * exactly one spec renders as selected.
     */
    private void handleSelectSpec(int position) {
        if (mSelectSpecPos != -1) {
            LabelSpec spec = labelSpecs.get(mSelectSpecPos);
            if (spec != null) {
                spec.setSelected(false);
            }
        }
        LabelSpec spec = labelSpecs.get(position);
        if (spec != null) {
            spec.setSelected(true);
        }
        specAdapter.setList(labelSpecs);
        mSelectSpecPos = position;
    }

    private void showLabelSpec() {
        if (specAdapter != null) {
            specAdapter.setList(labelSpecs);
        }
    }

    public List<LabelSpec> getLabelSpecs() {
        return labelSpecs;
    }

    /**
     * Calls onDestroy on each existing fragment, then appends a new fragment per spec, keyed by
     * spec id. The pager adapter is attached only when the context is an AppCompatActivity.
     */
    private void createLabelPagerFragment(List<LabelSpec> labelSpecs) {
        for (LabelPagerFragment fragment : pagerFragments) {
            fragment.onDestroy();
        }
        for (LabelSpec labelSpec : labelSpecs) {
            LabelPagerFragment pagerFragment = LabelPagerFragment.create(labelSpec.getId());
            pagerFragment.setLabelSpec(labelSpec);
            // A paper tapped in any fragment clears the highlight in whichever fragment held it,
            // then becomes the new selection.
            pagerFragment.setSelectPagerListener((pagerPos, fragment) -> {
                if (mSelectPagerFragment != null)
                    mSelectPagerFragment.setSelectedPagerState(mSelectPagerPos, false);
                mSelectPagerPos = pagerPos;
                mSelectPagerFragment = fragment;
                mSelectPagerFragment.setSelectedPagerState(mSelectPagerPos, true);
            });
            pagerFragments.add(pagerFragment);
        }
        if (context instanceof AppCompatActivity) {
            LabelViewPagerFragment fragmentPagerAdapter = new LabelViewPagerFragment((FragmentActivity) context, pagerFragments);
            labelViewPager.setAdapter(fragmentPagerAdapter);
        }
    }

    /**
     * Requests the spec groups for the d30 key and replaces labelSpecs with the result. The first
     * spec is preselected only when mSelectSpecPos is -1, then the list is shown and the fragments
     * are built. Failures and exceptions leave the panel unchanged.
     */
    private void queryAllPaperGroup() {
        d30Api.queryAllPaperGroup(KEY_SN_D30, new ApiCallback<List<LabelSpec>>() {
            @Override
            public void onSuccess(List<LabelSpec> paperGroups) {
                labelSpecs = paperGroups;
                if (labelSpecs.size() > 0 && mSelectSpecPos == -1) {
                    mSelectSpecPos = 0;
                    labelSpecs.get(0).setSelected(true);
                }
                showLabelSpec();
                createLabelPagerFragment(paperGroups);
            }

            @Override
            public void onFailed(int status) {

            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }


}
