/*
 * Plays an installation tutorial video fetched from DeviceApi: loadData gets the URL, a
 * MediaPlayer prepares it asynchronously and draws on a SurfaceView, and a Timer pushes the
 * playback position into a SeekBar every second. A button toggles between two layouts. The
 * portrait layout uses normalScreen to fit the video inside a 360dp container while keeping its
 * aspect ratio. The landscape layout fills the window. A play overlay appears when playback
 * completes and restarts playback on tap. onDestroy releases the player and sets it to null, and
 * the callbacks check for null before touching it.
 */
package com.project.aimotech.phomemom110.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.baidu.ocr.ui.util.DimensionUtil;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.device.DeviceApi;
import com.project.aimotech.basiclib.http.api.device.dto.TutorialVideo;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:安装教程
 */
public class InstallTutorialActivity extends BaseActivity {

    private MediaPlayer mMediaPlayer;
    private int surfaceWidth;
    private int surfaceHeight;
    private SeekBar mSeekBar;
    private Timer mTimer;
    private FrameLayout mFlPlay;
    private LoadingDialog mLoadingDialog;
    private FrameLayout flContainer;
    private SurfaceView mSurfaceView;
    /**
     * Video size reported by the player; normalScreen overwrites these fields with the fitted
     * size.
     */
    int videoHeight;
    int videoWidth;

    private static final int PORT_SCREEN = 1;
    private static final int LAND_SCREEN = 2;
    /**
     * Holds PORT_SCREEN while the landscape full-screen mode is active and LAND_SCREEN while in
     * the portrait layout. Because it starts at LAND_SCREEN, the first tap switches to full
     * screen.
     */
    private int mCurrentScreenState = LAND_SCREEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_tutorial);
        initToolBar();
        mLoadingDialog = new LoadingDialog(this);
        mTvTitle.setText(R.string.course_of_loading_paper);
        View view = findViewById(R.id.iv_whole_display);

        view.setOnClickListener(v -> {
            if (mCurrentScreenState == PORT_SCREEN) {
                //竖屏
                showBottomUIMenu();
                // Leaving full screen: restore the system bars and the toolbar, lock portrait, and
                // refit the video into the 360dp container.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mToolbar.setVisibility(View.VISIBLE);
                normalScreen();
                mCurrentScreenState = LAND_SCREEN;
            } else {
                //横屏
                hideBottomUIMenu();
                // Entering full screen: hide the system bars and the toolbar, lock landscape, and
                // let the container and surface fill the window.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mToolbar.setVisibility(View.GONE);
                fullScreen();
                mCurrentScreenState = PORT_SCREEN;
            }
        });
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        mFlPlay = (FrameLayout) findViewById(R.id.fl_play);
        mFlPlay.setOnClickListener(v -> {
            // Acts only once the player exists. After completion, start() plays from the
            // beginning, and the timer is restarted because completion stopped it.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mFlPlay.setVisibility(View.GONE);
                beginTimer();
            }
        });
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mMediaPlayer = new MediaPlayer();

        // At the end of playback the overlay returns, progress resets to 0 and the position timer
        // stops.
        mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
            mFlPlay.setVisibility(View.VISIBLE);
            mSeekBar.setProgress(0);
            stopTimer();
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the user lets go of the thumb, so dragging does not trigger a seek
            // on every step. Progress is in milliseconds because the max is set to the duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        // normalScreen divides by the stored surface size, so this relies on surfaceCreated having
        // stored it.
        mMediaPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
            videoHeight = height;
            videoWidth = width;
            normalScreen();
        });

        mSurfaceView = findViewById(R.id.surface_view);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Attaching the display here gives the player a surface to draw on. The size is
                // stored with width and height swapped when the device is not in portrait.
                mMediaPlayer.setDisplay(surfaceHolder);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    surfaceWidth = mSurfaceView.getWidth();
                    surfaceHeight = mSurfaceView.getHeight();
                } else {
                    surfaceWidth = mSurfaceView.getHeight();
                    surfaceHeight = mSurfaceView.getWidth();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        loadData();
    }

    /**
     * Both the container and the surface are stretched to fill their parents; the aspect fitting
     * done by normalScreen is not applied here.
     */
    private void fullScreen() {
        ViewGroup.LayoutParams layoutParams = flContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        flContainer.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = mSurfaceView.getLayoutParams();
        layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mSurfaceView.setLayoutParams(layoutParams1);
    }

    /**
     * A TimerTask runs on a background thread, so the position update is posted to the SeekBar's
     * UI thread. It fires immediately and then every 1000 ms.
     */
    private void beginTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSeekBar.post(() -> {
                    if (mMediaPlayer != null) {
                        mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Cancelling and clearing the field lets stopTimer be called more than once, for example at
     * completion and again from onDestroy.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void normalScreen() {
        ViewGroup.LayoutParams layoutParams = flContainer.getLayoutParams();
        layoutParams.height = DimensionUtil.dpToPx(360);
        flContainer.setLayoutParams(layoutParams);

        // Scales the video by the larger of the two ratios so it fits inside the surface with its
        // aspect kept. A 1920x1080 video in a 1080x600 surface gives ratios 1.78 and 1.8, so the
        // ratio is 1.8 and the view becomes 1067x600. Calling again with the fitted size gives a
        // ratio of 1 and leaves the size unchanged.
        float wRatio = (float) videoWidth / (float) surfaceWidth;
        float hRatio = (float) videoHeight / (float) surfaceHeight;
        float ratio = Math.max(wRatio, hRatio);
        videoWidth = (int) Math.ceil((float) videoWidth / ratio);
        videoHeight = (int) Math.ceil((float) videoHeight / ratio);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        layoutParams1.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(layoutParams1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only while playing, then releases the player. Setting the field to null makes the
        // pending API callback and the timer task skip the player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopTimer();
    }

    /**
     * The loading dialog stays up until the player is prepared or loading fails. The
     * "hasShowInstallTutorial" flag is written once the video URL arrives, even if setDataSource
     * throws.
     */
    private void loadData() {
        mLoadingDialog.show();
        DeviceApi deviceApi = new DeviceApi();
        deviceApi.getM110InstallTutorialVideo(new ApiCallback<TutorialVideo>() {
            @Override
            public void onSuccess(TutorialVideo tutorialVideo) {
                // The activity may already be destroyed when the response arrives. In that case
                // the player is null and only the preference flag is written.
                if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setDataSource(tutorialVideo.getPaperTutrial());
                    mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mMediaPlayer.prepareAsync();
                    // The prepared callback sets the seek bar range to the duration in
                    // milliseconds, matching the getCurrentPosition values the timer writes, then
                    // starts playback and the timer.
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mLoadingDialog.dismiss();
                            mSeekBar.setMax(mediaPlayer.getDuration());
                            beginTimer();
                            mediaPlayer.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    mLoadingDialog.dismiss();
                }
                }
                SharedPreferences sharedPreferences = LibraryKit.getContext().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("hasShowInstallTutorial", true);
                edit.apply();
            }

            @Override
            public void onFailed(int errorCode) {
                // Both failure paths only close the dialog; the tutorial flag is not written and
                // nothing is played.
                mLoadingDialog.dismiss();
            }

            @Override
            public void onException(Throwable throwable) {
                mLoadingDialog.dismiss();
            }
        });
    }


    protected void hideBottomUIMenu() {
        int uiOptions;
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 18) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    protected void showBottomUIMenu() {
        //显示虚拟按键
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Dropping the hide flags makes the bars reappear, while the LAYOUT flags keep the content
        // laid out behind them rather than resizing it.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
