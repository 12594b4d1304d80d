/*
 * Lets the user pick a country, then a region, then a city from three linked spinners, and sends
 * the deepest pick back to the target fragment on Save. Countries come straight from the helper,
 * while regions and cities arrive through callbacks, and picking a parent rebuilds its child
 * spinner. Every adapter puts a placeholder or message at row 0, so spinner row p maps to list
 * index p - 1, and setSelection(pos + 1) maps a list index back to its row. The three selected
 * fields are the state shared between the spinner listeners and trySendResult. onCreateView must
 * set the views and locationHelper before onViewCreated reads them.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoFilterLocation;
import com.RalriNor.AndroidMobileClient.models.ui.DNFullLocation;
import com.RalriNor.AndroidMobileClient.utils.PromoLocationHelper;

import java.util.ArrayList;
import java.util.List;

public class PromoLocationDialog extends DialogFragment implements View.OnClickListener {

    private View mProgress;
    private Spinner mCountrySpinner;
    private Spinner mRegionSpinner;
    private Spinner mCitySpinner;

    private List<DNPromoFilterLocation> mCountryList = new ArrayList<>();
    /**
     * Region and city lists are only used by the clear methods, which empty them and pass them on,
     * so the spinner shows its "not found" message row.
     */
    private List<DNPromoFilterLocation> mRegionList = new ArrayList<>();
    private List<DNPromoFilterLocation> mCityList = new ArrayList<>();

    /**
     * A null selection means the placeholder row is chosen or nothing was restored; trySendResult
     * reports the deepest non-null one.
     */
    private DNPromoFilterLocation mCountrySelected;
    private DNPromoFilterLocation mRegionSelected;
    private DNPromoFilterLocation mCitySelected;

    private PromoLocationHelper locationHelper;

    /**
     * The location is optional: when it is null the bundle has no entry, and onViewCreated starts
     * with empty spinners.
     */
    public static PromoLocationDialog newInstance(DNFullLocation location) {
        PromoLocationDialog dialog = new PromoLocationDialog();
        Bundle args = new Bundle();
        if (location != null) {
            args.putParcelable("EXTRA_LOCATION_PARCELABLE", location);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With no context no view is returned, and a fragment whose view is null does not get
        // onViewCreated, so nothing below runs.
        if (getContext() == null) {
            return null;
        }
        View providerLayout = inflater.inflate(R.layout.dialog_promo_location, container, false);

        mCountrySpinner = providerLayout.findViewById(R.id.spinnerCountry);
        mRegionSpinner = providerLayout.findViewById(R.id.spinnerRegion);
        mCitySpinner = providerLayout.findViewById(R.id.spinnerCity);
        mProgress = providerLayout.findViewById(R.id.flProgress);
        // The progress view stays hidden until a country adapter is built or a region or city load
        // starts.
        mProgress.setVisibility(View.GONE);

        View btnCancel = providerLayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        View btnSave = providerLayout.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        Context context = getContext();
        locationHelper = PromoLocationHelper.getInstance(context.getApplicationContext());

        return providerLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Countries are read synchronously and kept for the country listener, which indexes this
        // list and not the list given to the adapter.
        mCountryList = locationHelper.getCountries();
        DNFullLocation savedLocation = null;
        if (getArguments() != null) {
            savedLocation = getArguments().getParcelable("EXTRA_LOCATION_PARCELABLE");
        }
        // On restore the selections are set from the saved location first, so Save can report them
        // even if the user touches nothing. Regions and cities are then fetched by the saved ids,
        // without waiting for the country spinner.
        if (savedLocation != null) {
            mCitySelected = savedLocation.getCity();
            mRegionSelected = savedLocation.getRegion();
            mCountrySelected = savedLocation.getCountry();

            restoreCountry(savedLocation);
            restoreRegions(savedLocation);
            restoreCity(savedLocation);
        } else {
            // A fresh dialog passes null to cities and regions, which shows only the placeholder
            // row in each.
            prepareCountryAdapter(mCountryList);
            prepareCities(null);
            prepareRegionList(null);
        }
    }

    private void prepareCountryAdapter(List<DNPromoFilterLocation> countries) {
        prepareCountryAdapter(countries, -1);
    }

    /**
     * pos is an index into countriesList, or -1 for none; pos + 1 skips the placeholder, so -1
     * selects row 0 and index 2 selects row 3.
     */
    private void prepareCountryAdapter(List<DNPromoFilterLocation> countriesList, int pos) {
        if (getContext() == null) {
            return;
        }
        // Nothing here hides the progress; it stays visible until the region or city spinner is
        // next rebuilt.
        showProgress();
        List<String> countriesNames = new ArrayList<>(countriesList.size());
        countriesNames.add(getString(R.string.message_select));
        for (DNPromoFilterLocation location : countriesList) {
            countriesNames.add(location.getLocationName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.element_spinner_item, countriesNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(adapter);
        mCountrySpinner.setSelection(pos + 1, false);
        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The placeholder row clears the country and empties both child spinners, which
                // then show their "not found" message.
                if (position == 0) {
                    mCountrySelected = null;
                    clearRegions();
                    clearCity();
                } else if (mCountryList != null && !mCountryList.isEmpty()) {
                    // Row 1 maps to index 0, the first country, because row 0 is the placeholder.
                    mCountrySelected = mCountryList.get(position - 1);
                    loadRegion(mCountrySelected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the region spinner shows only its "not found" row.
                prepareRegionList(new ArrayList<>(0));
            }
        });
    }

    private void prepareRegionList(List<DNPromoFilterLocation> regions) {
        prepareRegionList(regions, -1);
    }

    /**
     * null gives only the placeholder, an empty list gives only the "not found" message, and
     * anything else gives the placeholder followed by the names. The listener keeps this regions
     * list, so rows map onto this exact list.
     */
    private void prepareRegionList(List<DNPromoFilterLocation> regions, int pos) {
        if (getContext() == null) {
            return;
        }
        hideProgress();
        List<String> regionStrings;
        if (regions == null) {
            regionStrings = new ArrayList<>();
            regionStrings.add(getString(R.string.message_select));
        } else if (regions.isEmpty()) {
            regionStrings = new ArrayList<>();
            regionStrings.add(getString(R.string.error_regions_not_found));
        } else {
            regionStrings = new ArrayList<>(regions.size() + 1);
            regionStrings.add(getString(R.string.message_select));
            for (DNPromoFilterLocation region : regions) {
                regionStrings.add(region.getLocationName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.element_spinner_item, regionStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRegionSpinner.setAdapter(adapter);
        mRegionSpinner.setSelection(pos + 1, false);
        mRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0) {
                    clearCity();
                    mRegionSelected = null;
                } else if (regions != null && !regions.isEmpty()) {
                    mRegionSelected = regions.get(position - 1);
                    loadCities(mRegionSelected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Finds the saved country by id with a linear search and preselects its index. If it is not
     * found, the spinner is left on the placeholder.
     */
    private void restoreCountry(DNFullLocation savedLocation) {
        List<DNPromoFilterLocation> countryList = locationHelper.getCountries();
        for (int i = 0; i < countryList.size(); i++) {
            DNPromoFilterLocation countryTemp = countryList.get(i);
            int countryIdTemp = countryTemp.getLocationId();
            if (countryIdTemp == savedLocation.getCountryId()) {
                prepareCountryAdapter(countryList, i);
                return;
            }
        }
        prepareCountryAdapter(countryList);
    }

    private void restoreRegions(final DNFullLocation savedLocation) {
        // An error or null result shows the placeholder only, and an empty result shows "not
        // found". Otherwise the region whose id matches the saved one is preselected, or none if
        // no id matches.
        locationHelper.getRegions((int) savedLocation.getCountryId(), new PromoLocationHelper.ResultCallBack() {
            @Override
            public void onResult(List<DNPromoFilterLocation> data, Throwable error) {
                if (error != null) {
                    prepareRegionList(null);
                } else if (data == null) {
                    prepareRegionList(null);
                } else if (data.isEmpty()) {
                    prepareRegionList(new ArrayList<>(0));
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        DNPromoFilterLocation regionTemp = data.get(i);
                        if (savedLocation.getRegionId() == regionTemp.getLocationId()) {
                            prepareRegionList(data, i);
                            return;
                        }
                    }
                    prepareRegionList(data);
                }
            }
        });
    }

    private void restoreCity(final DNFullLocation savedLocation) {
        // The city fetch uses the saved region id, not the region callback, so its result may
        // arrive before the regions are shown.
        locationHelper.getCities((int) savedLocation.getRegionId(), new PromoLocationHelper.ResultCallBack() {
            @Override
            public void onResult(List<DNPromoFilterLocation> data, Throwable error) {
                if (error != null) {
                    prepareCities(null);
                } else if (data == null) {
                    prepareCities(null);
                } else if (data.isEmpty()) {
                    prepareCities(new ArrayList<>(0));
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        DNPromoFilterLocation regionTemp = data.get(i);
                        if (savedLocation.getCityId() == regionTemp.getLocationId()) {
                            prepareCities(data, i);
                            return;
                        }
                    }
                    prepareCities(data);
                }
            }
        });
    }

    /**
     * Unlike the restore path, an error or a null result is turned into an empty list here, so the
     * spinner shows the "not found" message.
     */
    private void loadCities(DNPromoFilterLocation region) {
        showProgress();
        locationHelper.getCities(region.getLocationId(), new PromoLocationHelper.ResultCallBack() {
            @Override
            public void onResult(List<DNPromoFilterLocation> data, Throwable error) {
                if (error != null) {
                    prepareCities(new ArrayList<DNPromoFilterLocation>());
                } else if (data == null || data.isEmpty()) {
                    prepareCities(new ArrayList<DNPromoFilterLocation>());
                } else {
                    prepareCities(data);
                }
            }
        });
    }

    private void prepareCities(List<DNPromoFilterLocation> cities) {
        prepareCities(cities, -1);
    }

    private void prepareCities(List<DNPromoFilterLocation> cities, int pos) {
        if (getContext() == null) {
            return;
        }
        hideProgress();
        List<String> citiesString;
        if (cities == null) {
            citiesString = new ArrayList<>();
            citiesString.add(getString(R.string.message_select));
        } else if (cities.isEmpty()) {
            citiesString = new ArrayList<>();
            citiesString.add(getString(R.string.error_cities_not_found));
        } else {
            citiesString = new ArrayList<>(cities.size());
            citiesString.add(getString(R.string.message_select));
            for (DNPromoFilterLocation location : cities) {
                citiesString.add(location.getLocationName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.element_spinner_item, citiesString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCitySpinner.setAdapter(adapter);
        // As with the other spinners, -1 selects row 0 and list index i selects row i + 1.
        mCitySpinner.setSelection(pos + 1, false);
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position == 0) {
                    mCitySelected = null;
                } else if (cities != null && !cities.isEmpty()) {
                    // Row p gives cities.get(p - 1). The listener keeps the list it was built
                    // with.
                    mCitySelected = cities.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * A country pick fetches its regions. An error, null or empty result shows "not found";
     * otherwise the regions are listed with no preselection.
     */
    private void loadRegion(DNPromoFilterLocation country) {
        showProgress();
        locationHelper.getRegions(country.getLocationId(), new PromoLocationHelper.ResultCallBack() {
            @Override
            public void onResult(List<DNPromoFilterLocation> data, Throwable error) {
                if (error != null) {
                    prepareRegionList(new ArrayList<DNPromoFilterLocation>());
                } else if (data == null || data.isEmpty()) {
                    prepareRegionList(new ArrayList<DNPromoFilterLocation>());
                } else {
                    prepareRegionList(data);
                }
            }
        });
    }

    /**
     * Resets the city choice and shows the empty list, which appears as the single "not found"
     * row.
     */
    private void clearCity() {
        if (getContext() == null) {
            return;
        }
        mCitySelected = null;
        mCityList.clear();
        prepareCities(mCityList);
    }

    /**
     * Resets the region choice the same way. The country listener calls it together with clearCity
     * when the placeholder is picked.
     */
    private void clearRegions() {
        if (getContext() == null) {
            return;
        }
        mRegionSelected = null;
        mRegionList.clear();
        prepareRegionList(mRegionList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSave:
                // Save always dismisses, even when trySendResult returns early because nothing is
                // selected.
                trySendResult();
                dismiss();
                break;
        }
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Reports the most specific selection: for example, with a country and region picked and the
     * city at the placeholder, the region's id, type and name are sent.
     */
    private void trySendResult() {
        int id;
        int type;
        String name;
        if (mCitySelected != null) {
            id = mCitySelected.getLocationId();
            type = mCitySelected.getLocationType();
            name = mCitySelected.getLocationName();
        } else if (mRegionSelected != null) {
            id = mRegionSelected.getLocationId();
            type = mRegionSelected.getLocationType();
            name = mRegionSelected.getLocationName();
        } else if (mCountrySelected != null) {
            id = mCountrySelected.getLocationId();
            type = mCountrySelected.getLocationType();
            name = mCountrySelected.getLocationName();
        } else {
            return;
        }

        // The full location is updated with country, region and city in that order, and any of
        // them may be null here.
        DNFullLocation location = new DNFullLocation();
        location.updateLocation(mCountrySelected);
        location.updateLocation(mRegionSelected);
        location.updateLocation(mCitySelected);

        Intent intent = new Intent();
        intent.putExtra("extra_location_id", id);
        intent.putExtra("extra_location_type_id", type);
        intent.putExtra("extra_location_name", name);
        intent.putExtra("EXTRA_LOCATION_PARCELABLE", location);

        // The result is handed straight to the target fragment's onActivityResult with RESULT_OK;
        // if there is no target, nothing is delivered.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
