/*
 * Lets the user pick images from MediaStore in a three-column grid and returns their file paths as
 * the activity result. onCreate wires the views and the adapter, then loads all images. Picking an
 * album in AlbumsDialog reloads the grid for that bucket through loadMedia, which closes each
 * cursor it replaces; onDestroy closes the last one. Selections live in mSelectedCollection, which
 * is shared with the adapter, and the adapter's check-state callback keeps the apply button in
 * step. The camera cell calls capture, which keeps the target file in mCaptureFile until
 * onActivityResult returns it as the only path.
 */
package com.zhihu.matisse.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.adapter.D30AlbumMediaAdapter;
import com.zhihu.matisse.internal.ui.dialog.AlbumsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The image picker that Matisse.from(..) opens: a grid of the device's images (all of them, or one
 * album picked through AlbumsDialog), a camera cell first in "all images" when a CaptureStrategy
 * is set, and up to SelectionSpec.maxSelectable picks. Confirm returns the picked paths (read with
 * Matisse.obtainPathResult); a photo taken with the camera cell is returned on its own.
 */
public class D30MatisseActivity extends AppCompatActivity implements D30AlbumMediaAdapter.OnPhotoCapture {

    private static final int SPAN_COUNT = 3;
    private static final int REQUEST_CODE_CAPTURE = 24;

    private final SelectionSpec mSpec = SelectionSpec.getInstance();
    private final SelectedItemCollection mSelectedCollection = new SelectedItemCollection();

    private D30AlbumMediaAdapter mAdapter;
    private TextView mTvAlbum;
    private TextView mBtnApply;
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views take
        // its attributes.
        setTheme(R.style.D30MatisseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_matisse);

        findViewById(R.id.button_back).setOnClickListener(v -> finish());
        mTvAlbum = findViewById(R.id.selected_album);
        mTvAlbum.setOnClickListener(v -> showAlbums());
        mBtnApply = findViewById(R.id.button_apply);
        mBtnApply.setOnClickListener(v -> apply());

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Splits the spacing so every column loses the same total width. With a spacing of
                // 12, column 0 gets left 0 and right 8, column 1 gets left 4 and right 4, and
                // column 2 gets left 8 and right 0. Each cell is then 8 px narrower, and every gap
                // between neighbours is 12 (8+4, 4+8).
                int column = position % SPAN_COUNT;
                outRect.left = column * spacing / SPAN_COUNT;
                outRect.right = spacing - (column + 1) * spacing / SPAN_COUNT;
                // Only positions 0 to 2, the first row, get no top gap; every later row is pushed
                // down by the full spacing.
                outRect.top = position >= SPAN_COUNT ? spacing : 0;
            }
        });
        mAdapter = new D30AlbumMediaAdapter(this, mSelectedCollection, recyclerView);
        // Each check change in the adapter refreshes the count on the apply button. The second
        // listener fires when a pick would pass maxSelectable; it shows the spec's own tip if one
        // is set, otherwise a default message formatted with the limit.
        mAdapter.registerCheckStateListener(this::updateApplyButton);
        mAdapter.registerMaximumPhotoListener(() -> ToastUtil.toastCenter(this,
                mSpec.maximumNumberTip != null ? mSpec.maximumNumberTip
                        : getString(R.string.matisse_over_count, mSpec.maxSelectable)));
        recyclerView.setAdapter(mAdapter);

        // Called once up front, so the button starts disabled with the plain label before anything
        // is picked.
        updateApplyButton();
        mTvAlbum.setText(R.string.album_name_all);
        loadMedia(null);
    }

    private void showAlbums() {
        AlbumsDialog dialog = new AlbumsDialog(this);
        dialog.setOnAlbumSelectListener(album -> {
            dialog.dismiss();
            mTvAlbum.setText(album.getDisplayName(this));
            // The "all" album maps to a null bucket, which also brings the camera cell back.
            loadMedia(album.isAll() ? null : album.getId());
        });
        dialog.showAsDropDown(findViewById(R.id.top_bar));
    }

    /**
     * Shows the images of one bucket, or all images (with the camera cell) for a null bucket,
     * newest first.
     */
    private void loadMedia(String bucketId) {
        // A null bucket drops the selection and lists every external image. Otherwise the bucket
        // id is passed as a bound argument to the BUCKET_ID filter.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Item.PROJECTION,
                bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?",
                bucketId == null ? null : new String[]{bucketId},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The camera row carries ITEM_ID_CAPTURE and is merged in before the query rows, so it
        // sits at position 0. If the query returned null, the grid holds only this row.
        if (bucketId == null && mSpec.captureStrategy != null) {
            MatrixCursor capture = new MatrixCursor(Item.PROJECTION);
            capture.addRow(new Object[]{Item.ITEM_ID_CAPTURE, null, null});
            cursor = cursor == null ? capture : new MergeCursor(new Cursor[]{capture, cursor});
        }
        // The previous cursor is closed only after the adapter has been handed the new one.
        Cursor old = mAdapter.getCursor();
        mAdapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    private void updateApplyButton() {
        int count = mSelectedCollection.count();
        mBtnApply.setEnabled(count > 0);
        // For example, 2 picks with a limit of 9 fill matisse_apply_count with 2 and 9. With no
        // picks the button is disabled and shows the plain label.
        mBtnApply.setText(count > 0
                ? getString(R.string.matisse_apply_count, count, mSpec.maxSelectable)
                : getString(R.string.matisse_apply));
    }

    private void apply() {
        ArrayList<String> paths = new ArrayList<>();
        // Paths are returned in the order asList gives the items.
        for (Item item : mSelectedCollection.asList()) {
            paths.add(item.path);
        }
        finishWithPaths(paths);
    }

    private void finishWithPaths(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        // RESULT_OK and the data are set before finish, so the caller receives them.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void capture() {
        CaptureStrategy strategy = mSpec.captureStrategy;
        // isPublic selects the shared Pictures folder, otherwise the app's own external Pictures
        // folder. A non-null strategy.directory is then added as a subfolder.
        File dir = strategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (strategy.directory != null) {
            dir = new File(dir, strategy.directory);
        }
        dir.mkdirs();
        // The file name is a second-resolution timestamp. Locale.US keeps its digits ASCII
        // whatever the device locale is.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        mCaptureFile = new File(dir, "JPEG_" + time + ".jpg");
        // The camera app writes through a content URI from the FileProvider registered under
        // strategy.authority. The two grant flags let that app write to and read this URI.
        Uri uri = FileProvider.getUriForFile(this, strategy.authority, mCaptureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // No camera app: the cell does nothing.
            mCaptureFile = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks matter: a cancelled shot or a result for another request leaves the
        // picker open, and a null mCaptureFile means no capture is pending.
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK && mCaptureFile != null) {
            String path = mCaptureFile.getAbsolutePath();
            // Lets the new photo show up in the device's albums too.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            // The new photo is returned on its own, whatever was picked in the grid.
            finishWithPaths(paths);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter's last cursor, since loadMedia closes only the cursors it replaces.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
    }
}
