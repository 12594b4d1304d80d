/*
 * Shows promotions in a ViewPager of category pages, with a city button and a category
 * multi-choice dialog that both change the shared DNPromotionManager filter and start a reload.
 * The fragment registers itself as the manager's update listener in onCreate and removes itself in
 * onDestroy. The start, success and failure callbacks drive the swipe-refresh spinner, and success
 * rebuilds the pager. mCurrentPage keeps the selected page, so a rebuilt adapter opens on the same
 * page. A city chosen in PromoLocationDialog comes back through onActivityResult with request code
 * 1234 and is added to the filter before another reload.
 */
package com.RalriNor.AndroidMobileClient.fragments.economies;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.PromoLocationDialog;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.EconomyPagesAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoFilter;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoFilterCategory;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoFilterLocation;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.models.ui.DNFullLocation;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class EconomyFragment extends Fragment implements DNPromotionManager.PromotionUpdateListener {

    /**
     * Replaced by a new adapter on every updateContent, so pages always reflect the manager's
     * current model.
     */
    private EconomyPagesAdapter mAdapter;
    private ViewPager mViewPager;

    private ImageView mFilterCategoryButton;
    private TextView mFilterLocationButton;

    /**
     * Parallel to mCategoryName and to the manager's category list as it was when initUI ran;
     * index i in all three refers to the same category.
     */
    private boolean[] mCategoryChecked = null;
    private String[] mCategoryName = null;


    /**
     * Updated by the page tracker and applied again after each adapter rebuild.
     */
    private int mCurrentPage = 0;

    private static int FAVORITE_ITEM_ID;
    MenuItem mFavoriteStar;

    private View mContentView;

    /**
     * Shared singleton whose filter this fragment edits and whose reloads report back through the
     * listener methods.
     */
    private DNPromotionManager vPromotionManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private PromoLocationDialog promoDialog;
    /**
     * Location passed to each new PromoLocationDialog; starts from the manager's default and is
     * replaced by the dialog's result.
     */
    private DNFullLocation mLocation;
    /**
     * Kept so updateContent can remove its previous listener before adding a new one; otherwise
     * each reload would add another listener.
     */
    private ViewPager.OnPageChangeListener mPageTracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        vPromotionManager = DNPromotionManager.getInstance();
        // Registered before any view exists, so update callbacks can arrive while the views are
        // still null; showProgressView guards against that.
        vPromotionManager.addPromoUpdaterListener(this);
    }

    @Override
    public void onDestroy() {
        Log.e("EconomyFragment", "DESTROY_LISTENER");
        // Balances the registration in onCreate so the manager stops calling back into this
        // fragment.
        vPromotionManager.removePromoUpdateListener(this);
        super.onDestroy();
    }

    /**
     * Rebuilds the pager with a fresh adapter, restores the saved page, replaces the page tracker,
     * then refreshes the city label and shows the content.
     */
    private void updateContent() {
        updateStarState();
        mAdapter = new EconomyPagesAdapter(getChildFragmentManager(), getActivity());

        mViewPager.setAdapter(mAdapter);
        try {
            mViewPager.setCurrentItem(mCurrentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        if (mPageTracker != null) {
            mViewPager.removeOnPageChangeListener(mPageTracker);
        }
        mPageTracker = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageTracker);




        DNPromoFilter promoFilter = vPromotionManager.getDNPromoFilter();
        // With no filter or no location list, the label shows the choose-your-city prompt;
        // otherwise it shows the name of the first filter location.
        if(promoFilter == null || promoFilter.getFilterLocations() == null) {
            mFilterLocationButton.setText(getString(R.string.choose_your_city));
            updateFilterCityColor();
        } else {
            DNPromoFilterLocation location = vPromotionManager.getDNPromoFilter().getPromoFilterLocationByIndex(0);
            mFilterLocationButton.setText(location.getLocationName());
            updateFilterCityColor();
        }
        showContentView();
    }

    private void updateFilterCityColor() {
        // The color depends only on whether the label equals the prompt string: prompt text gets
        // the yellow color, a city name the gray one.
        if(mFilterLocationButton.getText().toString().equals(getString(R.string.choose_your_city))) {
            mFilterLocationButton.setTextColor(getResources().getColor(R.color.yellow_little_profile_circle));
        } else {
            mFilterLocationButton.setTextColor(getResources().getColor(R.color.speedometer_text_gray_color));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vView = inflater.inflate(R.layout.fragment_ecomony, container, false);

        // Create dialog

        promoDialog = PromoLocationDialog.newInstance(mLocation);
        mContentView = vView.findViewById(R.id.content_view);
        // Temporary adapter; updateContent, called at the end of onCreateView, replaces it before
        // the pager is shown.
        mAdapter = new EconomyPagesAdapter(getChildFragmentManager(), getActivity());

        mFilterCategoryButton = (ImageView) vView.findViewById(R.id.sort_button);
        mFilterLocationButton = (TextView) vView.findViewById(R.id.location_text);

        mSwipeRefreshLayout = (SwipeRefreshLayout) vView.findViewById(R.id.swipeRefreshLayout);
        // Set distance for swipeRefresh
        int dimens = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
        // The 100 dp pull distance converted to pixels, for example 200 px on a screen with
        // density 2.
        mSwipeRefreshLayout.setDistanceToTriggerSync(dimens);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only starts the reload; the spinner stops in onSuccessUpdateModel or
                // onFailureUpdateModel.
                vPromotionManager.getPromoModelNew(getContext());
            }
        });

        mViewPager = (ViewPager) vView.findViewById(R.id.categories_economy_pager);
        mViewPager.setOffscreenPageLimit(1);
        // Added once per view, unlike mPageTracker; outside favorites mode it sends the deal of
        // the day of the selected section, labelled as id and title, for example "42 - Title".
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // send analytic for DEAL_OF_THE_DAY
                if (!vPromotionManager.isFavorite()) {
                    DNPromotion d = vPromotionManager.getSectionByIndex(position).getDealOfTheDay();
                    if (d != null) {
                        int id = d.getId();
                        AnalyticsManager.getInstance().sendEvent("promo", "deal_of_the_day", String.format("%d - %s", id, d.getTitle()));
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // initUI has to run first so the category arrays and mLocation exist before the content is
        // built.
        initUI();
        updateContent();
        return vView;
    }

    private void initUI() {
        mFilterLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built from the current mLocation on each click; the target
                // fragment and code 1234 route its result to onActivityResult.
                promoDialog = PromoLocationDialog.newInstance(mLocation);
                promoDialog.setTargetFragment(EconomyFragment.this, 1234);
                promoDialog.show(requireFragmentManager(), "");
            }
        });

        // The default location is copied only when no location is set yet, so a location chosen
        // earlier is kept.
        if (vPromotionManager.getDefaultLocation() != null) {
            if (mLocation == null) {
                mLocation = new DNFullLocation();
                mLocation.updateLocation(vPromotionManager.getDefaultLocation());
            }
        }

        ArrayList<DNPromoFilterCategory> cat = vPromotionManager.getCategories();
        // Rebuilt each time the view is created, so every category starts checked again.
        mCategoryChecked = new boolean[cat.size()];
        mCategoryName = new String[cat.size()];
        for (int i = 0; i < cat.size(); i++) {
            mCategoryName[i] = cat.get(i).getName();
            mCategoryChecked[i] = true;
        }

        mFilterCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.ChooseDialogTheme);
                final boolean[] checked = mCategoryChecked.clone();
                mBuilder.setTitle(getString(R.string.choose_category)).setCancelable(false)
                        .setMultiChoiceItems(mCategoryName, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                // Toggles write into a copy of mCategoryChecked, which is taken
                                // over only when OK is pressed.
                                checked[i] = b;
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Takes over the edited copy only on OK; Cancel leaves the previous
                        // selection.
                        mCategoryChecked = checked;

                        ArrayList<Integer> l = new ArrayList<>();
                        // Collects the ids of the checked categories by index, for example checks
                        // [true, false, true] with ids 5, 7 and 9 give [5, 9].
                        for (int i_ = 0; i_ < mCategoryChecked.length; i_++) {


                            if (mCategoryChecked[i_]) {
                                int id = vPromotionManager.getCategories().get(i_).getId();
                                l.add(new Integer(id));
                            }
                        }
                        ArrayList<Integer> filterCategories = vPromotionManager.getDNPromoFilter().getFilterCategoriesOrEmpty();

                        // The filter is replaced and promotions reloaded only when the sets of
                        // category ids differ; id order does not matter.
                        if(!new HashSet<>(l).equals(new HashSet<>(filterCategories))) {
                            vPromotionManager.getDNPromoFilter().setFilterCategories(l);
                            vPromotionManager.getPromoModelNew(getContext());
                        }

                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                // Generating dialog box
                AlertDialog alert = mBuilder.create();
                // Showing the alert
                alert.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city dialog's request code is handled here; other results go no further than
        // the superclass call.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<DNPromoFilterCategory> mCategories = DNPromotionManager.getInstance().getCategories();
                int[] categoryIds = new int[mCategories.size()];
                for(int i = 0; i < mCategories.size(); i++) {
                    categoryIds[i] = mCategories.get(i).getId();
                }


                // The returned location is kept so the next dialog opens on it.
                mLocation = (DNFullLocation) data.getParcelableExtra("EXTRA_LOCATION_PARCELABLE");
                // Missing ids become -1 and a missing name becomes "Unknown"; the filter entry is
                // built from an empty JSON object and then filled from these values.
                int locationId = data.getIntExtra("extra_location_id", -1);
                int locationTypeId = data.getIntExtra("extra_location_type_id", -1);
                String name = data.getStringExtra("extra_location_name");

                if (name == null) {
                    name = "Unknown";
                }

                DNPromoFilterLocation filterLoc = new DNPromoFilterLocation(new JSONObject());
                filterLoc.setLocationId(locationId);
                filterLoc.setLocationType(locationTypeId);
                filterLoc.setLocationName(name);

                // Creates the location list before the first add.
                if(vPromotionManager.getDNPromoFilter().getFilterLocations() == null) {
                    vPromotionManager.getDNPromoFilter().setFilterLocations(new ArrayList<>());
                }
                // Appends to the filter, while the label in updateContent always shows the entry
                // at index 0.
                vPromotionManager.getDNPromoFilter().addFilterLocation(filterLoc);
                vPromotionManager.getPromoModelNew(getContext());
            }
        }
    }

    @Override
    public void onStartUpdateModel() {
        showProgressView(true);
    }

    @Override
    public void onSuccessUpdateModel() {
        try {
            // Rebuilds pager and label from the reloaded model; an exception is printed and the
            // fragment stays as it was.
            updateContent();
            showProgressView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureUpdateModel() {
        showProgressView(false);
    }

    private void updateStarState() {

    }

    private void showProgressView(boolean val) {

        // Returns early when the callback arrives before onCreateView has found the refresh
        // layout.
        if (mSwipeRefreshLayout == null)
            return;

        if (val) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called at the end of each updateContent, so the spinner is stopped there as well as in the
     * update callbacks.
     */
    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
