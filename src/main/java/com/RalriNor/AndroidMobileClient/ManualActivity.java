package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.adapter.IntroPagerAdapter;
import com.RalriNor.AndroidMobileClient.utils.ZoomOutPageTransformer;
import com.RalriNor.AndroidMobileClient.view.listener.IntroPageListener;
import com.RalriNor.AndroidMobileClient.view.widget.PagesListenerView;

/**
 * The manual that the dashboard's manual card opens: the info cards of IntroPagerAdapter in a
 * pager, with a page indicator below them.
 */
public class ManualActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.manual);

        ViewPager pager = (ViewPager) findViewById(R.id.manual_pager);
        IntroPagerAdapter adapter = new IntroPagerAdapter(this);
        pager.setAdapter(adapter);
        // The pages start at 75% size; the transformer brings the centred page to full size.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());

        // The indicator is placed at the bottom of the pager, as on the car page.
        PagesListenerView listenerView = new PagesListenerView(this, adapter.getCount());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.page_listener_circke_diameter) * 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listenerView.setLayoutParams(params);
        ((RelativeLayout) findViewById(R.id.manual_pager_layout)).addView(listenerView);
        pager.addOnPageChangeListener(new IntroPageListener(listenerView));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
