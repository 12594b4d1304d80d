/*
 * Shows a full-screen, black-backed pager of car photos. Callers use start, which packs the photo
 * list and a starting page into the intent. onCreate reads them back, then defers building the
 * adapter and choosing the page to a runnable posted to the pager.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.adapter.CarsSplashAdapter;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;

import java.util.ArrayList;

public class CarPhotoGalleryActivity extends Activity {

    private static final String PHOTOS = "photos";
    private static final String ID = "id";

    private ArrayList<DNImage> mPhotos;

    private ViewPager mViewPager;

    private int mCurrentId;

    private CarsSplashAdapter mCarSplashAdapter;

    /**
     * The list travels as a Serializable extra and is cast back to ArrayList<DNImage> in onCreate.
     * id is the zero-based page to open, so 2 opens the third photo.
     */
    public static void start(Context context, ArrayList<DNImage> photos, int id) {
        Intent intent = new Intent(context, CarPhotoGalleryActivity.class);
        intent.putExtra(PHOTOS, photos);
        intent.putExtra(ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_car_photo_gallery);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.black));

        mPhotos = (ArrayList<DNImage>) getIntent().getSerializableExtra(PHOTOS);
        // Without the extra, the gallery opens on the first photo.
        mCurrentId = getIntent().getIntExtra(ID, 0);

        mViewPager = (ViewPager) findViewById(R.id.car_gallery_viewpager);

        // The adapter and current page are set when this runnable runs from the pager's queue,
        // after onCreate has returned.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mCarSplashAdapter = new CarsSplashAdapter(CarPhotoGalleryActivity.this, mPhotos);
                mViewPager.setAdapter(mCarSplashAdapter);
                mViewPager.setCurrentItem(mCurrentId);
            }
        });
    }
}
