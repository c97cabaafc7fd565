/*
 * Shows one page of an intro guide: an image and, on the last page only, a start view. Callers set
 * the page with setPage before the fragment is shown. onSaveInstanceState writes resId and isLast
 * to the bundle and onCreateView reads them back, so a fragment the system recreates shows the
 * same page.
 */
package com.project.aimotech.phomemom110.main.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.project.aimotech.phomemom110.R;

public class GuideFragment extends Fragment {
    private ImageView ivGuide;
    private TextView tvStart;

    private int resId;
    private boolean isLast;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_guide_fragment, null);
        if (savedInstanceState != null) {
            resId = savedInstanceState.getInt("resId");
            isLast = savedInstanceState.getBoolean("isLast");
        }

        ivGuide = view.findViewById(R.id.iv_guide);
        tvStart = view.findViewById(R.id.tv_start);

        ivGuide.setImageResource(resId);
        // tvStart is only made visible here and never hidden, so on other pages it keeps whatever
        // visibility the layout gives it.
        if (isLast) {
            tvStart.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resId", resId);
        outState.putBoolean("isLast", isLast);
    }

    /**
     * Returns this, so it can be chained straight after the constructor.
     */
    public GuideFragment setPage(@DrawableRes int resId, boolean isLast) {
        this.resId = resId;
        this.isLast = isLast;
        return this;
    }
}
