/*
 * Shows the detail screen for one promotion, filling its text, remaining days, images and buttons
 * from a single `promo` object. When launched from a push the promotion is downloaded by the
 * intent's internal ID; otherwise it is looked up in DNPromotionManager by the intent's item ID.
 * Either way initPromoFields runs only after `promo` is set, and it closes the screen when `promo`
 * is null. Button clicks go through one onClick switch to call, favorite, landing page, map and
 * share actions. The favorite toggle flips the flag at once, blocks overlapping requests with
 * isNowSync and reverts the flag if the server call fails.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.PermissionUtils;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import org.json.JSONObject;

/**
 * Activity экрана акции
 */

public class StockActivity extends ToolbarBaseActivity  implements View.OnClickListener {

    /**
     * Promotion shown on screen. It is assigned in initFields from the manager or in the download
     * callback, and every action handler reads it.
     */
    private DNPromotion promo;

    private View onMapView;
    private View shareView;

    private TextView mFirstButton;
    private TextView mSecondButton;

    private TextView landingPageBtn;
    private TextView mPromoCodeTextView;

    private ImageView mCompanyLogoImageView;
    private ImageView mCoverImageView;

    private TextView mTitleTextView;
    private TextView mEcoCircleSubTitle;
    private TextView mEcoCircleTitle;
    private TextView mCompanyNameTextView;
    private TextView mPeriodTextView;
    private TextView mDescriptionTextView;

    private ProgressBar mProgressBar;

    private View mPromoCodeBlock;
    private View mBackButton;

    /**
     * True while a favorite request is in flight. It stops a second toggle, and it makes
     * updateSecondButton show the progress bar in place of the star.
     */
    private boolean isNowSync = false;

    /**
     * Read from the "is_from_push" extra, defaulting to false. It chooses between downloading the
     * promotion and looking it up locally.
     */
    private boolean isFromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("PROMO_START", "Stack on create");
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initFields, because every field there comes from
        // findViewById on this content.
        setContentView(R.layout.activity_stock);

