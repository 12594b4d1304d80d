/*
 * Shows a confirmation dialog after an event is saved, with a title for creation or update and an
 * image picked by event type, and it ends its host activity when it goes away. The constructor
 * stores the activity, event type and method code. onCreate inflates the layout, runs initFields,
 * and then sets the title and image. When SponsorManager returns a bitmap for the type, that
 * bitmap replaces the bundled icon. Tapping the close button or the root view calls close, which
 * dismisses the dialog and finishes the activity; onStop finishes the activity too.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.extra.SponsorManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class SuccessScreen extends Dialog implements View.OnClickListener{
    private ImageView typeImage;
    private Bitmap sponsorBitmap;
    private View successScreenView;
    private DNEvent.NewEventType type;
    private View noInternetView;
    private TextView noInternetTextView;
    private int mMethod;
    private SponsorManager sponsorManager;
    private TextView titleTextView;
    private TextView statisticTextView;
    private Activity mActivity;

    /**
     * onCreate compares method with 1: a value of 1 picks the event-created title, and any other
     * value picks the event-updated title.
     */
    public SuccessScreen(Activity activity, DNEvent.NewEventType type, int method) {
        super(activity);
        mActivity = activity;
        sponsorManager = SponsorManager.getInstance(activity);
        this.type = type;
        this.mMethod = method;
    }

    @Override
    protected void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        // Window features have to be requested before content is added, so this call must stay
        // ahead of setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.success_screen);
        typeImage = (ImageView) findViewById(R.id.type_image);
        // initFields looks up views in the inflated layout, so it must run after setContentView.
        // It must also run before the title is set, because it assigns titleTextView.
        initFields();

        // method 1 means the event was just created, otherwise it was updated
        if (mMethod == 1) { titleTextView.setText(R.string.success_create_event); }
        else { titleTextView.setText(R.string.success_update_event);}

        // Each case asks SponsorManager for a "_small" bitmap using a numeric code per type
        // (REPAIR 1, REFILL 2, OTHER 3, TUNE 4). When that returns null, the case falls back to
        // the bundled drawable. A type with no case keeps whatever image the layout gives.
        switch (type) {
            case REPAIR:
                sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(1, "_small");
                if (sponsorBitmap != null)
                    typeImage.setImageBitmap(sponsorBitmap);
                else
                    typeImage.setImageResource(R.drawable.dn_30_ic_repairbig);
                break;
            case REFILL:
                sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(2, "_small");
                if (sponsorBitmap != null)
                    typeImage.setImageBitmap(sponsorBitmap);
                else
                    typeImage.setImageResource(R.drawable.dn_30_ic_fuelbig);
                break;
            case OTHER:
                sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(3, "_small");
                if (sponsorBitmap != null)
                    typeImage.setImageBitmap(sponsorBitmap);
                else
                    typeImage.setImageResource(R.drawable.dn_30_ic_otherbig);
                break;
            case TUNE:
                sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(4, "_small");
                if (sponsorBitmap != null)
                    typeImage.setImageBitmap(sponsorBitmap);
                else
                    typeImage.setImageResource(R.drawable.dn_30_ic_tutningbig);
                break;
        }
        ImageButton closeButton = (ImageButton) findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The host activity ends whenever the dialog stops, not only through close.
        mActivity.finish();
    }

    private void close() {
        dismiss();
        mActivity.finish();
    }

    private void initFields() {
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        noInternetView = findViewById(R.id.no_internet_view);
        // The no-internet banner is shown only when Utils.isOnline reports no connection at
        // creation time; it is not updated afterwards.
        if (!Utils.isOnline(mActivity)){
            noInternetView.setVisibility(View.VISIBLE);
        }else {
            noInternetView.setVisibility(View.GONE);
        }
        successScreenView = findViewById(R.id.success_screen_parent);
        // A tap anywhere on the root view closes the screen, just like the close button.
        successScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
