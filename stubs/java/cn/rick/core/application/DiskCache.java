// Stand-in for the disk cache of the cn.rick app framework(the original is not available); see the class comment.
package cn.rick.core.application;

import java.io.File;

import cn.rick.core.constant.CorePreferences;

/**
 * Stand-in for the disk cache of the cn.rick app framework (the original is not available): a
 * folder under the app's storage folder where downloaded files (images) are kept.
 */
public class DiskCache {

    private final File dir;

    public DiskCache(File dir) {
        this.dir = dir;
    }

    /** The default cache folder: "cache" under CorePreferences.getAppSDPath(). */
    public static DiskCache createDefault() {
        return new DiskCache(new File(CorePreferences.getAppSDPath(), "cache"));
    }

    /** The cache folder (created on demand). */
    public File getDir() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes every file in the cache folder. */
    public void clear() {
        deleteContents(dir);
    }

    static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            if (!f.delete()) {
                CorePreferences.ERROR("cannot delete " + f);
            }
        }
    }
}