        this.initFields();
    }

    private void initFields() {
        this.mCoverImageView = (ImageView) this.findViewById(R.id.stock_cover);
        this.mEcoCircleTitle = (TextView) this.findViewById(R.id.circle_title);
        this.mEcoCircleSubTitle = (TextView) this.findViewById(R.id.circle_sub_title);
        this.mCompanyLogoImageView = (ImageView) this.findViewById(R.id.stock_logo);
        this.mTitleTextView = (TextView) this.findViewById(R.id.title_text);
        this.mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar2);

        this.mPromoCodeBlock = this.findViewById(R.id.promo_code_block);
        // The promo code block stays hidden until tryGetPromoCode receives a non-empty code.
        this.mPromoCodeBlock.setVisibility(View.GONE);
        this.mPromoCodeTextView = (TextView) this.findViewById(R.id.promo_code_text_view);

        this.onMapView = this.findViewById(R.id.on_map_view);
        this.shareView = this.findViewById(R.id.share_view);
        this.shareView.setOnClickListener(this);

        this.mPeriodTextView = (TextView) this.findViewById(R.id.period_stock);
        this.mDescriptionTextView = (TextView) this.findViewById(R.id.full_description_text);
        this.mCompanyNameTextView = (TextView) this.findViewById(R.id.company_name);

        this.landingPageBtn = (TextView) this.findViewById(R.id.landing_page);
        this.landingPageBtn.setOnClickListener(this);

        this.mFirstButton = (TextView) this.findViewById(R.id.first_button);
        this.mFirstButton.setOnClickListener(this);

        this.mSecondButton = (TextView) this.findViewById(R.id.second_button);
        this.mSecondButton.setOnClickListener(this);

        this.mBackButton = this.findViewById(R.id.back_button);
        this.mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockActivity.this.finish();
            }
        });


        final View MoreButton = this.findViewById(R.id.more_button);

        MoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is anchored to the tapped more button and rebuilt from the menu
                // resource on each tap.
                PopupMenu popup = new PopupMenu(StockActivity.this, view);
                //Set up click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns true for the two known menu item IDs and false for any other.
                        switch (item.getItemId()) {
                            case R.id.complain : {
                                return true;
                            }
                            case R.id.set_reminder : {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                //Inflate the menu from xml
                popup.inflate(R.menu.stock_more_menu);
                //Finally show the popup menu
                popup.show();
            }
        });


        // The internal ID defaults to 0 when the extra is absent, and only the push path uses it.
        int intID = getIntent().getIntExtra("internal_id", 0);
        this.isFromPush = getIntent().getBooleanExtra("is_from_push", false);

        if (this.isFromPush) {
            Log.e("PROMO_START", "Start from push");
            this.downloadNotificationInBackground(intID);
        } else {
            // Outside the push path the launch intent must carry extras with "ECO_ITEM_ID". The
            // lookup may return null, and initPromoFields handles that case.
            int promotionID = getIntent().getExtras().getInt("ECO_ITEM_ID");
            promo = DNPromotionManager.getInstance().getPromotionByID(promotionID);
            initPromoFields();
        }
    }
    
    /**
     * Fills the views from `promo`, either synchronously from initFields or from the download
     * success callback. A null promo shows a "deleted" toast and finishes the activity before any
     * view is touched. Any exception raised while filling is caught and printed, so the later
     * steps are skipped.
     */
    private void initPromoFields() {

        if (promo == null) {
            Toast.makeText(StockActivity.this, R.string.promo_has_been_deleted, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            this.initMap();

            this.mEcoCircleTitle.setText(this.promo.getEconomy());
            this.mTitleTextView.setText(this.promo.getShortDescription());
            this.mCompanyNameTextView.setText(this.promo.getName());
            this.mDescriptionTextView.setText(this.promo.getDescription());

            // Days left are the end timestamp minus the current timestamp, converted to days by
            // Utils.
            int days = Utils.howManyDaysInTimestamp(promo.getEndDate() - Utils.getCurrentTimeStamp());

            String suffix;
            // Picks the Russian plural form of "day". For example, 12 gives "дней" because 12 %
            // 100 is in 11..14, 21 gives "день" because 21 % 10 is 1, 3 gives "дня", and 0 or 5
            // gives "дней".
            if (days%100 >= 11 && days%100 <= 14) {
                suffix = "дней";
            } else if (days%10 == 1) {
                suffix = "день";
            } else if (days%10 > 1 && days%10 < 5) {
                suffix = "дня";
            } else {
                suffix = "дней";
            }

            mPeriodTextView.setText(String.format(
                    getString(R.string.promo_end_date),
                    days, suffix
            ));

            // The cover falls back to a 16:9 placeholder when loading fails. The logo below has no
            // error image.
            Glide.with(this.mCoverImageView)
                    .load(this.promo.getImageBigUrl())
                    .error(R.drawable.place_holder16_9)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this.mCoverImageView);


            Glide.with(this.mCompanyLogoImageView)
                    .load(this.promo.getLogoUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this.mCompanyLogoImageView);

            // Sets the favorite label and star to match the promotion's current favorite flag.
            this.updateSecondButton();

            //если промоакция не имеет веб страницы, то прячем кнопку
            if(this.promo.getLandingPage() == null || this.promo.getLandingPage().isEmpty())
                this.landingPageBtn.setVisibility(View.GONE);

            //у акции есть купон
            if (promo.getCodeTypeId() > 0) {
                // The code request is asynchronous, so the code block may appear after the rest of
                // the screen is drawn.
                tryGetPromoCode();
            }

            // The analytics label is "<id> - <title>", for example "42 - Summer sale". The action
            // handlers below send the same format.
            AnalyticsManager.getInstance().sendEvent("promo", "detail_view", String.format("%d - %s", promo.getId(), promo.getTitle()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When online, shows a wait dialog and requests the promotion detail. On success it builds the
     * promotion from the JSON, fills the screen and then closes the dialog. On error it closes the
     * dialog, shows a toast and finishes. When offline, it only shows an alert whose OK button
     * finishes the activity.
     */
    private void downloadNotificationInBackground(int id) {
        if (Utils.isOnline(this))
        {
            startWaitDialog(this);
            Log.e("PROMO_START", "Start network");
            NetworkManager.getInstance().promoDetail(id, new NetworkHandler() {

                @Override
                public void onSuccess(int taskId, JSONObject jObject) {
                    // `promo` must be assigned before initPromoFields, which reads it and finishes
                    // if it is null.
                    promo = new DNPromotion(jObject);
                    initPromoFields();
                    stopWaitDialog();
                    Log.e("PROMO_START", "Network success");
                }

                @Override
                public void onError(int taskId, String errorMessage) {
                    stopWaitDialog();
                    Toast.makeText(StockActivity.this, R.string.loading_promo_failed, Toast.LENGTH_SHORT).show();
                    Log.e("PROMO_START", "Network fail");
                    StockActivity.this.finish();
                }
            });
        } else {
            // There is no retry offline. The only button cancels the dialog and closes the screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.offline).setIcon(R.drawable.dn_9_ic_card_info).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    StockActivity.this.finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Requests the coupon code for this promotion and reveals the code block only for a non-empty
     * "code" value. A response without "code" throws inside the try and is printed. Network errors
     * are ignored, so the block stays hidden.
     */
    private void tryGetPromoCode() {
        NetworkManager.getInstance().promoGetCode(promo.getId(), new NetworkHandler() {

            @Override
            public void onSuccess(final int taskId, JSONObject jObject) {

                try {
                    String code = jObject.getString("code");
                    if (!code.isEmpty()) {
                        mPromoCodeBlock.setVisibility(View.VISIBLE);
                        mPromoCodeTextView.setText(code);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final int taskId, final String errorMessage) {
            }
        });
    }

    /**
     * A promotion with geo data gets a clickable map view; any other promotion has the map view
     * removed. The onClick map case therefore only fires for geo promotions.
     */
    private void initMap() {
        if (this.promo.isHasGeo()) {
            this.onMapView.setOnClickListener(this);
        } else {
            this.onMapView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the label and star icon from the favorite flag, then shows either the star or the
     * progress bar depending on isNowSync. It is called right after a toggle to show the spinner,
     * and again from the callbacks to restore the star.
     */
    private void updateSecondButton() {
        if (this.promo.isPromoInFavorite()) {
            ((ImageView) findViewById(R.id.star_image)).setImageResource(R.drawable.ic_star_mat);
            ((TextView) findViewById(R.id.second_button)).setText(R.string.remove_stock_link);
        } else {
            ((TextView) findViewById(R.id.second_button)).setText(R.string.add_stock_link);
            ((ImageView) findViewById(R.id.star_image)).setImageResource(R.drawable.ic_star_off_mat);
        }

        if (this.isNowSync) {
            findViewById(R.id.star_image).setVisibility(View.GONE);
            this.mProgressBar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.star_image).setVisibility(View.VISIBLE);
            this.mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. Only the views registered in initFields and initMap reach this
        // switch.
        switch (v.getId()) {
            case R.id.first_button: {
                this.tryPhoneCall();
                break;
            }
            case R.id.second_button: {
                this.treatClickOnFavoritesButton();
                break;
            }
            case R.id.landing_page: {
                this.openURL();
                break;
            }
            case R.id.on_map_view: {
                this.openMap();
                break;
            }
            case R.id.share_view: {
                this.sharePromo();
                break;
            }
        }
    }

    private void openMap() {

        AnalyticsManager.getInstance().sendEvent("promo", "map_action", String.format("%d - %s", promo.getId(), promo.getTitle()));
        // Opens the map screen for this promotion's ID, using request code 0.
        startActivityForResult(GMapActivity.startForPromo(
                this,
                promo.getId(),
                5,
                0.0d,
                0.0d
        ), 0);
    }

    private void sharePromo() {

        AnalyticsManager.getInstance().sendEvent("promo", "share_action", String.format("%d - %s", promo.getId(), promo.getTitle()));

        // Shares the promotion URL as plain text through an ACTION_SEND intent, titled with the
        // app name.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, promo.getPromoUrl());
        sharingIntent.putExtra(Intent.EXTRA_TITLE, "Ralrinor");
        sharingIntent.setType("text/plain");

        startActivity(sharingIntent);
    }

    private void openURL() {
        // The landing page button is hidden when the URL is null or empty, so this handler is only
        // reachable with a non-empty URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getLandingPage()));

        startActivity(intent);
    }

    /**
     * Gated by the call permission check. When the permission is missing, a toast is shown and no
     * intent is sent.
     */
    private void tryPhoneCall(){
        if(PermissionUtils.hasCallPermission(this.getApplicationContext())) {

            AnalyticsManager.getInstance().sendEvent("promo", "now_action", String.format("%d - %s", promo.getId(), promo.getTitle()));

            // ACTION_DIAL opens the dialer with the promotion's number prefilled rather than
            // placing the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + promo.getPhoneNumber()));
            startActivity(callIntent);
        }else{

            Toast.makeText(this,"No permission for call", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Analytics is sent on every tap, including offline taps and taps while a sync is still
     * running.
     */
    private void treatClickOnFavoritesButton() {
        AnalyticsManager.getInstance().sendEvent("promo", "interested_action", String.format("%d - %s", promo.getId(), promo.getTitle()));
        //проверяем, что интернет доступен
        if (Utils.isOnline(this)) {
            //не начинаем новую синхронизацию, пока идёт предыдущая
            if (this.isNowSync)
                return;

            //меняем признак принадлежности к избранному
            this.promo.setPromoInFavorite(!this.promo.isPromoInFavorite());
            // The new favorite state is captured as final so both callbacks know which way the
            // toggle went after `promo` may have changed.
            final boolean currStatus = this.promo.isPromoInFavorite();
            this.isNowSync = true;

            //сообщаем серверу
            NetworkManager.getInstance().promoSetFavorites(this.promo.toJsonForFavorite(), new NetworkHandler() {
                @Override
                public void onSuccess(int taskId, JSONObject jObject) {

                    // On success the local favorites in DNPromotionManager are updated to match
                    // the server. The application context is used for toasts so they work even if
                    // this activity has finished.
                    if (currStatus) {
                        DNPromotionManager.getInstance().addFavorite(promo);
                        Toast.makeText(Constants.DNApplicationContext, "Добавлено в избранное", Toast.LENGTH_LONG).show();
                    } else {
                        DNPromotionManager.getInstance().tryRemoveFavoriteByPromoId(promo.getId());
                        Toast.makeText(Constants.DNApplicationContext, "Удалили из избранного", Toast.LENGTH_LONG).show();
                    }
                    isNowSync = false;
                    updateSecondButton();
                }

                @Override
                public void onError(int taskId, String errorMessage) {
                    // Restores the favorite flag to its state before the tap, so the screen
                    // matches the server again.
                    promo.setPromoInFavorite(!currStatus);
                    isNowSync = false;
                    updateSecondButton();
                }
            });

            // Redraws right away, so the new label and the progress bar show while the request
            // runs.
            this.updateSecondButton();

        } else {
            Toast.makeText(this, R.string.alert_no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }
}
