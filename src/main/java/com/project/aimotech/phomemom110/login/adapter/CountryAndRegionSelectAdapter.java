/*
 * Shows a list of regions grouped under letter headers in a RecyclerView, lets the list be
 * narrowed by a country-name keyword, and reports taps on region rows to a listener. Each row is a
 * RegionEntity that is either a header (getIsPrefix) or carries an Area, and the row's view type
 * picks the layout and holder. Filtering swaps the data reference, while originalData keeps the
 * unfiltered list saved at the first search. resetData puts that list back, and getPrefixPosition
 * resets before looking up a header so the index it returns matches the full list.
 */
package com.project.aimotech.phomemom110.login.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.user.dto.Area;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.login.CountryAndRegionSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class CountryAndRegionSelectAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; header rows
     * use TYPE_PREFIX and all other rows use TYPE_ITEM.
     */
    public static final int TYPE_PREFIX = 2;
    public static final int TYPE_ITEM = 1;

    private LayoutInflater layoutInflater;
    private List<CountryAndRegionSelectActivity.RegionEntity> data;
    /**
     * Unfiltered list, captured the first time a search result replaces data; it stays null until
     * then.
     */
    private List<CountryAndRegionSelectActivity.RegionEntity> originalData;

    public CountryAndRegionSelectAdapter(List<CountryAndRegionSelectActivity.RegionEntity> data, Context context) {
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown list and redraws everything. The old list is emptied in place first, so
     * any other holder of that list reference sees it empty afterwards.
     */
    public void addNewData(List<CountryAndRegionSelectActivity.RegionEntity> newData) {
        // Clearing the current list when it is the new one would wipe the data
        if (data != newData) {
            data.clear();
        }
        data = newData;
        notifyDataSetChanged();
    }

    public void resetData() {
        if (originalData != null) {
            addNewData(originalData);
        }
    }

    /**
     * Returns the index of the first header row whose prefix equals character. For rows [A-header,
     * item, item, B-header] and "B" it returns 3. Any filter is cleared first, and 0 is returned
     * when no header matches or the list is empty.
     */
    public int getPrefixPosition(String character) {
        resetData();
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                CountryAndRegionSelectActivity.RegionEntity itemEntity = data.get(i);
                if (itemEntity.getIsPrefix()) {
                    if (character.equals(itemEntity.getPrefix())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Shows a search result without clearing anything. Only the first call saves the current list
     * as originalData, so later searches still start from the full list rather than from the
     * previous result.
     */
    private void updateSearchData(List<CountryAndRegionSelectActivity.RegionEntity> newData) {
        if (originalData == null) {
            originalData = data;
        }
        data = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position).getIsPrefix()) {
            return TYPE_PREFIX;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PREFIX) {
            return new PrefixViewHolder(layoutInflater.inflate(R.layout.area_select_item_prefix, parent, false));
        } else {
            return new AreaViewHolder(layoutInflater.inflate(R.layout.area_select_item_area, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CountryAndRegionSelectActivity.RegionEntity itemEntity = data.get(position);
        if (holder instanceof AreaViewHolder) {
            final Area area = itemEntity.getData();
            AreaViewHolder areaViewHolder = (AreaViewHolder) holder;
            areaViewHolder.tvName.setText(area.getCountry());
            // The area code is shown with a leading plus, so 86 becomes "+86".
            areaViewHolder.tvAreaCode.setText("+" + area.getAreaCode());
            // The listener receives the adapter position captured at bind time together with the
            // row's Area.
            areaViewHolder.itemView.setOnClickListener(view -> {
                if (mClickListener != null) {
                    mClickListener.onClick(position, area);
                }
            });
        } else {
            PrefixViewHolder prefixViewHolder = (PrefixViewHolder) holder;
            String prefix = itemEntity.getPrefix();
            prefixViewHolder.tvPrefix.setText(prefix);
        }
    }

    /**
     * Filters by case-sensitive substring match on the country name. An empty or null keyword
     * restores the unfiltered list instead of filtering.
     */
    public void getKeyWordList(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            resetData();
            return;
        }
        List<CountryAndRegionSelectActivity.RegionEntity> newData = new ArrayList<>();
        // Filter against the original data when it is available
        List<CountryAndRegionSelectActivity.RegionEntity> tempList = (originalData == null) ? data : originalData;
        for (CountryAndRegionSelectActivity.RegionEntity itemEntity : tempList) {
            // Rows whose getData() is null are dropped. A match needs the keyword inside
            // getCountry(), so "ran" keeps a row whose country is "France".
            if (itemEntity.getData() != null && itemEntity.getData().getCountry().contains(keyword)) {
                newData.add(itemEntity);
            }
        }
        updateSearchData(newData);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    class PrefixViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPrefix;

        public PrefixViewHolder(View view) {
            super(view);
            tvPrefix = (TextView) view.findViewById(R.id.tv_prefix);
        }
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvAreaCode;

        public AreaViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvAreaCode = (TextView) view.findViewById(R.id.tv_area_code);
        }
    }

    /**
     * Optional; while it is null, taps on region rows do nothing.
     */
    private onClickListener mClickListener;

    public void setOnClickListener(onClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface onClickListener {
        void onClick(int postion, Area area);
    }

}
