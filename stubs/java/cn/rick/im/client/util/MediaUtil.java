/** Stand-in for the cn.rick IM client's MediaUtil (the original is not available): length of voice clips and their playback. */
package cn.rick.im.client.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;

public class MediaUtil {

    private static final String TAG = "MediaUtil";
    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
    /** Payload bytes of an AMR-NB frame by frame type (FT 0..15); each frame lasts 20 ms. */
    private static final int[] AMR_FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0,
            0, 0, 0 };

    private static MediaUtil instance;

    private MediaPlayer player;

    private MediaUtil() {
    }

    public static synchronized MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    /** Length of an audio file in milliseconds (0 when it cannot be read). */
    public int getDuration(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        try {
            int amr = amrDuration(path);
            if (amr >= 0) {
                return amr;
            }
        } catch (IOException e) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /** Length of an AMR-NB file (20 ms per frame), or -1 when the file is not AMR-NB. */
    private static int amrDuration(String path) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        try {
            byte[] magic = new byte[AMR_MAGIC.length];
            try {
                in.readFully(magic);
            } catch (EOFException e) {
                return -1;
            }
            for (int i = 0; i < magic.length; i++) {
                if (magic[i] != AMR_MAGIC[i]) {
                    return -1;
                }
            }
            int frames = 0;
            int header;
            while ((header = in.read()) >= 0) {
                int payload = AMR_FRAME_BYTES[(header >> 3) & 0x0f];
                if (in.skipBytes(payload) < payload) {
                    break;
                }
                frames++;
            }
            return frames * 20;
        } finally {
            in.close();
        }
    }

    /** Plays the file (stopping what played before); the listener is called when it ends or cannot play. */
    public synchronized void playVoice(String path, final MediaPlayer.OnCompletionListener listener) {
        stopPlayer();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                release(done);
                if (listener != null) {
                    listener.onCompletion(done);
                }
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path + ": " + e.getMessage());
            release(mp);
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    }

    private synchronized void release(MediaPlayer mp) {
        if (player == mp) {
            player = null;
        }
        try {
            mp.release();
        } catch (RuntimeException ignored) {
            // already released
        }
    }

    private void stopPlayer() {
        MediaPlayer old = player;
        if (old == null) {
            return;
        }
        player = null;
        try {
            if (old.isPlaying()) {
                old.stop();
            }
        } catch (RuntimeException ignored) {
            // not in a playable state
        }
        old.release();
    }
}
