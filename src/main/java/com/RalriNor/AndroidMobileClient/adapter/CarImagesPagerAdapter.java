/*
 * Pages through car photos in a ViewPager. Each page is inflated from a layout, and Glide loads
 * its DNImage URL into the image view, with a default car drawable on error. Taps are reported
 * through OnImageClickListener with the page position. The progress bar is made visible after the
 * request is started and is hidden by either Glide callback. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class CarImagesPagerAdapter extends PagerAdapter{

    private ArrayList<DNImage> mPhotosArrayList;
    /**
     * Overwritten by each instantiateItem, so it refers to the image view of the page built last;
     * each page's load and click listener use the value read during its own call.
     */
    private ImageView mImageView;
    private Context mContext;
    /**
     * Called from Clicker on each tap, so it must not be null when an image is tapped.
     */
    private OnImageClickListener mListener;


    public CarImagesPagerAdapter(Context context,
                                 ArrayList<DNImage> photos,
                                 OnImageClickListener listener) {
        mContext = context;
        mPhotosArrayList = photos;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPhotosArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the inflated layout itself, as returned by instantiateItem.
        return view.equals(object);
    }

    /**
     * Removes the layout that instantiateItem added, treating the container as the ViewPager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View imageLayout = LayoutInflater
                .from(mContext)
                .inflate(R.layout.car_gallery_item, null);
        // The progress bar is kept in a final holder so the anonymous Glide listener can reach it.
        final ImageItem item = new ImageItem();
        mImageView = (ImageView) imageLayout.findViewById(R.id.car_network_image);
        item.progressBar = (ProgressBar) imageLayout.findViewById(R.id.imageProgress);
        // With getCount taken from the same list this normally holds, and a position past the end
        // just gets an empty page.
        if (mPhotosArrayList != null && mPhotosArrayList.size() > position) {
            DNImage currentPhoto = mPhotosArrayList.get(position);
            Glide.with(mImageView)
                    .load(currentPhoto.getUrl())
                    .error(R.drawable.mat_avatar_defolt_car)
                    .listener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e,
                                                            Object model,
                                                            Target<Drawable> target,
                                                            boolean isFirstResource) {
                                    item.progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource,
                                                               Object model,
                                                               Target<Drawable> target,
                                                               DataSource dataSource,
                                                               boolean isFirstResource) {
                                    item.progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            }
                    )
                    .into(mImageView);
            // Shown once the request is started; onLoadFailed or onResourceReady hides it again.
            item.progressBar.setVisibility(View.VISIBLE);
            Log.w("IMAGE_LOAD", String.format("Enter loading image with index %d", position));
        }
        // Set even when no photo was loaded, so a tap still reports the position.
        mImageView.setOnClickListener(new Clicker(position));
        ((ViewPager) container).addView(imageLayout, 0);

        // The layout is returned as the key object that isViewFromObject matches.
        return imageLayout;
    }


    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes every existing page count as gone after notifyDataSetChanged, so all
        // pages are rebuilt from the current list.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Binds one page position; onClick forwards it only when the tapped view is car_network_image,
     * the only view this listener is set on here.
     */
    private final class Clicker implements View.OnClickListener {
        private int id;
        private Clicker(int id) {this.id = id;}
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.car_network_image:
                    mListener.onImageClicked(id);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Receives the position of a tapped page image.
     */
    public interface OnImageClickListener {
       void onImageClicked(int position);
    }

    /**
     * Holder for the one view the load callbacks touch.
     */
    private class ImageItem {
        ProgressBar progressBar;
    }
}
