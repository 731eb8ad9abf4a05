// Stand-in for com.github.carecluse.superutil's CacheDoubleUtils: a memory map in front of a disk
// cache of Parcelables (one file of Parcel bytes per key in the app's cache dir).
package com.github.carecluse.superutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class CacheDoubleUtils {

    private static CacheDoubleUtils instance;

    private final Map<String, Object> memory = new HashMap<>();

    private CacheDoubleUtils() {
    }

    public static synchronized CacheDoubleUtils getInstance() {
        if (instance == null) {
            instance = new CacheDoubleUtils();
        }
        return instance;
    }

    public synchronized void put(String key, Parcelable value) {
        memory.put(key, value);
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            File dir = dir();
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, key))) {
                out.write(parcel.marshall());
            }
        } catch (IOException e) {
            // the memory copy still serves this process
        } finally {
            parcel.recycle();
        }
    }

    /** The value stored under key, from memory or else from disk; null when absent or unreadable. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getParcelable(String key, Parcelable.Creator<T> creator) {
        if (memory.containsKey(key)) {
            return (T) memory.get(key);
        }
        File file = new File(dir(), key);
        if (!file.isFile()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = readAll(file);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            T value = creator.createFromParcel(parcel);
            memory.put(key, value);
            return value;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** Forgets every entry, in memory and on disk. */
    public synchronized void clear() {
        memory.clear();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File dir() {
        return new File(SuperUtil.getApp().getCacheDir(), "cacheUtils");
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
