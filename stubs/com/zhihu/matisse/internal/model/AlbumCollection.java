package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.zhihu.matisse.internal.entity.Album;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Matisse library's album loader: it queries the device's images through the
 * ContentResolver, newest first, and hands over a cursor of albums (Album.COLUMNS): "all images"
 * first, then one row per MediaStore bucket, each with its newest image as cover and its count.
 * The buckets are grouped here rather than with GROUP BY, which MediaStore no longer takes.
 */
public class AlbumCollection {

    private Context mContext;
    private AlbumCallbacks mCallbacks;

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        mContext = activity;
        mCallbacks = callbacks;
    }

    public void loadAlbums() {
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        long total = 0;
        Cursor images = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (images != null) {
            try {
                while (images.moveToNext()) {
                    String bucketId = images.getString(0);
                    String path = images.getString(2);
                    Object[] row = buckets.get(bucketId);
                    if (row == null) {
                        row = new Object[]{bucketId, images.getString(1), path, 0L};
                        buckets.put(bucketId, row);
                    }
                    row[3] = (Long) row[3] + 1;
                    if (allCover == null) {
                        allCover = path;
                    }
                    total++;
                }
            } finally {
                images.close();
            }
        }
        MatrixCursor albums = new MatrixCursor(Album.COLUMNS);
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, null, allCover, total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        mCallbacks.onAlbumLoad(albums);
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }
}
