/*
 * Builds an album from one cursor row, reading each column by name. The id "-1" marks the
 * all-images album, whose shown name comes from a string resource rather than from the row.
 */
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zhihu.matisse.R;

/**
 * Stand-in for the Matisse library's album: one MediaStore bucket (or all images) read from a row
 * of the cursor AlbumCollection builds.
 */
public class Album {

    public static final String ALBUM_ID_ALL = "-1";
    public static final String COLUMN_COUNT = "count";
    public static final String[] COLUMNS = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            COLUMN_COUNT};

    private final String mId;
    private final String mDisplayName;
    private final String mCoverPath;
    private final long mCount;

    Album(String id, String displayName, String coverPath, long count) {
        mId = id;
        mDisplayName = displayName;
        mCoverPath = coverPath;
        mCount = count;
    }

    public static Album valueOf(Cursor cursor) {
        return new Album(
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COUNT)));
    }

    public String getId() {
        return mId;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(mId);
    }

    public String getDisplayName(Context context) {
        return isAll() ? context.getString(R.string.album_name_all) : mDisplayName;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public long getCount() {
        return mCount;
    }
}
