/*
 * Stand-in for the Baidu OCR SDK's entry point (no registry serves the SDK, and its recognition
 * runs in Baidu's cloud). Here the recognition is done on this machine by Debian's Tesseract
 * (packages tesseract-ocr, tesseract-ocr-eng, tesseract-ocr-chi-sim), run as a command on the image
 * file; each non-blank line it reads becomes one Word. Results arrive on a worker thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OCR {

    private static final String TESSERACT = "tesseract";
    private static final String LANGUAGES = "eng+chi_sim";

    private static OCR sInstance;

    public static synchronized OCR getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OCR();
        }
        return sInstance;
    }

    /**
     * There is no cloud account: the "token" is granted when the Tesseract command runs here.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        new Thread(() -> {
            try {
                run(TESSERACT, "--version");
                listener.onResult(new AccessToken());
            } catch (OCRError e) {
                listener.onError(e);
            }
        }, "ocr-token").start();
    }

    public void recognizeAccurate(GeneralParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            try {
                File image = params.getImageFile();
                if (image == null || !image.isFile()) {
                    throw new OCRError("no image file: " + image);
                }
                List<String> command = new ArrayList<>(Arrays.asList(
                        TESSERACT, image.getAbsolutePath(), "stdout", "-l", LANGUAGES));
                if (params.isDetectDirection()) {
                    // Page segmentation with orientation and script detection.
                    command.add("--psm");
                    command.add("1");
                }
                List<Word> words = new ArrayList<>();
                for (String line : run(command.toArray(new String[0]))) {
                    if (!line.trim().isEmpty()) {
                        words.add(new Word(line.trim()));
                    }
                }
                listener.onResult(new GeneralResult(words));
            } catch (OCRError e) {
                listener.onError(e);
            }
        }, "ocr-recognize").start();
    }

    private static List<String> run(String... command) throws OCRError {
        try {
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // Tesseract's OpenMP threads spin on a busy machine; one thread is quicker.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new OCRError(command[0] + " exited with " + exit);
            }
            return lines;
        } catch (IOException e) {
            throw new OCRError("cannot run " + command[0], e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OCRError("interrupted", e);
        }
    }
}
