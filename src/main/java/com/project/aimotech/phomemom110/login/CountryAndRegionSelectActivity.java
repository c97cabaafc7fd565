/*
 * Lets the user pick a country or region and returns it to the caller. loadData fetches groups
 * from the server and flattens them into one list, in which each group adds a header row followed
 * by its entries; the adapter displays that list. Typing in the search box hides the letter
 * sidebar and passes the text to the adapter. Touching a sidebar letter looks up a position for
 * that letter, and lifting the finger scrolls there. Tapping an entry returns the chosen Area with
 * RESULT_OK under KEY_SELECTED_AREA and finishes the screen.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.Area;
import com.project.aimotech.basiclib.http.api.user.dto.AreaResult;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.PinYinSideBar;
import com.project.aimotech.phomemom110.login.adapter.CountryAndRegionSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountryAndRegionSelectActivity extends BaseActivity {

    /**
     * Result extra key; BindAccountActivity reads the chosen Area from it in onActivityResult.
     */
    public static final String KEY_SELECTED_AREA = "selected_area";
    private RecyclerView mRvAreaList;
    private CountryAndRegionSelectAdapter mAdapter;
    private UserApi mUserApi;
    private TextView tvCharacter;
    /**
     * Written when a sidebar letter is touched and read when the finger lifts, so touches must
     * precede the lift. It starts at 0, so a lift with no letter touched scrolls to the top.
     */
    private int currentLocation = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_and_region_select);
        mUserApi = new UserApi();
        initToolBar();
        initViews();
        loadData();
    }

    private void initViews() {
        mTvTitle.setText(R.string.select_country_and_area);
        mRvAreaList = findViewById(R.id.rv_list);
        EditText mEtSearch = findViewById(R.id.et_search);
        PinYinSideBar mPinYinSideBar = findViewById(R.id.sidebar);
        tvCharacter = findViewById(R.id.tv_character);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvAreaList.setLayoutManager(mLayoutManager);
        // Starts empty; rows arrive through addNewData once the request succeeds.
        mAdapter = new CountryAndRegionSelectAdapter(new ArrayList<>(),this);

        // The Area passed here is returned in the result intent, and the screen finishes right
        // away.
        mAdapter.setOnClickListener((position, area) -> {
            Intent intent = new Intent();
            intent.putExtra(KEY_SELECTED_AREA,area);
            setResult(RESULT_OK,intent);
            finish();
        });

        mRvAreaList.setAdapter(mAdapter);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    // The sidebar shows only while the search box is empty; any non-empty text
                    // hides it.
                    mPinYinSideBar.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
                    mAdapter.getKeyWordList(s.toString());
                }
            }
        });

        mPinYinSideBar.setOnCharacterClickListener(new PinYinSideBar.onCharacterClickListener() {
            //右侧所有字母可点击，显示所选字母
            @Override
            public void onClick(int position, String characterName) {
                tvCharacter.setVisibility(View.VISIBLE);
                tvCharacter.setText(characterName);
                if (null != mAdapter) {
                    currentLocation = mAdapter.getPrefixPosition(characterName);
                }
            }

            //手指抬起时，隐藏之前显示的字母并滚动到对应位置
            @Override
            public void onActionUp() {
                tvCharacter.setVisibility(View.GONE);
                moveToPosition(currentLocation);
            }
        });
    }

    private void loadData() {
        mUserApi.getCountryAndRegionWithLoading(getLoadingDialog(),new ApiCallbackWithErrorMessage<List<AreaResult>>() {
            @Override
            public void onSuccess(List<AreaResult> areaResults) {
                //实体类
                List<RegionEntity> dataList = new ArrayList<>();
                //数据类型封装
                for (AreaResult areaResult : areaResults){
                    String prefix = areaResult.getPrefix();
                    RegionEntity mainEntity = new RegionEntity();
                    mainEntity.isPrefix(true);
                    mainEntity.setPrefix(areaResult.getPrefix());
                    dataList.add(mainEntity);
                    for (Area area : areaResult.getSms()){
                        RegionEntity bean = new RegionEntity();
                        bean.isPrefix(false);
                        bean.setPrefix(area.getPrefix());
                        bean.setData(area);
                        dataList.add(bean);
                    }
                }
                // The adapter receives the whole flattened list in one call.
                if (null != mAdapter) {
                    mAdapter.addNewData(dataList);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {

            }

            @Override
            public void onException(Throwable e) {

            }
        });

    }

    /**
     * A value of -1 is skipped. scrollToPosition alone only brings the row into view;
     * scrollToPositionWithOffset with offset 0 then places it at the top of the list.
     */
    private void moveToPosition(int n) {
        if (n != -1) {
            mRvAreaList.scrollToPosition(n);
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRvAreaList.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(n, 0);
            }
        }
    }

    /**
     * Row model for the flattened list: header rows set isPrefix to true and hold only a prefix,
     * while entry rows also hold the Area that is returned on selection.
     */
    public class RegionEntity{
        private String prefix;
        private Boolean isPrefix;
        private Area data;

        public Boolean getIsPrefix() {
            return isPrefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public Area getData(){

            return data;

        }

        public void setData(Area data){

            this.data = data;

        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * A setter despite its name; it stores the header flag that getIsPrefix returns.
         */
        public void isPrefix(Boolean prefix) {
            isPrefix = prefix;
        }
    }
}
