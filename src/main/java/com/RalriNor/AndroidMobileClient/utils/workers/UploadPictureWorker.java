package com.RalriNor.AndroidMobileClient.utils.workers;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureWorker extends ListenableWorker implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {

    private static final String TAG_FOR_WORKER = "update_dn_avatar";
    private static final String EXTRA_PATH_TO_AVATAR = "EXTRA_PATH_TO_AVATAR";

    /**
     * The URI is stored as a string under EXTRA_PATH_TO_AVATAR. A plain enqueue means repeated
     * calls queue separate uploads.
     */
    public static void startWorker(@NonNull Uri pathToAvatarUri) {
        Data data = new Data.Builder()
                .putString(EXTRA_PATH_TO_AVATAR, pathToAvatarUri.toString())
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkManager.getInstance().enqueue(
                new OneTimeWorkRequest.Builder(UploadPictureWorker.class)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .addTag(TAG_FOR_WORKER)
                        .build()
        );
    }

    public UploadPictureWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(this);
    }


    @Override
    public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) throws Exception {
        DatabaseManager dbManager = DatabaseManager.getInstance(getApplicationContext());
        // The stored avatar record is reused when present, otherwise a new DNImage is filled.
        DNImage avatar = dbManager.getImageForAvatar();
        if (avatar == null) {
            avatar = new DNImage();
        }
        Data data = getInputData();
        // The input must contain EXTRA_PATH_TO_AVATAR, and startWorker always sets it.
        // Uri.parse(null) throws.
        Uri fileUri = Uri.parse(data.getString(EXTRA_PATH_TO_AVATAR));
        avatar.setImage(fileUri);
        // The anonymous handler below needs an effectively final reference.
        DNImage finalAvatar = avatar;
        NetworkManager networkManager = NetworkManager.getInstance();
        NetworkHandler networkHandler = new NetworkHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                // The key is written exactly as shown, including the space. Readers must use the
                // same string.
                dbManager.setProperty("is_need _upload_avatar", "no");
                try {
                    // If "url" is missing, the record is not updated, but the avatar is still
                    // saved locally and the work succeeds.
                    finalAvatar.setUrl(response.getString("url"));
                    dbManager.updateImage(finalAvatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.saveAvatar(finalAvatar.getImage(), getApplicationContext());
                completer.set(Result.success());
            }

            @Override
            public void onError(int code, String response) {
                // failure(), not retry(), so WorkManager will not run this upload again.
                completer.set(Result.failure());
            }
        };
        networkManager.addPhoto(finalAvatar, fileUri, networkHandler);
        return null;
    }
}
