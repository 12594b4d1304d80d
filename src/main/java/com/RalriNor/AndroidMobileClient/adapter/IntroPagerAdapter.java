/*
 * Builds the intro carousel pages from two string arrays in resources and a fixed list of five
 * images, with one header, body and image per page. The page count is the length of the header
 * array. The body array must have at least that many entries, and the count must not exceed five,
 * or instantiateItem reads past an array end.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class IntroPagerAdapter extends PagerAdapter{
    private String mHeadersText[];
    private String mBodiesText[];
    private int mImages[] = {
            R.drawable.dn_1_img_coins,
            R.drawable.dn_1_img_speed,
            R.drawable.dn_1_img_info,
            R.drawable.dn_1_img_repair,
            R.drawable.dn_1_img_pie
    };
    private Activity context;

    /**
     * Leaves context and text arrays unset; getCount and instantiateItem need the Activity
     * constructor.
     */
    public IntroPagerAdapter() {

    }

    public IntroPagerAdapter(Activity context) {
        this.context = context;

        mHeadersText = context.getResources().getStringArray(R.array.info_cards_headers);
        mBodiesText = context.getResources().getStringArray(R.array.info_cards_texts);
    }

    @Override
    public int getCount() {
        return mHeadersText.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a plain equality test
        // matches them.
        return view.equals(object);
    }

    /**
     * The cast requires the root of intro_page_element to be a RelativeLayout.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View itemView = context.getLayoutInflater().inflate(R.layout.intro_page_element, null);

        TextView textView = (TextView) itemView.findViewById(R.id.text);
        TextView headerTextView = (TextView) itemView.findViewById(R.id.header_text);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.page_image);

        textView.setText(mBodiesText[position]);
        headerTextView.setText(mHeadersText[position]);
        imageView.setImageResource(mImages[position]);
        // Each page starts at 75 percent size and full opacity only when Utils.canUseNewAPI() is
        // true.
        if (Utils.canUseNewAPI()) {
            itemView.setScaleX(0.75f);
            itemView.setScaleY(0.75f);
            itemView.setAlpha(1f);
        }

        ((ViewPager) container).addView(itemView, 0);

        return itemView;
    }
}
