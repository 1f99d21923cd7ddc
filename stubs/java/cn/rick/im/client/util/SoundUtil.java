/** Stand-in for the cn.rick IM client's SoundUtil (the original is not available): voice recorder; there is no microphone here, so it records silence into an AMR-NB file as long as the recording lasts. */
package cn.rick.im.client.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.util.Log;

public class SoundUtil {

    private static final String TAG = "SoundUtil";
    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
    /** AMR-NB NO_DATA frame header (FT 15, quality bit set): 20 ms of silence, no payload. */
    private static final int SILENCE_FRAME = 0x7C;
    private static final int FRAME_MS = 20;
    /** Longest clip kept (the app stops at 30 s). */
    private static final long MAX_MS = 60000;

    private String path;
    private long startedAt;
    private boolean recording;

    public SoundUtil() {
    }

    /** Starts a recording into the file (an AMR-NB header is written at once). */
    public synchronized void start(String amrPath) {
        stop();
        File file = new File(amrPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try {
            write(file, AMR_MAGIC, false);
        } catch (IOException e) {
            Log.w(TAG, "cannot record into " + amrPath + ": " + e.getMessage());
            return;
        }
        path = amrPath;
        startedAt = System.currentTimeMillis();
        recording = true;
    }

    /** Ends the recording: the file gets one frame per 20 ms recorded. */
    public synchronized void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        long elapsed = Math.min(MAX_MS, Math.max(0, System.currentTimeMillis() - startedAt));
        byte[] frames = new byte[(int) (elapsed / FRAME_MS)];
        java.util.Arrays.fill(frames, (byte) SILENCE_FRAME);
        try {
            write(new File(path), frames, true);
        } catch (IOException e) {
            Log.w(TAG, "cannot finish " + path + ": " + e.getMessage());
        }
    }

    /** Current input level (0 = silence, the app's scale goes up to 12); the stand-in hears only silence. */
    public synchronized double getAmplitude() {
        return 0.0;
    }

    private static void write(File file, byte[] bytes, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
