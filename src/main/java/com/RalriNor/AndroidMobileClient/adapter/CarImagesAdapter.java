/*
 * Feeds a list of car photo thumbnails, loading each DNImage URL with Glide and showing a progress
 * bar while the load runs. The mode decides what the adapter exposes. The DNImage constructor sets
 * MODE_EDIT. The Integer-list constructor leaves MODE_STANDART, under which getCount is zero and
 * getItem returns 0. setSelectedId marks one position as selected the next time its view is built.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class CarImagesAdapter extends BaseAdapter{

    public static final int MODE_EDIT = 1;
    public static final int MODE_STANDART = 0;

    /**
     * -1 means no position is selected, since positions start at 0.
     */
    private int selectedId = -1;
    /**
     * 0 is MODE_STANDART, the mode the Integer-list constructor keeps.
     */
    private int currMode = 0;

    /**
     * Filled only by the Integer-list constructor.
     */
    private ArrayList<Integer> carList = new ArrayList<>();
    private ArrayList<DNImage> carPhotoList = new ArrayList<>();

    private Context mContext;

    public CarImagesAdapter(Context context, ArrayList<DNImage> list) {
        super();
        // Only this constructor switches to MODE_EDIT, so only an adapter built from DNImage
        // objects reports items.
        currMode = MODE_EDIT;
        carPhotoList = list;
        mContext = context;
    }

    public CarImagesAdapter(ArrayList<Integer> list, Context context) {
        super();
        carList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        if(currMode == MODE_EDIT)
            return carPhotoList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if(currMode != MODE_EDIT){
            return 0;
        }else{
            return carPhotoList.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated every call, so setSelected(true) below never carries over to
        // another position through a recycled view.
        View imageView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.car_image_list_item, null);
        if(selectedId == i)
            imageView.setSelected(true);


        final ImageView imageView2 = imageView.findViewById(R.id.car_mini);
        final ProgressBar progress = imageView.findViewById(R.id.imageProgress);
        // Hidden by default and shown only when there is a photo to load for this position.
        progress.setVisibility(View.GONE);

        // The list can be null only when the caller passed null; with the size check, a position
        // past the end just shows an empty row.
        if(carPhotoList != null && carPhotoList.size() > i){
            DNImage currentPhoto = carPhotoList.get(i);
            progress.setVisibility(View.VISIBLE);
            Glide.with(imageView2)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(currentPhoto.getUrl())
                    .listener(
                            new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e,
                                                            Object o,
                                                            Target<Bitmap> target,
                                                            boolean b) {
                                    // Returning false in both callbacks lets Glide still apply the
                                    // result itself, setting the bitmap with the cross-fade on
                                    // success or running its usual failure handling.
                                    progress.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap,
                                                               Object o,
                                                               Target<Bitmap> target,
                                                               DataSource dataSource,
                                                               boolean b) {
                                    // The bar is hidden here as well as on failure, so it
                                    // disappears whichever way the load ends.
                                    progress.setVisibility(View.GONE);
                                    return false;
                                }
                            }
                    )
                    .into(imageView2);
        }
        return imageView;
    }

    /**
     * Only views built afterwards see the new selection; the adapter does not refresh itself.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
}
