/*
 * Stand-in for the Baidu speech SDK demo's MyRecognizer (no registry serves the SDK, and its
 * recognition runs in Baidu's cloud). Here the recognition is done on this machine by Debian's
 * pocketsphinx (packages pocketsphinx and pocketsphinx-en-us: the pocketsphinx_continuous command
 * with its US English model). There is no microphone: what it hears is the WAV file (PCM, 8 or
 * 16 bit, any rate and channel count) named by system property "microphone.wav".
 *
 * start() opens the "microphone": onAsrReady, then onAsrBegin and onAsrVolume when the file holds
 * sound. stop() ends the take (touch mode): onAsrEnd, onAsrFinalResult, onAsrFinish, onAsrExit; or
 * onAsrFinishError with error 7 (no speech) and onAsrExit when the file is missing, silent or
 * nothing was recognised. Callbacks arrive on the main thread.
 */
package com.baidu.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.asr.listener.IRecogListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyRecognizer {

    /** System property with the path of the WAV file that stands for the microphone. */
    public static final String MICROPHONE_WAV = "microphone.wav";

    private static final int ERROR_NO_SPEECH = 7;
    /** The recogniser could not run; not one of the codes the app tells apart. */
    private static final int ERROR_RECOGNIZER = 10;
    private static final int RATE = 16000;
    /** RMS of a 100 ms frame below which the frame counts as silence (about -40 dBFS). */
    private static final double SILENCE_RMS = 330;

    private final IRecogListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean listening;
    private volatile boolean released;
    /** The take read at start, 16 kHz mono; null when nothing was heard. Worker thread only. */
    private short[] take;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        if (listening || released) {
            return;
        }
        listening = true;
        post(listener::onAsrReady);
        worker.execute(() -> {
            take = readMicrophone();
            if (take == null) {
                return;
            }
            post(listener::onAsrBegin);
            for (int from = 0; from < take.length; from += RATE / 10) {
                int volume = (int) rms(take, from, Math.min(take.length, from + RATE / 10));
                post(() -> listener.onAsrVolume(Math.min(100, volume * 100 / 32768), volume));
            }
        });
    }

    public void stop() {
        if (!listening || released) {
            return;
        }
        listening = false;
        worker.execute(() -> {
            short[] audio = take;
            take = null;
            if (audio == null) {
                fail(ERROR_NO_SPEECH, "no speech");
                return;
            }
            post(listener::onAsrEnd);
            String text;
            try {
                text = recognize(audio);
            } catch (IOException e) {
                fail(ERROR_RECOGNIZER, "pocketsphinx_continuous: " + e.getMessage());
                return;
            }
            if (text.isEmpty()) {
                fail(ERROR_NO_SPEECH, "no speech");
                return;
            }
            RecogResult result = new RecogResult();
            post(() -> {
                listener.onAsrFinalResult(new String[]{text}, result);
                listener.onAsrFinish(result);
                listener.onAsrExit();
            });
        });
    }

    public void release() {
        released = true;
        listening = false;
        worker.shutdownNow();
    }

    private void fail(int errorCode, String message) {
        RecogResult result = new RecogResult();
        post(() -> {
            listener.onAsrFinishError(errorCode, 0, message, result);
            listener.onAsrExit();
        });
    }

    private void post(Runnable callback) {
        handler.post(() -> {
            if (!released) {
                callback.run();
            }
        });
    }

    /** The microphone's take at 16 kHz mono, or null when the file is missing, unreadable or silent. */
    private static short[] readMicrophone() {
        String path = System.getProperty(MICROPHONE_WAV);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        short[] audio;
        try {
            audio = readWav(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        for (int from = 0; audio != null && from < audio.length; from += RATE / 10) {
            if (rms(audio, from, Math.min(audio.length, from + RATE / 10)) >= SILENCE_RMS) {
                return audio;
            }
        }
        return null;
    }

    /** Decodes PCM WAV bytes to 16 kHz mono samples; null when not PCM WAV. */
    private static short[] readWav(byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
            return null;
        }
        int channels = 0;
        int rate = 0;
        int bits = 0;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            int id = in.getInt(pos);
            int size = in.getInt(pos + 4);
            int body = pos + 8;
            if (id == 0x20746d66) {
                // "fmt ": PCM only (format 1, or extensible 0xFFFE)
                int format = in.getShort(body) & 0xffff;
                if (format != 1 && format != 0xfffe) {
                    return null;
                }
                channels = in.getShort(body + 2);
                rate = in.getInt(body + 4);
                bits = in.getShort(body + 14);
            } else if (id == 0x61746164 && channels > 0 && rate > 0 && (bits == 8 || bits == 16)) {
                // "data": a length past the end (as when written to a pipe) means "up to the end"
                int length = size < 0 || body + size > bytes.length ? bytes.length - body : size;
                int frameBytes = channels * bits / 8;
                float[] mono = new float[length / frameBytes];
                for (int i = 0; i < mono.length; i++) {
                    float sum = 0;
                    for (int c = 0; c < channels; c++) {
                        int at = body + i * frameBytes + c * bits / 8;
                        sum += bits == 16 ? in.getShort(at) : ((bytes[at] & 0xff) - 128) << 8;
                    }
                    mono[i] = sum / channels;
                }
                return resample(mono, rate);
            }
            pos = body + size + (size & 1);
            if (size < 0) {
                break;
            }
        }
        return null;
    }

    /** Windowed-sinc resampling to 16 kHz, with a low-pass below both Nyquist rates. */
    private static short[] resample(float[] in, int rate) {
        int taps = 16;
        double step = (double) rate / RATE;
        double cutoff = 0.45 * Math.min(rate, RATE) / rate;
        short[] out = new short[(int) (in.length / step)];
        for (int i = 0; i < out.length; i++) {
            double at = i * step;
            int centre = (int) at;
            double sum = 0;
            for (int k = centre - taps; k <= centre + taps; k++) {
                if (k < 0 || k >= in.length) {
                    continue;
                }
                double x = at - k;
                double sinc = x == 0 ? 2 * cutoff : Math.sin(2 * Math.PI * cutoff * x) / (Math.PI * x);
                double window = 0.5 + 0.5 * Math.cos(Math.PI * x / (taps + 1));
                sum += in[k] * sinc * window;
            }
            out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(sum)));
        }
        return out;
    }

    private static double rms(short[] audio, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) audio[i] * audio[i];
        }
        return to > from ? Math.sqrt(sum / (to - from)) : 0;
    }

    /** Runs pocketsphinx_continuous on the take; the words it heard, joined by spaces. */
    private static String recognize(short[] audio) throws IOException {
        File wav = File.createTempFile("microphone", ".wav");
        try {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.putInt(0x46464952).putInt(36 + audio.length * 2).putInt(0x45564157)
                        .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1)
                        .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                        .putInt(0x61746164).putInt(audio.length * 2);
                out.write(header.array());
                ByteBuffer data = ByteBuffer.allocate(audio.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                data.asShortBuffer().put(audio);
                out.write(data.array());
            }
            Process process = new ProcessBuilder("pocketsphinx_continuous",
                    "-infile", wav.getAbsolutePath(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        text.append(text.length() > 0 ? " " : "").append(line.trim());
                    }
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("exited with " + exit);
            }
            return text.toString();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        } finally {
            wav.delete();
        }
    }
}
