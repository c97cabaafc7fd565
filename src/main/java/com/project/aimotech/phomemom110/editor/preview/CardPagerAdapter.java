/*
 * Abstract ViewPager adapter that shows one preview bitmap per page inside a CardView. setPage
 * fixes the page count and reserves a slot per page in mViews. instantiateItem inflates a card,
 * fills it with the bitmap from getPage and records it in its slot, and destroyItem clears that
 * slot again, so getCardViewAt returns a card only for pages the pager currently holds. Each
 * bitmap is dithered on a small thread pool and then set on the main thread.
 */
package com.project.aimotech.phomemom110.editor.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.lens.XBitmapUtil;
import com.project.aimotech.phomemom110.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract  class CardPagerAdapter extends PagerAdapter implements CardAdapter {
    private List<CardView> mViews;

    private float mBaseElevation;
    /**
     * Three threads; further binds wait in an unbounded queue, so every bind is eventually run.
     */
    private ThreadPoolExecutor pool = new ThreadPoolExecutor(3,3,5,
            TimeUnit.SECONDS,new LinkedBlockingQueue<>());
    private Drawable drawable;

    /**
     * Page count returned by getCount; setPage sets it together with the slots in mViews.
     */
    private int page;

    public CardPagerAdapter() {
        mViews = new ArrayList<>();
        // Only used when a submit is rejected; the queue takes up to Integer.MAX_VALUE tasks, so
        // in practice that is after shutdown, where this policy drops the task without running it.
        pool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        // Lets idle threads exit after the 5-second keep-alive, so no threads stay alive while no
        // binds are pending.
        pool.allowCoreThreadTimeOut(true);
    }

    public void setPage(int page) {
        this.page = page;
        // Slots must exist before instantiateItem calls mViews.set. A second call appends rather
        // than resizes: setPage(3) then setPage(2) leaves five slots while getCount returns 2.
        for (int i = 0; i < page; i++) mViews.add(null);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Null for a page whose view is not instantiated or has been destroyed; ShadowTransformer
        // checks for that.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.editor_preview_adapter, container, false);
        container.addView(view);
        bind(position,view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // The base is read once from the first inflated card and reused for later ones; it is
        // re-read each time only while it is still 0.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        // With a base of 4 the maximum becomes 16, which is the most that ShadowTransformer sets:
        // base plus base times 3.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps the scroll effect from touching a view that is no longer in the
        // pager.
        mViews.set(position, null);
    }

    private void bind(int position,View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_preview);
        // Called synchronously on the thread running instantiateItem, and the result must not be
        // null, because its size is read straight away.
        Bitmap bitmap = getPage(position);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Wider bitmaps fill the width and taller ones fill the height. A 400x300 bitmap gets
        // MATCH_PARENT width, and a square one falls to the else branch.
        if(bitmap.getWidth()>bitmap.getHeight()){
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Only cards bound after setBackground see the new drawable; cards already shown keep
        // their earlier background.
        if (drawable!=null){
            imageView.setBackground(drawable);
        }else {
            imageView.setBackgroundResource(R.drawable.searchview_bg_white_line);
        }
        // dither off the main thread, then show the result on the main thread
        pool.submit(()->{
            XBitmapUtil.dither(bitmap);
            // subscribeOn(mainThread) makes the create callback, and so setImageBitmap, run on the
            // main thread; the emitter is never used, so nothing is emitted.
            Observable.create(e-> imageView.setImageBitmap(bitmap))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        });
    }

    /**
     * Supplies the bitmap for one page; the same object is later handed to the dither task and
     * then shown.
     */
    public abstract Bitmap getPage(int position);

    public void setBackground(String backgroundPath) {
        // A null path leaves any earlier drawable in place.
        if (backgroundPath!=null){
            drawable =  new BitmapDrawable(LibraryKit.getContext().getResources(),
                    BitmapUtil.loadBitmap(backgroundPath, 500));
        }
    }
}
