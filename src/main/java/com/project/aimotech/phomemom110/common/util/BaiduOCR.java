/*
 * Wraps the OCR SDK: init asks for an access token and records success in a static flag,
 * checkTokenStatus reports that flag, and recognize reads a fixed image file, runs accurate
 * recognition and joins the recognized lines into one string for the caller's listener. recognize
 * does not check the flag itself, so checking checkTokenStatus before calling is left to the
 * caller.
 */
package com.project.aimotech.phomemom110.common.util;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;

public class BaiduOCR {

    /**
     * Set only from the token success callback and never reset, so once true it stays true for the
     * life of the process; after a token error it stays false.
     */
    private static boolean hasGotToken = false;
    public static void init(Context context) {
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError ocrError) {
                ocrError.printStackTrace();
            }
        }, context);
    }

    public static boolean checkTokenStatus() {
        return hasGotToken;
    }
    /**
     * OCR 识别
     * */
    public static void recognize(Context context,RecognizeResultListener listener) {
        GeneralParams params = new GeneralParams();
        params.setDetectDirection(true);
        // The image must already exist as pic.jpg in the app's internal files directory; this
        // method only reads it.
        params.setImageFile(new File(context.getFilesDir(), "pic.jpg"));
        OCR.getInstance(context).recognizeAccurate(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder builder = new StringBuilder();
                // Each entry is cast to Word to reach its text, and lines are joined with a
                // trailing newline; for example, lines "A1" and "B2" give "A1\nB2\n".
                for (WordSimple wordSimple : result.getWordList()) {
                    Word simples = (Word) wordSimple;
                    builder.append(simples.getWords()).append("\n");
                }
                listener.onResult(builder.toString());
            }

            @Override
            public void onError(OCRError error) {
                // The error details are dropped, so the listener only learns that recognition
                // failed.
                listener.onError();
            }
        });
    }

    public interface RecognizeResultListener {
        void onResult(String string);

        void onError();
    }
}
