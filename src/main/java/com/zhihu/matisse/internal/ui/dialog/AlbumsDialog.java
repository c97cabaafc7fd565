/*
 * A full-screen popup that lists albums over a dimmed background. The constructor sizes the
 * window, builds the list with an AlbumAdapter and starts an AlbumCollection load, and the loaded
 * cursor is swapped into the adapter. Showing the popup plays an enter animation on the list.
 * Dismissal plays an exit animation and closes the window only when that animation ends. Album
 * clicks are passed to the AlbumSelectListener, and the popup does not close itself on selection.
 */
package com.zhihu.matisse.internal.ui.dialog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.model.AlbumCollection;
import com.zhihu.matisse.internal.ui.adapter.AlbumAdapter;
import com.zhihu.matisse.ui.D30MatisseActivity;

public class AlbumsDialog extends PopupWindow {

    private Context mContext;

    private RecyclerView mRvAlbum;

    private AlbumAdapter mAlbumAdapter;

    private FrameLayout backgroundView;

    private Animation animationIn, animationOut;

    public AlbumsDialog(Context context) {
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_albums, null, false);
        setContentView(inflate);
        // Screen-sized so that the dimmed background covers everything behind the list.
        setHeight(ScreenUtil.getScreenHeight());
        setWidth(ScreenUtil.getScreenWidth());
        // Focusable together with outside-touchable lets touches outside the window close it
        // through PopupWindow's own handling.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Translucent black with alpha 0x7b darkens the screen behind the album list.
        ColorDrawable dw = new ColorDrawable(Color.argb(0x7b, 0x00, 0x00, 0x00));
        setBackgroundDrawable(dw);
        // initViews must run before loadData, because the load callback writes into mAlbumAdapter.
        initViews();
        loadData();
    }

    private void initViews() {
        animationIn = AnimationUtils.loadAnimation(mContext, R.anim.photo_album_show);
        animationOut = AnimationUtils.loadAnimation(mContext, R.anim.photo_album_dismiss);
        mRvAlbum = getContentView().findViewById(R.id.rv_album);
        backgroundView = getContentView().findViewById(R.id.backgroundView);
        // The list takes 60% of the screen height; on a 2000 px screen that is 1200 px.
        mRvAlbum.getLayoutParams().height = (int) (0.6 * ScreenUtil.getScreenHeight());
        mRvAlbum.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Created with no cursor and with parentheses around counts; rows appear once onAlbumLoad
        // swaps a cursor in.
        mAlbumAdapter = new AlbumAdapter(null, mContext, true);
        mAlbumAdapter.setOnItemClickListener(album -> {
            if (mAlbumSelectListener != null) {
                mAlbumSelectListener.onAlbumSelected(album);
            }
        });
        // A tap on the background goes through the overridden dismiss, so the exit animation still
        // plays.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRvAlbum.setAdapter(mAlbumAdapter);
    }

    private void loadData() {
        AlbumCollection mAlbumCollection = new AlbumCollection();
        // The context must be a D30MatisseActivity, or this cast throws.
        mAlbumCollection.onCreate(((D30MatisseActivity) mContext), new AlbumCollection.AlbumCallbacks() {
            @Override
            public void onAlbumLoad(Cursor cursor) {
                mAlbumAdapter.swapCursor(cursor);
            }

            @Override
            public void onAlbumReset() {

            }
        });
        mAlbumCollection.loadAlbums();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height is reduced to the space below the anchor; with a 2000 px
        // screen and an anchor bottom at 300 it becomes 1700.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
        mRvAlbum.startAnimation(animationIn);
    }

    @Override
    public void dismiss() {
        // The window stays on screen while the exit animation runs.
        mRvAlbum.startAnimation(animationOut);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls PopupWindow's own dismiss rather than this override, which would otherwise
                // restart the animation instead of closing.
                AlbumsDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    public void setOnAlbumSelectListener(AlbumSelectListener listener) {
        mAlbumSelectListener = listener;
    }

    private AlbumSelectListener mAlbumSelectListener;

    public interface AlbumSelectListener {
        void onAlbumSelected(Album album);
    }

}
