/*
 * Creates the app's external-storage folders on demand and returns their absolute paths, with null
 * meaning unavailable. The path returned by initStorage is the rootPath that initImagesCacheDir
 * expects.
 */
package cn.renrevan.hezuapp.storage;

import android.os.Environment;

import java.io.File;

import cn.renrevan.hezuapp.utilities.Constants;

/**
 * 外部存储：the app's folders on external storage, under the root folder Constants.APP_ROOT_DIR_NAME
 * (the same root as LogUtil's logs).
 */
public class HezuStorageHelper {
    private HezuStorageHelper() {
    }

    /**
     * Makes the app root folder if needed and returns its path; null when the SD card is not
     * mounted or the folder cannot be made.
     */
    public static String initStorage() {
        // Any state other than mounted, including read-only, yields null without touching the
        // disk.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        return makeDir(new File(Environment.getExternalStorageDirectory(), Constants.APP_ROOT_DIR_NAME));
    }

    /**
     * Makes the image cache folder under the root if needed and returns its path; null when it
     * cannot be made.
     */
    public static String initImagesCacheDir(String rootPath) {
        // Callers pass a non-null root from initStorage. A null root would make the folder name
        // resolve as a relative path.
        return makeDir(new File(rootPath, Constants.IMAGES_CACHE_DIR_NAME));
    }

    private static String makeDir(File dir) {
        // An existing folder is returned as is, and mkdirs also makes any missing parents. A plain
        // file at that path makes both checks fail, so the result is null.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getAbsolutePath();
        }
        return null;
    }
}
