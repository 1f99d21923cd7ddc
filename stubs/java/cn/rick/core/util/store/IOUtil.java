// Stand-in for the cn.rick app framework's IOUtil(the original is not available); see the class comment.
package cn.rick.core.util.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the cn.rick app framework's IOUtil (the original is not available): stream helpers. */
public class IOUtil {

    private IOUtil() {
    }

    /** Reads the stream to its end (and closes it). */
    public static byte[] toByteArray(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
