package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * A size-bounded disk cache of bitmaps, keyed by any string (a URL or a file path). Built on
 * Glide's DiskLruCache, which drops the least recently used entries past the size limit. One
 * instance serves each directory, however often it is opened.
 */
public class DiskLruCache {

    private static final String TAG = "DiskLruCache";

    private static final HashMap<File, DiskLruCache> sOpenCaches = new HashMap<>();

    private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    /**
     * The app's external cache directory when external storage is mounted, else its internal one,
     * with uniqueName appended.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * Null when the directory cannot be created or opened.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        synchronized (sOpenCaches) {
            DiskLruCache cache = sOpenCaches.get(cacheDir);
            if (cache != null && !cache.mCache.isClosed()) {
                return cache;
            }
            try {
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    return null;
                }
                cache = new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(cacheDir, 1, 1, maxByteSize));
                sOpenCaches.put(cacheDir, cache);
                return cache;
            } catch (IOException e) {
                Log.e(TAG, "cannot open cache in " + cacheDir, e);
                return null;
            }
        }
    }

    public boolean containsKey(String key) {
        try {
            return mCache.get(toFileKey(key)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null when the key is not cached.
     */
    public Bitmap get(String key) {
        try {
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(toFileKey(key));
            if (value == null) {
                return null;
            }
            return BitmapFactory.decodeFile(value.getFile(0).getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + key, e);
            return null;
        }
    }

    /**
     * Stores the bitmap as PNG. A key being written by another caller at the same moment is
     * skipped.
     */
    public void put(String key, Bitmap bitmap) {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = null;
        try {
            editor = mCache.edit(toFileKey(key));
            if (editor == null) {
                return;
            }
            OutputStream out = new FileOutputStream(editor.getFile(0));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            editor.commit();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + key, e);
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * The underlying cache accepts only [a-z0-9_-]{1,120} as keys, so the key is hashed.
     */
    private static String toFileKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return String.format("%064x", new BigInteger(1, digest.digest(key.getBytes("UTF-8"))));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
