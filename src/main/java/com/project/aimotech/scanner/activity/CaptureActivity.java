/*
 * Runs a camera preview and decodes codes from it, leaving the layout and the handling of the
 * result to a subclass. The camera opens only when three things hold at once: a surface exists,
 * the decode thread is running and CAMERA permission is granted. onResume, onPermissionsGranted
 * and surfaceCreated each call openCamera, and whichever comes last actually opens it. Preview
 * frames go one at a time to a background HandlerThread, which cuts out the crop view's area,
 * turns it upright by the display angle and decodes it. onPause releases the camera and stops the
 * thread.
 */
package com.project.aimotech.scanner.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.scanner.util.CodeUtil;

import java.util.List;

/**
 * Camera scanning screen. The subclass sets its layout after super.onCreate; this screen shows the
 * camera in the layout's capture_preview SurfaceView (or in one put behind the layout), moves the
 * scan line inside the crop view and decodes the part of each frame under the crop view with
 * ZXing. The first result goes to onScanSuccess on the UI thread. Without a camera (or its
 * permission) there is no preview; the rest of the screen still works.
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Either the layout's own capture_preview view or one created in onPostCreate.
     */
    private SurfaceView mSurfaceView;
    /**
     * Follows the surface callbacks; openCamera does nothing without a surface.
     */
    private boolean mHasSurface;
    /**
     * Makes the permission request happen once per activity instance, so a denial is not asked
     * again on every resume.
     */
    private boolean mIsPermissionAsked;
    private Camera mCamera;
    /**
     * Angle at which the preview is turned on screen; getFrameRect and decodeFrame use it to map
     * between frame and view coordinates.
     */
    private int mDisplayDegree;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Volatile because it is set where preview frames arrive and cleared on the decode thread.
     */
    private volatile boolean mIsDecoding;
    /**
     * Once true it stays true, so at most one result reaches onScanSuccess per activity instance.
     */
    private boolean mIsDone;

    /**
     * Called on the UI thread with the first decoded text.
     */
    protected abstract void onScanSuccess(String result);

    /**
     * Id of the view that marks the scan area; only the part of the frame beneath it is decoded.
     */
    protected abstract int getCropViewId();

    /**
     * Id of the scan line view that is animated inside the crop view.
     */
    protected abstract int getLineId();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The layout is set by now: its capture_preview surface shows the camera, or else one
        // goes under the layout.
        mSurfaceView = findViewById(com.project.aimotech.editor.R.id.capture_preview);
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(this);
            ViewGroup content = findViewById(android.R.id.content);
            // Index 0 makes the surface the first child of the content view, so it is drawn
            // beneath the subclass layout.
            content.addView(mSurfaceView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // From here surfaceCreated sets mHasSurface and may open the camera.
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The decode thread is created before openCamera is called, because openCamera returns
        // early while mDecodeHandler is null.
        mDecodeThread = new HandlerThread("capture-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        startScanLine();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!mIsPermissionAsked) {
            mIsPermissionAsked = true;
            requestPermissions(PERMISSION_CAMERA, new String[]{Manifest.permission.CAMERA}, R.string.permission_camera);
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed before the decode thread stops, so no new frame is posted to a
        // handler whose thread has quit; with mDecodeHandler null, onPreviewFrame also returns at
        // once.
        closeCamera();
        View line = findViewById(getLineId());
        if (line != null) {
            line.clearAnimation();
        }
        // quitSafely still runs a decode already queued, whose result can reach handleDecode after
        // this point.
        mDecodeThread.quitSafely();
        mDecodeThread = null;
        mDecodeHandler = null;
        super.onPause();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_CAMERA) {
            // Granting the permission opens the camera directly; openCamera still checks the
            // surface and the thread.
            openCamera();
        } else {
            super.onPermissionsGranted(requestCode, perms);
        }
    }

    private void startScanLine() {
        View crop = findViewById(getCropViewId());
        View line = findViewById(getLineId());
        if (crop == null || line == null) {
            return;
        }
        // Posted so the crop and line heights are measured first. The line runs from the crop's
        // top to its bottom minus its own height every 2 s, then restarts at the top. Example: a
        // 600 px crop and a 4 px line give a 596 px run, and a line taller than the crop does not
        // move.
        crop.post(() -> {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, Math.max(0, crop.getHeight() - line.getHeight()));
            animation.setDuration(2000);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            line.startAnimation(animation);
        });
    }

    private void openCamera() {
        // Returns without change when the camera is already open, when the surface or the decode
        // thread is missing, or when the device has no camera.
        if (mCamera != null || !mHasSurface || mDecodeHandler == null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Takes the first back-facing camera; if there is none, id stays 0, the first camera.
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            // Info is read again for the chosen id, because when no back camera is found the loop
            // leaves it holding the last camera checked.
            Camera.getCameraInfo(id, info);
            mCamera = Camera.open(id);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int screenDegree = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                    : rotation == Surface.ROTATION_270 ? 270 : 0;
            // The camera's mounting angle minus the screen rotation, kept in 0..359. Example: a
            // back camera mounted at 90 gives 90 in portrait and (90 - 90 + 360) % 360 = 0 when
            // the screen is at ROTATION_90.
            mDisplayDegree = (info.orientation - screenDegree + 360) % 360;
            mCamera.setDisplayOrientation(mDisplayDegree);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when it is listed as supported; otherwise the camera
            // keeps its default focus mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The frame callback is cleared first so no frame reaches onPreviewFrame during stop
            // and release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // Permission is checked again because the surface can appear before it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview needs this surface, so the camera is released as soon as the surface goes.
        mHasSurface = false;
        closeCamera();
    }

    /**
     * Decodes one frame at a time; frames that arrive meanwhile are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Skips frames after the first result, while a decode is running, and while the decode
        // thread is stopped.
        if (mIsDone || mIsDecoding || mDecodeHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A null rectangle (no crop view, surface not yet laid out, or no overlap with the frame)
        // skips only this frame.
        Rect frameRect = getFrameRect(size.width, size.height);
        if (frameRect == null) {
            return;
        }
        mIsDecoding = true;
        // The angle is copied because the decode runs later on another thread, and mDisplayDegree
        // is set again whenever the camera is reopened.
        int degree = mDisplayDegree;
        mDecodeHandler.post(() -> {
            String result = decodeFrame(data, size.width, frameRect, degree);
            // Cleared before the result is handed on, so the next frame may start decoding;
            // handleDecode ignores any later result.
            mIsDecoding = false;
            if (result != null) {
                runOnUiThread(() -> handleDecode(result));
            }
        });
    }

    /**
     * Hands a decoded text to onScanSuccess once.
     */
    protected void handleDecode(String result) {
        // Guards against a second result, such as one from a frame that was already being decoded
        // when the first result arrived.
        if (!mIsDone) {
            mIsDone = true;
            onScanSuccess(result);
        }
    }

    /**
     * The crop view's bounds in the camera frame, whose picture is shown turned by mDisplayDegree
     * and stretched over the preview surface.
     */
    private Rect getFrameRect(int frameWidth, int frameHeight) {
        View crop = findViewById(getCropViewId());
        if (crop == null || mSurfaceView.getWidth() == 0 || mSurfaceView.getHeight() == 0) {
            return null;
        }
        int[] cropLocation = new int[2];
        int[] surfaceLocation = new int[2];
        crop.getLocationInWindow(cropLocation);
        mSurfaceView.getLocationInWindow(surfaceLocation);
        // The crop view's bounds measured from the surface's top-left corner, in surface pixels.
        RectF rect = new RectF(cropLocation[0] - surfaceLocation[0], cropLocation[1] - surfaceLocation[1],
                cropLocation[0] - surfaceLocation[0] + crop.getWidth(), cropLocation[1] - surfaceLocation[1] + crop.getHeight());

        // Frame to view: turn, move back to the origin, stretch over the surface; then invert it.
        Matrix matrix = new Matrix();
        matrix.postRotate(mDisplayDegree);
        RectF turned = new RectF(0, 0, frameWidth, frameHeight);
        matrix.mapRect(turned);
        matrix.postTranslate(-turned.left, -turned.top);
        // Example: a 1920x1080 frame turned by 90 covers x -1080..0 and y 0..1920; the move shifts
        // it to 0..1080 by 0..1920, and on a 1080x1920 surface both scale factors are 1.
        matrix.postScale(mSurfaceView.getWidth() / turned.width(), mSurfaceView.getHeight() / turned.height());
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(rect);
        Rect frameRect = new Rect();
        rect.round(frameRect);
        // intersect clips the rectangle to the frame; when the two do not overlap the method
        // returns null.
        return frameRect.intersect(0, 0, frameWidth, frameHeight) ? frameRect : null;
    }

    /**
     * Cuts the rectangle out of the frame's luminance plane, turns it upright and decodes it.
     */
    private static String decodeFrame(byte[] data, int frameWidth, Rect rect, int degree) {
        int width = rect.width();
        int height = rect.height();
        // At 90 or 270 the cut-out's width and height trade places in the output.
        boolean swap = degree == 90 || degree == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ox, oy;
                switch (degree) {
                    case 90:
                        // At 90 the cut-out is turned clockwise: with width 4 and height 2, source
                        // pixel (0,0) lands at (1,0), the top-right corner of an output 2 wide and
                        // 4 tall.
                        ox = height - 1 - y;
                        oy = x;
                        break;
                    case 180:
                        ox = width - 1 - x;
                        oy = height - 1 - y;
                        break;
                    case 270:
                        ox = y;
                        oy = width - 1 - x;
                        break;
                    default:
                        ox = x;
                        oy = y;
                        break;
                }
                // In the camera's default NV21 preview format the buffer begins with a full-size
                // luminance plane, one byte per pixel, so the pixel at column left+x and row top+y
                // sits at that row times frameWidth plus that column.
                out[oy * outWidth + ox] = data[(rect.top + y) * frameWidth + rect.left + x];
            }
        }
        // The data is already cropped and upright, so the source spans the whole output with no
        // offset and no mirroring.
        return CodeUtil.decode(new PlanarYUVLuminanceSource(out, outWidth, outHeight, 0, 0, outWidth, outHeight, false));
    }
}
