package com.RalriNor.AndroidMobileClient;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.RalriNor.AndroidMobileClient.extra.SponsorManager;

/**
 * Full-screen splash with the large image of the general sponsor (type 0), opened by the
 * dashboard when that image is stored. It closes on a tap or after SHOW_TIME_MS.
 */
public class SplashAdsActivity extends EmptyBaseActivity implements View.OnClickListener {

    private static final long SHOW_TIME_MS = 3000;

    private final Handler mHandler = new Handler();
    private final Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_ads);

        Bitmap sponsorBitmap = SponsorManager.getInstance(this).getSponsorBitmapByTypeAndSize(0, "_big");
        // The image may have been removed by a sponsor sync since the dashboard checked it.
        if (sponsorBitmap == null) {
            finish();
            return;
        }
        ImageView sponsorImageView = (ImageView) findViewById(R.id.sponsor_image);
        sponsorImageView.setImageBitmap(sponsorBitmap);
        sponsorImageView.setOnClickListener(this);

        mHandler.postDelayed(mCloseRunnable, SHOW_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mCloseRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
