/*
 * Shows the current car from AppCore as a photo pager with a dot indicator, a comment and five
 * rating selectors whose average is displayed, and lets the user edit the comment and ratings in
 * place. changeCar rebuilds all of this from the car and the database. It runs on resume when the
 * user has a car, and on the car_changed, sync_completed and update_content broadcasts. Rating and
 * comment edits are written straight into the current car object and set isNeedUpdate. onPause
 * then persists them through DatabaseManager with method 2, unless the car is marked method 3.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.AddCarActivity;
import com.RalriNor.AndroidMobileClient.CarEditActivity;
import com.RalriNor.AndroidMobileClient.CarPhotoGalleryActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.CarImagesPagerAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.utils.ViewUtils;
import com.RalriNor.AndroidMobileClient.view.dialog.EditTextDialog;
import com.RalriNor.AndroidMobileClient.view.listener.IntroPageListener;
import com.RalriNor.AndroidMobileClient.view.listener.RatingSelectorListener;
import com.RalriNor.AndroidMobileClient.view.listener.ShowSplashImageListener;
import com.RalriNor.AndroidMobileClient.view.widget.PagesListenerView;
import com.RalriNor.AndroidMobileClient.view.widget.RatingSelectorView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class CarFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener,
        RatingSelectorListener,
        EditTextDialog.OnTextChanged {

    /**
     * Request code for AddCarActivity; the result is delivered to the host activity because the
     * host starts it.
     */
    private static final int ADD_CAR_ACTIVITY_CODE = 1;

    private CarImagesPagerAdapter mCarImagesPagerAdapter;
    private ImageView mCarImage;
    private PagesListenerView mListenerView;
    private IntroPageListener mPageListener;
    private View mCarDetails;
    private View mCarEdit;
    private ViewPager mPhotosViewPager;
    private RatingSelectorView mSelectorComfort;
    private RatingSelectorView mSelectorQuality;
    private RatingSelectorView mSelectorAvailability;
    private RatingSelectorView mSelectorControl;
    private RatingSelectorView mSelectorReliability;
    private ImageButton mExpandRatingButton;
    private RelativeLayout mExpandRatingLayout;
    private ImageView mAddCarView;
    private ImageView mEmptyImageView;
    private TextView mRatingValue;
    private TextView mCommentTextView;
    /**
     * Local copies of the five ratings, loaded in changeCar and updated in onScoreChange, used
     * only to compute the displayed average.
     */
    private int ratingComfort;
    private int ratingQuality;
    private int ratingAvailability;
    private int ratingControl;
    private int ratingReliability;
    /**
     * The same list instance is handed to the pager adapter and to the photo gallery, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<DNImage> mImagesList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and holds whatever the last newInstance call
     * passed.
     */
    private static ShowSplashImageListener mShowSplashImageListener;
    /**
     * Set by any rating or comment edit and cleared only after onPause writes the car to the
     * database.
     */
    private boolean isNeedUpdate = false;

    public CarFragment() {
    }

    /**
     * Stores the listener in the static field before creating the fragment; the constructor itself
     * takes no arguments.
     */
    public static Fragment newInstance(ShowSplashImageListener showSplashImageListener) {
        mShowSplashImageListener = showSplashImageListener;
        return new CarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called so the car menu is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car, container, false);

        mCarImage = (ImageView) view.findViewById(R.id.car_image);
        mAddCarView = (ImageView) view.findViewById(R.id.add_car_image);
        // The add-car image and the empty-photo placeholder both start hidden; changeCar shows the
        // placeholder when the car has no photos.
        mAddCarView.setVisibility(View.GONE);
        mAddCarView.setOnClickListener(this);
        mExpandRatingButton = (ImageButton) view.findViewById(R.id.button_expand);
        mExpandRatingButton.setOnClickListener(this);
        mExpandRatingLayout = (RelativeLayout) view.findViewById(R.id.auto_expand_rating_layout);
        mRatingValue = (TextView) view.findViewById(R.id.rating_value);
        // The rating fields are still zero here, so this shows 0.0 until changeCar loads the car.
        mRatingValue.setText(String.valueOf(getAverageScore()));
        mCommentTextView = (TextView) view.findViewById(R.id.comment_tv);
        mCommentTextView.setOnClickListener(this);
        view.findViewById(R.id.comment_header_layout).setOnClickListener(this);
        mCarDetails = view.findViewById(R.id.container_car_details);
        mCarEdit = view.findViewById(R.id.container_car_edit);
        mPhotosViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter shares mImagesList and reports taps through ViewPagerClicker.
        mCarImagesPagerAdapter = new CarImagesPagerAdapter(getActivity(), mImagesList, new ViewPagerClicker());
        mPhotosViewPager.setAdapter(mCarImagesPagerAdapter);
        mEmptyImageView = (ImageView) view.findViewById(R.id.empty_image_view);
        mEmptyImageView.setVisibility(View.GONE);

        mSelectorComfort = (RatingSelectorView) view.findViewById(R.id.selector_comfort);
        mSelectorComfort.setRatingSelectorListener(this);
        mSelectorQuality = (RatingSelectorView) view.findViewById(R.id.selector_quality);
        mSelectorQuality.setRatingSelectorListener(this);
        mSelectorAvailability = (RatingSelectorView) view.findViewById(R.id.selector_availability);
        mSelectorAvailability.setRatingSelectorListener(this);
        mSelectorControl = (RatingSelectorView) view.findViewById(R.id.selector_control);
        mSelectorControl.setRatingSelectorListener(this);
        mSelectorReliability = (RatingSelectorView) view.findViewById(R.id.selector_reliability);
        mSelectorReliability.setRatingSelectorListener(this);

        // Set up here so BaseFragment registers the receiver in the onStart that follows view
        // creation.
        initActionsIntentFilter("car_changed",
                "sync_completed",
                "update_content");

        return view;
    }

    @Override
    protected void onReceivedAction(Intent intent) {
        // All three actions trigger the same full refresh; any other action is ignored.
        switch (intent.getAction()) {
            case "car_changed":
            case "sync_completed":
            case "update_content":
                changeCar();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user without a car sees only the empty view and changeCar is skipped; otherwise the
        // scroll content is shown and rebuilt.
        if (!AppCore.getInstance().getUser().isHasCar()) {
            getView().findViewById(R.id.car_fragment_scroll).setVisibility(View.GONE);
            getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.car_fragment_scroll).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
            changeCar();
        }
    }

    private void changeCar() {
        // Does nothing when AppCore has no current car, leaving the previous content on screen.
        if (AppCore.getInstance().getCurrentCar() != null) {
            ((TextView) getView().findViewById(R.id.car_name_text)).setText(AppCore.getInstance().getCurrentCar().getCarName());

            // Refills the shared list from the database for the current car id and notifies the
            // adapter, then returns the pager to the first photo.
            mImagesList.clear();
            mImagesList.addAll(DatabaseManager.getInstance(getContext()).getImagesForCar(AppCore.getInstance().getCurrentCarId()));
            mCarImagesPagerAdapter.notifyDataSetChanged();
            mPhotosViewPager.setCurrentItem(0);
            RelativeLayout customPager = (RelativeLayout) getView().findViewById(R.id.custom_pager);
            // A fresh indicator sized to the photo count is built on every refresh; earlier
            // PagesListenerView children of the custom pager are removed below.
            mListenerView = new PagesListenerView(getActivity(), mCarImagesPagerAdapter.getCount());
            for (int i = 0; i < customPager.getChildCount(); i++) {
                if (customPager.getChildAt(i) instanceof PagesListenerView) {
                    customPager.removeView(customPager.getChildAt(i));
                }
            }
            // Detaches the previous page listener so the pager never drives an indicator that has
            // been removed.
            if (mPageListener != null) {
                mPhotosViewPager.removeOnPageChangeListener(mPageListener);
                mPageListener = null;
            }
            if (mCarImagesPagerAdapter.getCount() != 0) {
                // The indicator is attached only for two or more photos. With 3 photos it is added
                // at the bottom, 5 circle diameters tall. With 1 photo the pager shows without it,
                // and with 0 the pager is hidden and the placeholder image shown.
                if (mCarImagesPagerAdapter.getCount() > 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.page_listener_circke_diameter) * 5);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mListenerView.setLayoutParams(params);
                    customPager.addView(mListenerView);
                    IntroPageListener listener = new IntroPageListener(mListenerView);
                    mPhotosViewPager.addOnPageChangeListener(listener);
                    mPageListener = listener;
                }
                mPhotosViewPager.setVisibility(View.VISIBLE);
                mListenerView.setVisibility(View.VISIBLE);
                mEmptyImageView.setVisibility(View.GONE);
            } else {
                mPhotosViewPager.setVisibility(View.GONE);
                mListenerView.setVisibility(View.GONE);
                mEmptyImageView.setVisibility(View.VISIBLE);
            }

            // A null or empty comment clears the text and shows the no-comment hint; any other
            // comment is rendered as HTML.
            if (AppCore.getInstance().getCurrentCar().getReviewComment() == null ||
                    AppCore.getInstance().getCurrentCar().getReviewComment().length() == 0) {
                mCommentTextView.setText("");
                mCommentTextView.setHint(getString(R.string.car_no_comment));
            } else {
                mCommentTextView.setText(Html.fromHtml(AppCore.getInstance().getCurrentCar().getReviewComment()));
            }
            mCommentTextView.invalidate();


            // The selectors and the local rating fields are both loaded from the car, so the
            // average below matches what is shown. Availability maps to the car's access review.
            mSelectorComfort.setSelectedPosition(AppCore.getInstance().getCurrentCar().getReviewComfort());
            mSelectorQuality.setSelectedPosition(AppCore.getInstance().getCurrentCar().getReviewQuality());
            mSelectorAvailability.setSelectedPosition(AppCore.getInstance().getCurrentCar().getReviewAccess());
            mSelectorControl.setSelectedPosition(AppCore.getInstance().getCurrentCar().getReviewControl());
            mSelectorReliability.setSelectedPosition(AppCore.getInstance().getCurrentCar().getReviewReliability());
            ratingComfort = AppCore.getInstance().getCurrentCar().getReviewComfort();
            ratingQuality = AppCore.getInstance().getCurrentCar().getReviewQuality();
            ratingAvailability = AppCore.getInstance().getCurrentCar().getReviewAccess();
            ratingControl = AppCore.getInstance().getCurrentCar().getReviewControl();
            ratingReliability = AppCore.getInstance().getCurrentCar().getReviewReliability();
            mRatingValue.setText(String.valueOf(getAverageScore()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.car, menu);
        // The second menu item is hidden when there is no current car; this depends on the order
        // of items in the car menu resource.
        if (AppCore.getInstance().getCurrentCar() == null) {
            menu.getItem(1).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent intent = new Intent(getActivity(), AddCarActivity.class);
            // Started through the host activity, so onActivityResult fires there, not in this
            // fragment.
            getActivity().startActivityForResult(intent, ADD_CAR_ACTIVITY_CODE);
        }
        if (item.getItemId() == R.id.action_edit) {
            // A current car id of 0 means there is no car to edit, so a toast is shown instead.
            if (AppCore.getInstance().getCurrentCarId() != 0) {
                Intent intent = new Intent(getActivity(), CarEditActivity.class);
                intent.putExtra("carId", AppCore.getInstance().getCurrentCarId());
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.alert_no_cars_no_edit, Toast.LENGTH_SHORT).show();
            }
        }
        // Both ids are checked independently, and the result always comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_expand:
                // Sets the up arrow first; changeExpandRatingState then picks the arrow that
                // matches the new state.
                mExpandRatingButton.setImageResource(R.drawable.mat_arrow_up);
                changeExpandRatingState();
                break;
            case R.id.add_car_image:
                Toast.makeText(getActivity(), R.string.adding_image, Toast.LENGTH_SHORT).show();
                break;
            case R.id.comment_tv:
            case R.id.comment_header_layout:
                // Opens a dialog prefilled with the current car comment; the edited text comes
                // back through onTextChanged.
                EditTextDialog dialog = new EditTextDialog(getActivity(),
                        AppCore.getInstance().getCurrentCar().getReviewComment(),
                        R.string.change_comment,
                        this);
                dialog.show();
                break;
        }
    }

    @Override
    public void onScoreChange(View view, int scoreSelected) {
        // Each selector id updates its local field and the same rating on the current car, and
        // marks the car for saving. The average is refreshed even for an unmatched id.
        switch (view.getId()) {
            case R.id.selector_comfort:
                ratingComfort = scoreSelected;
                AppCore.getInstance().getCurrentCar().setReviewComfort(scoreSelected);
                isNeedUpdate = true;
                break;
            case R.id.selector_quality:
                ratingQuality = scoreSelected;
                AppCore.getInstance().getCurrentCar().setReviewQuality(scoreSelected);
                isNeedUpdate = true;
                break;
            case R.id.selector_availability:
                ratingAvailability = scoreSelected;
                AppCore.getInstance().getCurrentCar().setReviewAccess(scoreSelected);
                isNeedUpdate = true;
                break;
            case R.id.selector_control:
                ratingControl = scoreSelected;
                AppCore.getInstance().getCurrentCar().setReviewControl(scoreSelected);
                isNeedUpdate = true;
                break;
            case R.id.selector_reliability:
                ratingReliability = scoreSelected;
                AppCore.getInstance().getCurrentCar().setReviewReliability(scoreSelected);
                isNeedUpdate = true;
                break;
        }
        mRatingValue.setText(String.valueOf(getAverageScore()));
    }

    @Override
    public void onPause() {
        // The receiver is removed here, so broadcasts stop while the fragment is paused.
        unregisterActionsIntentReceiver();
        super.onPause();
        try {
            // method 3: car deleted off line, method 2: car updated
            if (isNeedUpdate && AppCore.getInstance().getCurrentCar().getMethod() != 3) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.review_changed), Toast.LENGTH_SHORT).show();
                AppCore.getInstance().getCurrentCar().setUpdatedAt(System.currentTimeMillis());
                AppCore.getInstance().getCurrentCar().setMethod(2);
                DatabaseManager.getInstance(getActivity()).updateCar(AppCore.getInstance().getCurrentCar());
                isNeedUpdate = false;
            } else if (AppCore.getInstance().getCurrentCar().getMethod() == 3) {
                Toast.makeText(getActivity(), R.string.car_deleting_off_line_attention, Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException npe) {
            FirebaseCrashlytics.getInstance().recordException(npe);
        }
    }

    private void changeExpandRatingState() {
        // Toggles on the layout's current visibility: a gone layout is expanded with an up arrow,
        // and any other state is collapsed with a down arrow.
        if (mExpandRatingLayout.getVisibility() == View.GONE) {
            mExpandRatingButton.setImageResource(R.drawable.mat_arrow_up);
            ViewUtils.expand(mExpandRatingLayout);
        } else {
            mExpandRatingButton.setImageResource(R.drawable.mat_arrow_down);
            ViewUtils.collapse(mExpandRatingLayout);
        }
    }

    /**
     * Divides the sum of the five ratings by 5 in float and returns that quotient. For example,
     * ratings of 4, 3, 5, 2 and 4 give 18 / 5 = 3.6.
     */
    private float getAverageScore() {
        float avg = (float) (ratingComfort + ratingQuality + ratingAvailability + ratingControl + ratingReliability) / 5;
        BigDecimal bcl = new BigDecimal(avg);
        bcl = bcl.setScale(1, RoundingMode.DOWN);
        return avg;
    }

    @Override
    public void onTextChanged(String text) {
        // An empty string clears the text and restores the hint. The empty string is still stored
        // as the car's comment, and the car is flagged for saving either way.
        if (text.length() != 0) {
            mCommentTextView.setText(text);
        } else {
            mCommentTextView.setText("");
            mCommentTextView.setHint(getActivity().getString(R.string.car_no_comment));
        }
        AppCore.getInstance().getCurrentCar().setReviewComment(text);
        mCommentTextView.invalidate();
        isNeedUpdate = true;
    }

    /**
     * Opens the photo gallery on the shared image list at the tapped position.
     */
    private class ViewPagerClicker implements CarImagesPagerAdapter.OnImageClickListener {

        @Override
        public void onImageClicked(int position) {
            CarPhotoGalleryActivity.start(getActivity(), mImagesList, position);
        }
    }
}
