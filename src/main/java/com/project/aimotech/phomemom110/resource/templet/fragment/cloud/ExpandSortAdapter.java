/*
 * Adapts a two-level list of Industry objects for an ExpandableListView, with each group's
 * childTemplateList as its children. Selection lives in the Industry objects' own isSelected
 * flags. The adapter remembers the last selected group and last clicked child positions, so it can
 * clear the old flag, set the new one and refresh. The owning screen calls setData first, then
 * setParentGroupSelected when a group expands and updateChildSelectedStatus on child clicks. It
 * also keeps the public currentOpenGroupIndex up to date itself.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.phomemom110.R;

import java.util.List;

public class ExpandSortAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Written by the owner's expand listener, not by the adapter; -1 means no group has been
     * opened yet.
     */
    public int currentOpenGroupIndex = -1;
    /**
     * Position of the group last flagged by setParentGroupSelected, or -1 before the first call.
     */
    private int mLastSelectedParentGroupPosition = -1;
    private List<Industry> mDataList;
    /**
     * Together with mLastClickChildIndex, the position of the last clicked child. Both are -1
     * until the first click and are not reset by setData.
     */
    private int mLastClickParentIndex = -1;
    private int mLastClickChildIndex = -1;

    public ExpandSortAdapter(Context context) {
        mContext = context;
    }

    public List<Industry> getData() {
        return mDataList;
    }

    /**
     * Stores the caller's list itself, so flags changed later on those Industry objects show on
     * the next refresh.
     */
    public void setData(List<Industry> industries) {
        mDataList = industries;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    /**
     * Assumes setData has run and that every group's childTemplateList is non-null.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mDataList.get(groupPosition).childTemplateList.size();
    }

    @Override
    public Industry getGroup(int groupPosition) {
        return mDataList.get(groupPosition);
    }

    @Override
    public Industry getChild(int groupPosition, int childPosition) {
        return mDataList.get(groupPosition).childTemplateList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mDataList.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mDataList.get(groupPosition).childTemplateList.get(childPosition).id;
    }

    /**
     * Declares ids stable; they are the Industry ids returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupItemViewHolder holder;
        // View recycling: a row is inflated and its holder stored as the tag only when no view is
        // handed back; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.templet_cloud_item_sort_parent, null, false);
            holder = new GroupItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupItemViewHolder) convertView.getTag();
        }
        Industry industry = mDataList.get(groupPosition);
        holder.setData(industry, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SortHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.templet_cloud_item_sort, null, false);
            holder = new SortHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SortHolder) convertView.getTag();
        }
        Industry industry = mDataList.get(groupPosition);
        holder.setData(industry.childTemplateList.get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class SortHolder {
        private TextView tvSortName;

        private View viewIndicator;


        public SortHolder(View convertView) {
            tvSortName = convertView.findViewById(R.id.tv_sort_name);
            viewIndicator = convertView.findViewById(R.id.view_indicator);
        }

        /**
         * The indicator bar shows only on the selected child.
         */
        private void setData(Industry industry) {
            viewIndicator.setVisibility(industry.isSelected ? View.VISIBLE : View.GONE);
            tvSortName.setText(industry.name);
        }
    }


    public class GroupItemViewHolder {
        TextView tvSortName;
        ImageView ivIndicator;
        ViewGroup vgGroupArea;

        GroupItemViewHolder(View convertView) {
            this.tvSortName = convertView.findViewById(R.id.tv_sort_name);
            this.ivIndicator = convertView.findViewById(R.id.iv_indicator);
            this.vgGroupArea = convertView.findViewById(R.id.vg_group_area);
        }

        /**
         * The arrow icon follows the expanded state. The row background is gray for the selected
         * group and white otherwise, with the colour resolved through LibraryKit's context rather
         * than mContext.
         */
        private void setData(Industry industry, Boolean isExpanded) {
            tvSortName.setText(industry.name);
            ivIndicator.setImageResource(isExpanded ? R.drawable.common_icon_indicator_open : R.drawable.common_icon_indicator_close);
            vgGroupArea.setBackgroundColor(LibraryKit.getContext()
                    .getResources()
                    .getColor(industry.isSelected ? R.color.gray : R.color.white));
        }
    }

    /**
     * Clicking the same child again returns before any refresh. Otherwise the previous child's
     * flag is cleared and the new position is stored and flagged. For example, with last (0,1), a
     * click on (2,0) clears child 1 of group 0 and sets child 0 of group 2.
     */
    void updateChildSelectedStatus(int parentIndex, int childIndex) {
        if (mLastClickParentIndex != -1 && mLastClickChildIndex != -1) {
            if (mLastClickParentIndex == parentIndex && mLastClickChildIndex == childIndex) {
                return;
            }
            mDataList.get(mLastClickParentIndex).childTemplateList.get(mLastClickChildIndex).isSelected = false;
        }
        mLastClickParentIndex = parentIndex;
        mLastClickChildIndex = childIndex;
        mDataList.get(parentIndex).childTemplateList.get(childIndex).isSelected = true;
        notifyDataSetChanged();
    }

    /**
     * Does nothing before setData. Clears the previous group's flag unless it is this same group,
     * then flags this one and refreshes so getGroupView repaints both backgrounds.
     */
    void setParentGroupSelected(int groupPosition) {
        if (mDataList == null) {
            return;
        }
        if (mLastSelectedParentGroupPosition != -1 && mLastSelectedParentGroupPosition != groupPosition) {
            mDataList.get(mLastSelectedParentGroupPosition).isSelected = false;
        }
        mDataList.get(groupPosition).isSelected = true;
        mLastSelectedParentGroupPosition = groupPosition;
        notifyDataSetChanged();
    }
}
