/*
 * Wraps Glide calls that load images into views and download them to files. Loaders without a
 * Context parameter bind their request to the context from LibraryKit. The thumbnail, image and
 * background loaders use the Context they are given. For downloads, Glide fetches the
 * original-size image into its cache, FileUtil.copyFile copies that cached file to the requested
 * File, and the request is then cleared so Glide can release it. download does this on an RxJava
 * io thread and reports to the listener on the main thread, while downloadSync blocks its caller.
 */
package com.project.aimotech.basiclib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.R;
import com.project.aimotech.basiclib.transform.RoundedCornersTransformation;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Glide加载图片
 */
public class GlideUtil {
    public static void loadFromUrl(String url, ImageView imageView) {
        // Uses Glide's default caching.
        Glide.with(LibraryKit.getContext()).load(url).into(imageView);
    }

    public static void loadFromUrlNotCache(String url, ImageView imageView) {
        // Skips both the disk cache and the memory cache, so every call fetches the image again.
        Glide.with(LibraryKit.getContext()).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageView);
    }

    public static void loadGifFromLocal(int localGif, ImageView imageView) {
        // localGif goes to load as an int, which Glide treats as a resource id, and the result is
        // decoded as an animated GIF.
        Glide.with(LibraryKit.getContext()).asGif().load(localGif).into(imageView);
    }

    public static void loadRadiusImage(String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        // In Glide 4 transform changes this options object in place, so ignoring its return value
        // still applies the rounded corners.
        options.transform(new RoundedCornersTransformation(8, 0, RoundedCornersTransformation.CornerType.ALL));
        Glide.with(LibraryKit.getContext()).load(url).apply(options).into(imageView);
    }

    public static void loadFromUrlCache(String url, ImageView imageView) {
        // DiskCacheStrategy.RESOURCE keeps only the decoded, transformed result on disk, not the
        // original data.
        Glide.with(LibraryKit.getContext()).
                load(url).
                apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).
                into(imageView);
    }


    /**
     * 加载缩略图
     *
     * @param width  缩略图大小
     * @param uri    图片地址
     * @param holder 占位符
     * @param view   目标ImageView
     */
    public static void loadThumbnail(Context context, int width, Drawable holder, ImageView view, Uri uri) {
        // asBitmap decodes a single still image, so an animated source shows one frame.
        // override(width, width) asks for a square that centerCrop fills, and holder is shown
        // until the load finishes.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().override(width, width).placeholder(holder).centerCrop())
                .into(view);
    }

    /**
     * 加载图片
     *
     * @param width  图片宽度
     * @param height  图片高度
     * @param uri    图片地址
     * @param view   目标ImageView
     */
    public static void loadImage(Context context, int width, int height, ImageView view, Uri uri) {

        // override sets the target size, and fitCenter scales the image to fit inside it while
        // keeping its aspect ratio. Priority.HIGH moves the request ahead of lower-priority loads.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(width, height).priority(Priority.HIGH).fitCenter())
                .into(view);
    }

    public static void loadDrawable(Context context, int width, int height, String url, View view) {
        // The result goes into a SimpleTarget and becomes the view's background, so any View can
        // be used, not only an ImageView. The corners use the same rounding as loadRadiusImage.
        Glide.with(context).load(url).apply(new RequestOptions()
                .transform(new RoundedCornersTransformation(8, 0, RoundedCornersTransformation.CornerType.ALL))
                .override(width, height)
                .error(R.drawable.shape_backgroud_white)).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }
        });
    }

    public static void loadDrawable(Context context, int width, int height, Drawable drawable, View view) {
        // Same as the URL variant, except that it loads an existing Drawable and passes 10 instead
        // of 8 to the corner transformation.
        Glide.with(context).load(drawable).apply(new RequestOptions()
                .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL))
                .override(width, height)
                .error(R.drawable.shape_backgroud_white)).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }
        });
    }

    /**
     * 下载图片资源
     *
     * @param url      图片源
     * @param file     目标File
     * @param listener 下载完成回调
     */
    public static void download(String url, File file, DownloadStateChangeListener listener) {
        // The body runs only on subscription, on the io scheduler set below, because target.get()
        // blocks until Glide has the file.
        Observable<File> observable = Observable.create(emitter -> {
            //同步下载，返回一个返回文件的地址的Future对象
            FutureTarget<File> target = Glide.with(LibraryKit.getContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            //使用future.get获取资源file
            try {
                // bitFile is the original-size image in Glide's cache. It is copied out so the
                // result does not depend on that cache.
                File bitFile = target.get();
                if (FileUtil.copyFile(bitFile, file)) {
                    // Only onComplete or onError is ever emitted, never onNext, so success reaches
                    // the listener only through onComplete.
                    emitter.onComplete();
                } else {
                    emitter.onError(new IOException("download ResBmp failed"));
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                emitter.onError(e);
            } catch (InterruptedException e) {
                e.printStackTrace();
                emitter.onError(e);
            } finally {
                // Clearing in finally releases the Glide request after success and failure alike,
                // once the copy has been made.
                Glide.with(LibraryKit.getContext()).clear(target);
            }
        });

        Observer<File> observer = new DisposableObserver<File>() {
            @Override
            public void onNext(File file) {
            }

            @Override
            public void onError(Throwable e) {
                listener.onException(e);
            }

            @Override
            public void onComplete() {
                // file here is the outer target File, not onNext's parameter.
                listener.onComplete(file.getPath());
            }
        };

        // subscribeOn moves the blocking download onto the io pool, and observeOn delivers onError
        // and onComplete on the main thread, where the listener can touch views.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Blocking version of download; it must run off the main thread because target.get() waits for
     * the network. It returns false on a Glide failure, an interrupt or a failed copy.
     */
    public static boolean downloadSync(String url, File file) {
        //同步下载，返回一个返回文件的地址的Future对象
        FutureTarget<File> target = Glide.with(LibraryKit.getContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        //使用future.get获取资源file
        try {
            File bitFile = target.get();
            return FileUtil.copyFile(bitFile, file);
        } catch (ExecutionException | InterruptedException e) {
            return false;
        } finally {
            Glide.with(LibraryKit.getContext()).clear(target);
        }

    }

    /**
     * 下载完成回调
     */
    public interface DownloadStateChangeListener {
        /**
         * Called on the main thread with the target file's path once the copy has succeeded.
         */
        void onComplete(String path);

        /**
         * Called on the main thread with the Glide failure or the copy failure.
         */
        void onException(Throwable e);
    }

    /**
     * 加载图片资源
     *
     * @param url     图片源
     * @param listener 加载 图片 监听
     */
    public static void getImageSync(String url, LoadStateChangeListener listener) {
        // Despite the name this is asynchronous: the drawable arrives later through
        // onResourceReady. The listener has only a success method, so a failed load reports
        // nothing.
        Glide.with(LibraryKit.getContext()).load(url).apply(new RequestOptions().priority(Priority.HIGH))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        // A null listener is allowed; the image still loads but is not passed on.
                        if (listener != null)
                            listener.onLoadImage(drawable);
                    }
                });
    }


    /**
     * 加载图片完成
     */
    public interface LoadStateChangeListener {
        void onLoadImage(Drawable drawable);
    }
}
