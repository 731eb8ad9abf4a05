// Stand-in for com.github.carecluse.superutil's CleanUtils: empties the app's own data folders.
package com.github.carecluse.superutil;

import java.io.File;

public final class CleanUtils {

    private CleanUtils() {
    }

    /** Empties the internal cache dir, including CacheDoubleUtils' disk and memory copies. */
    public static void cleanInternalCache() {
        CacheDoubleUtils.getInstance().clear();
        deleteContents(SuperUtil.getApp().getCacheDir());
    }

    public static void cleanExternalCache() {
        deleteContents(SuperUtil.getApp().getExternalCacheDir());
    }

    public static void cleanInternalSP() {
        deleteContents(new File(SuperUtil.getApp().getApplicationInfo().dataDir, "shared_prefs"));
    }

    public static void cleanInternalDbs() {
        deleteContents(new File(SuperUtil.getApp().getApplicationInfo().dataDir, "databases"));
    }

    public static void cleanInternalFiles() {
        deleteContents(SuperUtil.getApp().getFilesDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
