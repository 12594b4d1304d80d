/*
 * Downloads the signed-in user's avatar into local storage when the server copy is newer than the
 * timestamp stored locally, or when the local file is missing. syncAvatar first reads that stored
 * timestamp, then fills an empty profile avatar from a stored social avatar. After that it starts
 * an asynchronous Glide file load, whose callback saves the file and broadcasts an event.
 */
package com.RalriNor.AndroidMobileClient.extra.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class AvatarManager {

    private Context mContext;

    public AvatarManager(Context context) {
        mContext = context;
    }


    public void syncAvatar() {
        // Does nothing when no user is signed in or the device is offline.
        if (AppCore.getInstance().getUser() != null && Utils.isOnline(mContext)) {
            Log.e("TRY", "GET AVATAR");
            long avatarUpdateTS = 0;
            // An absent or non-numeric stored value leaves the timestamp at 0, so any positive
            // server timestamp counts as newer.
            try {
                avatarUpdateTS = Long.valueOf(DatabaseManager.getInstance(mContext).getProperty("avatar_updated_at"));
            } catch (Exception e) {
                // no stored timestamp: keep 0
            }

            // When no social avatar is stored, the literal string "null" is written, which
            // isNullProfileAvatar also treats as having no avatar.
            if (isNullProfileAvatar()) {
                String socialAvatar = DatabaseManager.getInstance(mContext).getProperty("social_avatar");
                if (socialAvatar.isEmpty()) {
                    AppCore.getInstance().getUser().setAvatar("null");
                } else {
                    AppCore.getInstance().getUser().setAvatar(socialAvatar);
                }
            }

            // Example: a stored value of 100 and a server value of 150 starts a download. With
            // equal values, a download starts only if the local file is missing and the profile
            // holds a real avatar.
            if (AppCore.getInstance().getUser().getAvatarUpdatedAt() > avatarUpdateTS || (!Utils.isAvatarExist(mContext) && !isNullProfileAvatar())) {
                DNImage dnAvatarImage = DatabaseManager.getInstance(mContext).getImageForAvatar();
                Log.w("AVATAR", "TRY DOWNLOAD AVATAR");
                // The load runs asynchronously, so this catch only sees exceptions raised while
                // the request is being built.
                try {
                    Glide.with(mContext)
                            .asFile()
                            .load(dnAvatarImage.getUrl())
                            .into(new CustomTarget<File>() {

                                @Override
                                public void onResourceReady(File resource, Transition<? super File> transition) {
                                    Utils.saveAvatar(Uri.fromFile(resource), mContext);
                                    AppIntentEventsManager.sendIntent("avater_downloaded");
                                    Log.w("AVATAR","AVATAR DOWNLOAD COMPLETE");

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    Log.w("AVATAR","AVATAR DOWNLOAD FAILED");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isNullProfileAvatar() {
        return AppCore.getInstance().getUser().getAvatar() == null || AppCore.getInstance().getUser().getAvatar().equals("null");
    }
}
