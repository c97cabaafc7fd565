/*
 * Runs the first-launch guide: a full-screen ViewPager shows three GuideFragment pages built up
 * front. start, which takes a View like a click handler, ends the guide by opening either the
 * login screen or the main screen, depending on whether a user token is stored.
 */
package com.project.aimotech.phomemom110.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.login.LoginActivity;
import com.project.aimotech.phomemom110.main.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:引导页
 */
public class GuideActivity extends StateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the guide pages; the flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_guide_activity);
        ViewPager vpGuide = findViewById(R.id.vp_guide);

        // The pager adapter returns these prebuilt instances instead of creating fragments in
        // getItem; only the third page passes true to setPage.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new GuideFragment().setPage(R.mipmap.main_bg_guide_1, false));
        fragments.add(new GuideFragment().setPage(R.mipmap.main_bg_guide_2, false));
        fragments.add(new GuideFragment().setPage(R.mipmap.main_bg_guide_3, true));

        vpGuide.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    public void start(View view) {
        // Reads the token from the "basic_info_sp" preferences file. An absent key yields the
        // empty default, so a user with no stored token is sent to LoginActivity and anyone with a
        // token goes straight to MainActivity.
        SharedPreferences sharedPreferences = LibraryKit.getContext().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE);
        String userToken = sharedPreferences.getString("userToken", "");
        Class<?> clazz;
        if (TextUtils.isEmpty(userToken)) {
            clazz = LoginActivity.class;
        } else {
            clazz = MainActivity.class;
        }
        startActivity(new Intent(this, clazz));
        // Finishing removes the guide from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
