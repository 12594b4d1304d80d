/*
 * Shows car images keyed by string, looking each key up in a disk cache and starting a
 * BitmapDownloaderTask when it is missing. Each getView call reopens the cache directory with a 10
 * MB cap. Items have no objects or ids: getItem returns null and getItemId returns 0.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.BitmapDownloaderTask;
import com.RalriNor.AndroidMobileClient.utils.DiskLruCache;

import java.io.File;
import java.util.ArrayList;

public class CarImagesListAdapter extends BaseAdapter{

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the size handed to openCache.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private static final String DISK_CACHE_SUBDIR = "cars";

    private ArrayList<String> mCarsList;

    private Context mContext;

    public CarImagesListAdapter(ArrayList<String> list, Context context){
        super();
        mCarsList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mCarsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View imageView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.car_image_list_item, null);
        ImageView imageView2 = imageView.findViewById(R.id.car_mini);
        // The cache is located and opened on every getView call rather than once per adapter.
        File diskCacheDir = DiskLruCache.getDiskCacheDir(mContext, DISK_CACHE_SUBDIR);
        DiskLruCache cache = DiskLruCache.openCache(mContext, diskCacheDir, DISK_CACHE_SIZE);
        // On a hit the cached bitmap is set at once; on a miss the task receives the image view,
        // the context, the key and the cache.
        if (cache.containsKey(mCarsList.get(i))) {
            imageView2.setImageBitmap(cache.get(mCarsList.get(i)));
        } else {
            new BitmapDownloaderTask(imageView2, mContext, mCarsList.get(i), cache).execute();
        }
        return imageView;
    }
}
