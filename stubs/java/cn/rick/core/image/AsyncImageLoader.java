package cn.rick.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;

/**
 * Stand-in for the cn.rick app framework's AsyncImageLoader (the original is not available): loads
 * pictures into ImageViews off the UI thread. A picture comes from an http(s) URL (kept in the app's
 * disk cache folder) or from a local file path, is decoded no larger than its size class
 * needs, and is kept in a memory cache shared by all loaders. While loading, and when loading
 * fails, the view shows the default resource. When the app has turned pictures off
 * (isEnableImg() false) nothing new is downloaded; cached pictures are still shown.
 * <p>
 * imgType is the size class of the target: the picture is decoded to at most (longer screen side
 * / imgType) pixels on its longer side; 0 or less means the screen size.
 */
public class AsyncImageLoader {

    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) Math.max(4 * 1024, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
        }
    };

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncImageLoader-" + (++count));
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The key each view is waiting for; a late result for an older key is dropped. */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    public AsyncImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The picture kept in the memory cache under key, or null. */
    public Bitmap getCachedBitMap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap b = MEMORY_CACHE.get(key);
        if (b != null && b.isRecycled()) {
            MEMORY_CACHE.remove(key);
            return null;
        }
        return b;
    }

    public void putCacheBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            MEMORY_CACHE.put(key, bitmap);
        }
    }

    /** Empties the memory cache (the file cache stays). */
    public void clearCache() {
        MEMORY_CACHE.evictAll();
    }

    /** Decodes a local picture file for the size class imgType (synchronous); null on failure. */
    public Bitmap getBitmapFromLocalFile(String path, int imgType) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return decodeFile(file, maxSide(imgType));
    }

    /**
     * Sample size for BitmapFactory so that the picture keeps at least minSideLength on its
     * shorter side and has at most maxNumOfPixels pixels (-1 = no bound). Sizes up to
     * roundUpLimit are rounded up to a power of two, larger ones to a multiple of roundUpLimit.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels, int roundUpLimit) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        if (roundUpLimit <= 0) {
            roundUpLimit = 8;
        }
        int roundedSize;
        if (initialSize <= roundUpLimit) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + roundUpLimit - 1) / roundUpLimit * roundUpLimit;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return 1;
        }
        int lowerBound = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength <= 0 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels <= 0 && minSideLength <= 0) {
            return 1;
        } else if (minSideLength <= 0) {
            return lowerBound;
        } else {
            return Math.max(1, upperBound);
        }
    }

    /**
     * Shows the picture at url (http(s) URL or local path) in view. defaultRes (0 = none, keep
     * the view's current picture) is shown while loading and stays on failure. loadedScaleType
     * (may be null) is applied when the picture arrives; callback (may be null) is told the
     * outcome on the UI thread.
     */
    public void displayImage(final ImageView view, final String url, final int defaultRes, final int imgType,
            final ImageView.ScaleType loadedScaleType, final ImageLoadedCallback callback) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            synchronized (pending) {
                pending.remove(view);
            }
            if (defaultRes > 0) {
                view.setImageResource(defaultRes);
            }
            if (callback != null) {
                callback.imageLoadedFail();
            }
            return;
        }
        final String key = url + "#" + imgType;
        Bitmap cached = getCachedBitMap(key);
        if (cached != null) {
            synchronized (pending) {
                pending.remove(view);
            }
            if (loadedScaleType != null) {
                view.setScaleType(loadedScaleType);
            }
            view.setImageBitmap(cached);
            if (callback != null) {
                callback.imageLoadedSuccess();
            }
            return;
        }
        synchronized (pending) {
            pending.put(view, key);
        }
        if (defaultRes > 0) {
            view.setImageResource(defaultRes);
        }
        final boolean allowDownload = isDownloadEnabled();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(url, imgType, allowDownload);
                } catch (Throwable e) {
                    CorePreferences.DEBUG("image load failed: " + url + " " + e);
                }
                if (bitmap != null) {
                    putCacheBitmap(key, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String wanted;
                        synchronized (pending) {
                            wanted = pending.get(view);
                            if (key.equals(wanted)) {
                                pending.remove(view);
                            }
                        }
                        if (!key.equals(wanted)) {
                            return; // the view has been given another picture meanwhile
                        }
                        if (result != null) {
                            if (loadedScaleType != null) {
                                view.setScaleType(loadedScaleType);
                            }
                            view.setImageBitmap(result);
                            if (callback != null) {
                                callback.imageLoadedSuccess();
                            }
                        } else if (callback != null) {
                            callback.imageLoadedFail();
                        }
                    }
                });
            }
        });
    }

    private boolean isDownloadEnabled() {
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplicationWithMapService) {
            try {
                return ((BaseApplicationWithMapService<?>) app).isEnableImg();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    /** Background part: file cache or download for URLs, direct decode for local paths. */
    private Bitmap load(String url, int imgType, boolean allowDownload) throws IOException {
        int maxSide = maxSide(imgType);
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            File cacheFile = new File(cacheDir(), md5(url));
            if (!cacheFile.isFile() || cacheFile.length() == 0) {
                if (!allowDownload) {
                    return null;
                }
                download(url, cacheFile);
            }
            Bitmap b = decodeFile(cacheFile, maxSide);
            if (b == null) {
                cacheFile.delete(); // not a picture: do not keep it
            }
            return b;
        }
        String path = lower.startsWith("file://") ? url.substring(7) : url;
        File file = new File(path);
        return file.isFile() ? decodeFile(file, maxSide) : null;
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File tmp = new File(target.getPath() + ".part");
        try {
            URL u = new URL(url);
            for (int redirects = 0; ; redirects++) {
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                conn.setInstanceFollowRedirects(true);
                int code = conn.getResponseCode();
                if ((code == 301 || code == 302 || code == 303 || code == 307 || code == 308) && redirects < 5) {
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    if (location == null) {
                        throw new IOException("redirect without location");
                    }
                    u = new URL(u, location);
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                break;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            tmp.delete();
        }
    }

    private static Bitmap decodeFile(File file, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        int longer = Math.max(opts.outWidth, opts.outHeight);
        while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } catch (OutOfMemoryError e) {
            MEMORY_CACHE.evictAll();
            opts.inSampleSize = sample * 2;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        }
    }

    private int maxSide(int imgType) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screen = Math.max(dm.widthPixels, dm.heightPixels);
        if (screen <= 0) {
            screen = 1280;
        }
        return imgType > 0 ? Math.max(64, screen / imgType) : screen;
    }

    /** The app's disk cache folder (BaseApplicationWithMapService.getDiskCache()), else "cache" in the app folder. */
    private File cacheDir() {
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplicationWithMapService) {
            try {
                return ((BaseApplicationWithMapService<?>) app).getDiskCache().getDir();
            } catch (Exception e) {
                // fall back below
            }
        }
        File dir = new File(CorePreferences.getAppSDPath(), "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
