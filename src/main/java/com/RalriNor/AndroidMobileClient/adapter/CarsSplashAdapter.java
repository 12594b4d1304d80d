/*
 * Pages through full-size zoomable photos, creating a TouchImageView per position and sizing it to
 * the container. Glide loads the DNImage URL into a CustomTarget, which sets the drawable when it
 * is ready and the placeholder when the load is cleared. The memory cache is skipped for these
 * loads. Each page is the image view itself, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.view.widget.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class CarsSplashAdapter extends PagerAdapter {

    private ArrayList<DNImage> mPhotos;

    private Context mContext;

    public CarsSplashAdapter(Context context, ArrayList<DNImage> photos) {
        mPhotos = photos;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TouchImageView image = new TouchImageView(container.getContext());

        image.setVisibility(View.VISIBLE);
        // -1, -1 are MATCH_PARENT for width and height; the params are then replaced with the
        // container's current pixel size, for example 1080 by 1920.
        container.addView(image, -1, -1);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = container.getWidth();
        params.height = container.getHeight();
        image.setLayoutParams(params);
        image.invalidate();
        image.requestLayout();

        if (mPhotos != null && mPhotos.size() > position) {
            DNImage photo = mPhotos.get(position);
            image.setTag(position);
            // skipMemoryCache(true) keeps these full-size images out of Glide's memory cache, so
            // each page load goes to the disk cache or the network.
            Glide.with(image)
                .load(photo.getUrl())
                .skipMemoryCache(true)
                .into(new CustomTarget<Drawable>() {

                // A custom target does not bind to the view by itself, so the drawable is applied
                // to the TouchImageView here.
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    image.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // The drawable is removed from the view when the load is cleared.
                    image.setImageDrawable(placeholder);
                    Log.d("Look", "Load cleared");

                }

            });
        }
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches only the exact view instantiateItem returned.
        return view == object;
    }
}
