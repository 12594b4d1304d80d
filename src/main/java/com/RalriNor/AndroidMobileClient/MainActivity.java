package com.RalriNor.AndroidMobileClient;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.adapter.IntroPagerAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.utils.ZoomOutPageTransformer;
import com.RalriNor.AndroidMobileClient.view.listener.IntroPageListener;
import com.RalriNor.AndroidMobileClient.view.widget.PagesListenerView;

/**
 * Welcome screen for a user who is not signed in: intro pages, then login, registration or an
 * anonymous start. Opened by the splash screen and by Back on AboutAutoActivity; it finishes when
 * the user moves on.
 */
public class MainActivity extends EmptyBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_main);

        ViewPager introPager = (ViewPager) findViewById(R.id.intro_pager);
        IntroPagerAdapter adapter = new IntroPagerAdapter(this);
        introPager.setAdapter(adapter);
        // The pages start at 75% size; the transformer brings the centred page to full size.
        introPager.setPageTransformer(true, new ZoomOutPageTransformer());

        LinearLayout listenerLayout = (LinearLayout) findViewById(R.id.pages_listener_layout);
        PagesListenerView listenerView = new PagesListenerView(this, adapter.getCount());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.page_listener_circke_diameter) * 5);
        listenerView.setLayoutParams(layoutParams);
        listenerLayout.addView(listenerView);
        introPager.addOnPageChangeListener(new IntroPageListener(listenerView));

        Button loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setText(R.string.sign_in);
        loginButton.setOnClickListener(this);
        findViewById(R.id.button_register).setOnClickListener(this);
        Button anonimButton = (Button) findViewById(R.id.button_anonim);
        anonimButton.setText(R.string.start_without_registration);
        anonimButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.button_register:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.button_anonim:
                // Ended by AboutAutoActivity once the anonymous registration succeeds.
                AnalyticsManager.getInstance().startLongAction("Anonim - Register");
                startActivity(new Intent(this, RegisterActivity.class).putExtra("IS_ANONIM", true));
                finish();
                break;
            default:
                break;
        }
    }
}
