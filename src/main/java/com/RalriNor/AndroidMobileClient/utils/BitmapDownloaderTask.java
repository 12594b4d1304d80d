package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture in the background, from an http(s) URL or a local file path, scaled down to a
 * thumbnail; puts it in the cache under that URL or path and shows it in the image view, if the
 * view still exists.
 */
public class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = "BitmapDownloaderTask";

    /**
     * Longest side of the decoded picture, in pixels, at least.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private final WeakReference<ImageView> mImageViewReference;
    private final String mUrl;
    private final DiskLruCache mCache;

    public BitmapDownloaderTask(ImageView imageView, Context context, String url, DiskLruCache cache) {
        mImageViewReference = new WeakReference<>(imageView);
        mUrl = url;
        mCache = cache;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            Bitmap bitmap;
            if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
                bitmap = download(mUrl);
            } else {
                bitmap = decodeFile(mUrl);
            }
            if (bitmap != null && mCache != null) {
                mCache.put(mUrl, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "cannot load " + mUrl, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = mImageViewReference.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return null;
                }
                int sampleSize = sampleSize(bitmap.getWidth(), bitmap.getHeight());
                if (sampleSize == 1) {
                    return bitmap;
                }
                return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize, bitmap.getHeight() / sampleSize, true);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The largest power of two that keeps both sides at THUMBNAIL_SIZE or more.
     */
    private static int sampleSize(int width, int height) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= THUMBNAIL_SIZE && height / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
