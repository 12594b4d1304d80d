/*
 * Lets the user pick a city by typing its name. Each edit of two or more characters sends a
 * findCity request, and the chosen city goes back to the caller as a result extra that getResult
 * reads. Four panels (splash, progress, no-result, list) are switched so that one is visible at a
 * time, and every switch and adapter refresh goes as a message through handler. lastSearchText
 * ties replies to the newest request, so slower replies to older text are dropped.
 */
package com.RalriNor.AndroidMobileClient.fragments.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.ToolbarBaseActivity;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNCity;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends ToolbarBaseActivity {
  private View noSuchCityView;
  private View progressBarView;
  private ListView citiesListView;
  private TextView cancelTextView;
  private EditText cityNameEditText;
  private CitiesAdapter citiesAdapter;
  private View splashView;
  /** The text of the last search sent, or null once the field is cleared; older answers are dropped. */
  private String lastSearchText;

  private Handler handler;

  private static final int SHOW_LIST_VIEW = 0;
  private static final int SHOW_PROGRESS_VIEW = 1;
  private static final int SHOW_NO_RESULT_VIEW = 2;
  private static final int SHOW_SPLASH_VIEW = 3;

  private static final int UPDATE_ADAPTER = 10;
  
  private static final String EXTRA_CITY = "extra_city";

  /**
   * Берем результат, возвращаемый при помощи startActivityForResult
   */
  public static DNCity getResult(Intent data) {
    // A null intent, a missing extra or an extra of another type all give null, so callers must
    // handle null even after RESULT_OK.
    if (data == null) return null;
    Serializable city = data.getSerializableExtra(EXTRA_CITY);
    if (city == null) return null;
    if (city instanceof DNCity) return (DNCity) city;
    else return null;
  }
  
  public static Intent getLauncher(Context context) {
    return new Intent(context, CityListActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_dialog_choose_city);
    noSuchCityView = findViewById(R.id.fragment_dialog_city_choose_no_find_such_city);
    progressBarView = findViewById(R.id.fragment_dialog_city_choose_loading);
    citiesListView = (ListView) findViewById(R.id.fragment_dialog_city_choose_list_view);
    splashView = findViewById(R.id.fragment_dialog_city_choose_splash);

    cancelTextView = (TextView) findViewById(R.id.fragment_dialog_city_choose_cancel);
    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Any exception thrown by finish is swallowed.
          finish();
        } catch (Exception ignored) {

        }
      }
    });

    cityNameEditText = (EditText) findViewById(R.id.fragment_dialog_city_choose_edit_text);
    cityNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only lengths of two or more trigger a search, and a single character does nothing, so
        // the results for the previous text stay on screen. Clearing the field forgets the last
        // search, which makes any reply still in flight be dropped, and shows the splash.
        if (s.length() >= 2) {
          updateContent(s.toString());
        } else if (s.length() == 0) {
          lastSearchText = null;
          showSplashView();
        }
      }
    });
    cityNameEditText.requestFocus();
    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    if (mgr != null) {
      // Forces the soft keyboard open for the focused field so typing can start at once.
      mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    citiesAdapter = new CitiesAdapter();
    citiesListView.setAdapter(citiesAdapter);
    
    citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // getCity returns null for an out-of-range position, so the extra is then null and
        // getResult yields null.
        intent.putExtra(EXTRA_CITY, citiesAdapter.getCity(position));
        setResult(RESULT_OK, intent);
        finish();
      }
    });

    showSplashView();

    // Created with no looper argument inside onCreate, so it handles messages on the main thread,
    // where view changes must run. The checks are separate ifs, but each message carries one what
    // value, so one branch runs.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == SHOW_LIST_VIEW) {
          showListView();
        } if (msg.what == SHOW_NO_RESULT_VIEW) {
          showNoResultsView();
        } if (msg.what == SHOW_PROGRESS_VIEW) {
          showProgressBarView();
        } if (msg.what == SHOW_SPLASH_VIEW) {
          showSplashView();
        } if (msg.what == UPDATE_ADAPTER) {
          citiesAdapter.notifyDataSetChanged();
        }
      }
    };

  }

  private void updateContent(String name) {
    // When offline only a toast is shown and lastSearchText is left as it was, so a reply to an
    // earlier search can still arrive and be displayed.
    if (Utils.isOnline(this)) {
      handler.sendEmptyMessage(SHOW_PROGRESS_VIEW);
      // Set before the request so that both callbacks can compare their own name against it.
      lastSearchText = name;
      NetworkManager.getInstance().findCity(name, new NetworkHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
          // A reply whose name differs from the newest search is dropped. Example: typing "Ro"
          // then "Rom" sends two requests, and if the "Ro" reply comes back last it is ignored.
          if (!name.equals(lastSearchText)) return;
          JSONArray citiesArray;
          try {
            // A missing "cities" array lands in the outer catch and a malformed element in the
            // inner one. Both show the no-result view, as does an empty array.
            citiesArray = response.getJSONArray("cities");

            try {
              if (citiesArray.length() > 0) {
                ArrayList<DNCity> cities = new ArrayList<>(citiesArray.length() + 1);
                for (int i = 0; i < citiesArray.length(); i++) {
                  cities.add(new DNCity(citiesArray.getJSONObject(i)));
                }
                // updateList queues the adapter refresh and the switch to the list panel.
                citiesAdapter.updateList(cities);
              } else {
                handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
              }
            } catch (JSONException e) {
              handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            Log.d("DDD", "responseListener.onRequestComplete(null)");
            handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
          }
        }

        @Override
        public void onError(int status, String message) {
          // Errors pass the same stale check, so a failed old request cannot hide newer results.
          if (!name.equals(lastSearchText)) return;
          handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
        }
      });
    } else {
      Toast.makeText(this, getString(R.string.alert_no_internet_connection), Toast.LENGTH_SHORT).show();
    }
  }

  private void showProgressBarView() {
    progressBarView.setVisibility(View.VISIBLE);
    noSuchCityView.setVisibility(View.GONE);
    citiesListView.setVisibility(View.GONE);
    splashView.setVisibility(View.GONE);

  }

  private void showListView() {
    progressBarView.setVisibility(View.GONE);
    noSuchCityView.setVisibility(View.GONE);
    citiesListView.setVisibility(View.VISIBLE);
    splashView.setVisibility(View.GONE);

  }

  private void showNoResultsView() {
    progressBarView.setVisibility(View.GONE);
    noSuchCityView.setVisibility(View.VISIBLE);
    citiesListView.setVisibility(View.GONE);
    splashView.setVisibility(View.GONE);

  }

  private void showSplashView() {
    progressBarView.setVisibility(View.GONE);
    noSuchCityView.setVisibility(View.GONE);
    citiesListView.setVisibility(View.GONE);
    splashView.setVisibility(View.VISIBLE);

  }

  /**
   * Holds the latest result list; updateList swaps in the given list by reference. getItemId gives
   * 0 for every row.
   */
  private class CitiesAdapter extends BaseAdapter {

    private LayoutInflater inflator;
    private ArrayList<DNCity> cities = new ArrayList<>();

    @Override
    public int getCount() {
      return cities.size();
    }

    @Override
    public Object getItem(int position) {
      return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    public void updateList(ArrayList<DNCity> cities) {
      this.cities = cities;
      // The refresh is queued before the list panel is shown, so the list is already current when
      // it becomes visible.
      handler.sendEmptyMessage(UPDATE_ADAPTER);
      handler.sendEmptyMessage(SHOW_LIST_VIEW);
    }

    public DNCity getCity(int which) {
      try {
        return cities.get(which);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // The inflater is looked up on each call; a recycled row is reused and only its text is
      // reset.
      inflator = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (view == null) {
        view = inflator.inflate(R.layout.city_list_view_item, null);
      }
      TextView cityItemTextView = (TextView) view.findViewById(R.id.city_item_text_view);
      cityItemTextView.setText(cities.get(i).getName());
      return view;
    }
  }
}
