/*
 * Lets the user dictate text by holding a button: pressing starts a MyRecognizer session and a
 * one-second ticker, and releasing, cancelling, sliding off the button vertically, reaching the
 * time limit or a recognizer error all go through stopRecord. Final recognition results are
 * inserted into the EditText at the cursor, where the user can edit them. The save action in the
 * toolbar returns the text to the caller under KEY_RESULT with RESULT_OK, and onDestroy releases
 * the recognizer and disposes the ticker.
 */
package com.project.aimotech.phomemom110.asr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.asr.MyRecognizer;
import com.baidu.asr.RecogResult;
import com.baidu.asr.listener.IRecogListener;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 百度语音识别SDK
 */
public class SpeechRecognizeActivity extends StateActivity {

    /**
     * Extra key under which the saved text is returned to the calling activity.
     */
    public static final String KEY_RESULT = "OCR_RESULT";
    /**
     * 达到最大录制时长后,取消录制时间
     */
    private static final int MAX_RECORD_TIME = 60;
    /**
     * 开始倒计时
     */
    private static final int BEGIN_COUNT_DOWN_TIME = 8;
    private TextView btnBeginSpeech;
    private EditText etContent;
    private ImageView ivRecordingImg;
    private TextView tvCountDown;
    /**
     * 计时器
     */
    private Disposable mCountDownTimer;
    /**
     * 录音器
     */
    private MyRecognizer recognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_recognize);
        initToolBar();
        initViews();
        initRecorder();
    }

    @Override
    protected void onDestroy() {
        // Disposing the ticker here keeps later ticks from touching views of a destroyed activity.
        super.onDestroy();
        if (recognizer != null) {
            recognizer.release();
        }
        stopCountDown();
    }

    private void initViews() {
        mTvTitle.setText(R.string.voice_recognition);
        btnBeginSpeech = (TextView) findViewById(R.id.btn_begin_speech);
        etContent = (EditText) findViewById(R.id.et_content);
        ivRecordingImg = (ImageView) findViewById(R.id.iv_recording_img);
        tvCountDown = (TextView) findViewById(R.id.tv_count_down_number);
        TextView saveText = new TextView(this);
        saveText.setText(R.string.save);
        saveText.setTextColor(getResources().getColor(R.color.black));
        // Whitespace-only content counts as empty, but the text that is returned is not trimmed.
        saveText.setOnClickListener(v -> {
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                ToastUtil.toastCenter(this, R.string.no_recording);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT, etContent.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        addRightIcon(saveText);
        // Returning false from this listener lets the view's own touch handling run as well.
        btnBeginSpeech.setOnTouchListener((v, event) -> {
            // Y is relative to the button, so a value below 0 or above its height means the finger
            // has left it vertically; horizontal moves are not checked.
            float tvResultY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    btnBeginSpeech.setText(R.string.press_and_talk);
                    btnBeginSpeech.setTextColor(getResources().getColor(R.color.black));
                    ivRecordingImg.setVisibility(View.GONE);
                    stopRecord();
                    break;
                case MotionEvent.ACTION_DOWN:
                    btnBeginSpeech.setText(R.string.release_and_finish);
                    btnBeginSpeech.setTextColor(getResources().getColor(R.color.white));
                    GlideUtil.loadGifFromLocal(R.mipmap.asr_recording, ivRecordingImg);
                    ivRecordingImg.setVisibility(View.VISIBLE);
                    startRecord();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //手指移出按钮范围则结束录音
                    if (tvResultY < 0 || tvResultY > v.getHeight()) {
                        btnBeginSpeech.setText(R.string.press_and_talk);
                        btnBeginSpeech.setTextColor(getResources().getColor(R.color.black));
                        btnBeginSpeech.setPressed(false);
                        ivRecordingImg.setVisibility(View.GONE);
                        stopRecord();
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Hides the recording animation so the countdown number shows in its place.
     */
    private void showCountDownText() {
        ivRecordingImg.setVisibility(View.GONE);
        tvCountDown.setVisibility(View.VISIBLE);
    }

    private void resetCountDownView() {
        ivRecordingImg.setVisibility(View.GONE);
        tvCountDown.setVisibility(View.GONE);
    }

    private void initRecorder() {
        recognizer = new MyRecognizer(this, new IRecogListener() {
            @Override
            public void onAsrReady() {

            }

            @Override
            public void onAsrBegin() {

            }

            @Override
            public void onAsrEnd() {

            }

            @Override
            public void onAsrPartialResult(String[] results, RecogResult recogResult) {

            }

            @Override
            public void onAsrOnlineNluResult(String nluResult) {

            }

            @Override
            public void onAsrFinalResult(String[] results, RecogResult recogResult) {
                // Only the first candidate is used. It is inserted at the selection start and the
                // cursor then moves to the end: text "ab" with the cursor at 1 and result "X"
                // becomes "aXb" with the cursor at 3.
                String result = results[0];
                int index = etContent.getSelectionStart();
                Editable editable = etContent.getText();
                editable.insert(index, result);
                etContent.setSelection(etContent.getText().length());
            }

            @Override
            public void onAsrFinish(RecogResult recogResult) {

            }

            @Override
            public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult) {
                //语音识别功能错误
                String descMsg = "";
                // Only codes 7, 1 and 2 show a toast; case 2 falls through to default, which just
                // breaks, and any other code shows nothing.
                switch (errorCode) {
                    case 7:
                        ToastUtil.toastCenter(SpeechRecognizeActivity.this, R.string.no_sound_detected);
                        break;
                    case 1:
                        descMsg = getString(R.string.network_error);
                        ToastUtil.toastCenter(SpeechRecognizeActivity.this, descMsg);
                        break;
                    case 2:
                        descMsg = getString(R.string.fail_to_connect_internet);
                        ToastUtil.toastCenter(SpeechRecognizeActivity.this, descMsg);
                    default:
                        break;
                }
                // Recording is stopped for every error code, so the button and countdown views are
                // reset either way.
                stopRecord();
            }

            @Override
            public void onAsrLongFinish() {

            }

            @Override
            public void onAsrVolume(int volumePercent, int volume) {
            }

            @Override
            public void onAsrAudio(byte[] data, int offset, int length) {

            }

            @Override
            public void onAsrExit() {
                // Disposes the ticker when the recognizer exits, whichever path ended the session.
                stopCountDown();
            }

            @Override
            public void onOfflineLoaded() {

            }

            @Override
            public void onOfflineUnLoaded() {
            }
        });
    }

    private void stopCountDown() {
        // Disposing an already disposed subscription has no effect in RxJava, so repeated stops
        // are harmless.
        if (mCountDownTimer != null) {
            mCountDownTimer.dispose();
        }
    }

    private void startRecord() {
        // A new map is built for each press, so settings never carry over between recordings.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("accept-audio-volume", false);
        params.put("vad", "touch");
        recognizer.start(params);
        // Each press replaces this field with a new subscription. The first tick arrives after one
        // second with value 0, so countDownTime runs 60, 59 and so on; at tick 52 it reaches 8 and
        // the number appears, and at tick 59, about 60 seconds after the press, it reaches 1 and
        // recording stops. Ticks are observed on the main thread so they can update views.
        mCountDownTimer =
                Flowable.interval(1, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            long  countDownTime = MAX_RECORD_TIME - aLong;
                            if (countDownTime <= BEGIN_COUNT_DOWN_TIME) {
                                showCountDownText();
                                tvCountDown.setText(countDownTime + "");
                                if (countDownTime == 1) {
                                    stopRecord();
                                }
                            }
                        });
    }

    private void stopRecord() {
        // The recognizer stop and every view reset are skipped when no recognizer exists;
        // otherwise the button gets back its idle text, color and unpressed state, whatever
        // triggered the stop.
        if (recognizer != null) {
            recognizer.stop();
            stopCountDown();
            resetCountDownView();
            btnBeginSpeech.setText(R.string.press_and_talk);
            btnBeginSpeech.setTextColor(getResources().getColor(R.color.black));
            btnBeginSpeech.setPressed(false);
        }
    }

}
