/*
 * Compresses an image to JPEG under a byte budget, launches the camera to write a new photo file,
 * and deletes local image files. compressImageAsync captures a Handler on the calling thread, runs
 * compressImage on a new thread, and posts the resulting Uri back to the calling thread. That Uri
 * may be null. takePicture returns the path of the file the camera will fill, so the caller can
 * find the photo when the activity result arrives.
 */
package com.RalriNor.AndroidMobileClient.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.RalriNor.AndroidMobileClient.core.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    /**
     * Uses the default budget of 2048000 bytes.
     */
    public static void compressImageAsync(final Context context, final Uri uri, final Result<Uri> result) {
        compressImageAsync(context, uri, 2048000, result);
    }

    public static void compressImageAsync(final Context context, final Uri uri, final int maxImageSize, final Result<Uri> result) {
        // A Handler made with no arguments binds to the calling thread's Looper. The caller must
        // therefore be on a thread with a Looper, such as the main thread, and the result is
        // delivered back on that thread.
        final Handler uiHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri resultUri = compressImage(context, uri, maxImageSize);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // resultUri is null whenever compressImage gave up, so the callback must
                        // handle null.
                        result.onResult(resultUri);
                    }
                });
            }
        }).start();
    }

    public static Uri compressImage(Context context, Uri uri) {
        return compressImage(context, uri, 2048000);
    }

    /**
     * Re-encodes the image as JPEG, lowering quality in steps of 5 until the output is under max
     * bytes or quality reaches 5. Content Uris get a temp file in the cache dir. Other Uris are
     * read as file paths and written beside the source as "compressed_" plus the file name.
     * Returns null when the temp file cannot be created, the Uri does not decode to an image, or
     * the compressed file cannot be written.
     */
    public static Uri compressImage(final Context context, final Uri uri, final int max) {
        final String tag = "DNCompressor";
        Bitmap bitmap;
        File file = null;
        File compressedFile;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            compressedFile = null;
            try {
                compressedFile = File.createTempFile("prefix", "extension", context.getCacheDir());
                InputStream in = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                bitmap = null;
                Log.d(tag, "Fail to create temp file -> ", e);
            }
            if (compressedFile == null) {
                return null;
            }
        } else {
            // The output goes in the same directory as the source, named "compressed_" plus the
            // source name. For /x/pic.jpg that is /x/compressed_pic.jpg.
            file = new File(uri.toString());
            compressedFile = new File(file.getParent() + File.separator + "compressed_" + file.getName());
            bitmap = BitmapFactory.decodeFile(uri.getPath());
        }
        // A null bitmap means the stream or path did not decode, or the content branch hit an
        // IOException.
        if (bitmap == null) {
            return null;
        }
        // Any leftover output from an earlier run is removed before the new bytes are written.
        if (compressedFile.exists()) {
            Log.d(tag, "File deleted -> " + compressedFile.delete());
        }
        // Starts at 105 because the loop subtracts 5 before each encode, so the first pass encodes
        // at quality 100.
        int quality = 105;
        // Seeding streamLength with max forces the loop to run at least once.
        int streamLength = max;
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        // For example, with max 2048000, a 3 MB result at 100 triggers a retry at 95, then 90, and
        // so on. The loop stops once a pass is under max or quality hits 5, and that last encode
        // is kept even if it is still over budget.
        while (streamLength >= max && quality > 5) {
            try {
                // Reset empties the buffer so size() measures only the current pass.
                bmpStream.flush();
                bmpStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bmpStream);
            streamLength = bmpStream.size();
        }
        try {
            Log.d(tag, "Create compressed file ->" + compressedFile.getAbsolutePath() + " " + compressedFile.createNewFile());
            FileOutputStream fos = new FileOutputStream(compressedFile);
            fos.write(bmpStream.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The source is deleted only when its path contains the app package name, meaning a file
        // inside the app's own storage. Content Uris leave file null and are never deleted here.
        if (file != null && file.getAbsolutePath().contains("com.RalriNor.AndroidMobileClient")) {
            Log.d(tag, "Delete file " + file.getAbsolutePath() + " " + file.delete());
        }
        return Uri.fromFile(compressedFile);
    }

    /**
     * Returns null if the temp file cannot be created or no activity handles the capture intent.
     */
    public static String takePicture(Activity activity, int requestCode) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        File image;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String mCurrentPhotoPath = image.getAbsolutePath();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Continue only if the File was successfully created
            if (image != null) {
                Uri photoURI = null;
                // This authority must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                String authority = "com.RalriNor.AndroidMobileClient.fileprovider";
                photoURI = FileProvider.getUriForFile(activity, authority, image);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                activity.startActivityForResult(takePictureIntent, requestCode);
            }
        } else {
            return null;
        }
        return mCurrentPhotoPath;
    }

    /**
     * Fire-and-forget deletion off the calling thread; no result is reported.
     */
    public static void clearImageAsync(final Uri image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearImage(image);
            }
        }).start();
    }

    /**
     * Only non-content Uris are touched, and the Uri string is used directly as the file path.
     */
    private static void clearImage(Uri image) {
        if (!ContentResolver.SCHEME_CONTENT.equals(image.getScheme())) {
            File readyToUploadImage = new File(image.toString());
            readyToUploadImage.delete();
        }
    }
}
