/*
 * Shows a full-screen dialog where the user searches parts by name, lists the server's matches and
 * passes the chosen part, or a new part holding only the typed title, to the GetParts callback.
 * Each text change of three or more characters shows the progress view and restarts a 1000 ms
 * delayed request message, so only text that stays unchanged for a second is sent. One Handler,
 * created in onCreateView, switches between the progress, list, no-result and splash views and
 * refreshes the adapter. Network callbacks only post messages to it. The field input carries the
 * text from updateContent to sendRequest when the delayed message fires.
 */
package com.RalriNor.AndroidMobileClient.fragments.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNOrderPartItem;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.L;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartListFragmentDialog extends DialogFragment {

    /**
     * Receives the result of the dialog and is set through setGetParts; both the list tap and the
     * order button call it before dismissing.
     */
    private GetParts getParts;

    private View noSuchDetailView;
    private ListView detailsListView;
    private View progressBarView;
    private View splashView;
    private TextView mAcceptOrderNotFoundDetailTextView;
    private TextView mAcceptOrderNotFoundDetailButtonTextView;

    private TextView cancelTextView;

    /**
     * Message codes read by the handler; only SEND_REQUEST_TO_INTERNET is ever sent delayed, and
     * removing it cancels a search that is still waiting.
     */
    private static final int SEND_REQUEST_TO_INTERNET = 4;
    private static final int SHOW_LIST_VIEW = 0;
    private static final int SHOW_PROGRESS_VIEW = 1;
    private static final int SHOW_NO_RESULT_VIEW = 2;
    private static final int SHOW_SPLASH_VIEW = 3;
    private static final int UPDATE_ADAPTER = 10;

    private EditText partNameEditText;
    private Handler handler;
    private PartsAdapter partsAdapter;

    /**
     * Latest text longer than two characters, stored untrimmed; sendRequest trims it when the
     * delayed message fires.
     */
    private String input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content is set, so this runs
        // before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_dialog_choose_detail, container, false);

        noSuchDetailView = view.findViewById(R.id.no_such_detail_view);
        progressBarView = view.findViewById(R.id.fragment_dialog_search_detail_loading);
        detailsListView = (ListView) view.findViewById(R.id.fragment_dialog_search_detail_list_view);

        splashView = view.findViewById(R.id.fragment_dialog_search_detail_splash);

        mAcceptOrderNotFoundDetailTextView = (TextView) view.findViewById(R.id.accept_text);

        mAcceptOrderNotFoundDetailButtonTextView = (TextView) view.findViewById(R.id.order_it);
        // Builds a new item holding only the typed title, hands it to the callback, then clears
        // every queued message so no delayed search or view switch runs after the dismiss.
        mAcceptOrderNotFoundDetailButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    L.logMsg("PartsDialog", "1");
                    DNOrderPartItem d = new DNOrderPartItem();
                    L.logMsg("PartsDialog", "2");
                    d.setPartTitle(partNameEditText.getText().toString());
                    L.logMsg("PartsDialog", "3");
                    getParts.getParts(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.removeMessages(SHOW_LIST_VIEW);
                handler.removeMessages(SHOW_NO_RESULT_VIEW);
                handler.removeMessages(SHOW_PROGRESS_VIEW);
                handler.removeMessages(SEND_REQUEST_TO_INTERNET);
                handler.removeMessages(SHOW_SPLASH_VIEW);
                handler.removeMessages(UPDATE_ADAPTER);
                handler.removeCallbacksAndMessages(null);
                dismiss();
            }
        });

        cancelTextView = (TextView) view.findViewById(R.id.fragment_dialog_search_detail_cancel);
        // Dismisses without calling the callback; any exception from the dialog lookup is ignored.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {

                }
            }
        });

        partsAdapter = new PartsAdapter();
        detailsListView.setAdapter(partsAdapter);
        // The row position indexes the adapter's current list; getPartItem returns null instead of
        // throwing for an index outside it.
        detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    getParts.getParts(partsAdapter.getPartItem(position));
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        partNameEditText = (EditText) view.findViewById(R.id.fragment_dialog_search_detail_edit_text);

        partNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three or more characters start a search and one or two change nothing, so
                // deleting from "abc" to "ab" still lets an already queued request for "abc" run;
                // clearing the field cancels the queued request and shows the splash.
                if (s.length() > 2) {
                    updateContent(s.toString());
                } else if (s.length() == 0) {
                    handler.removeMessages(SEND_REQUEST_TO_INTERNET);
                    showSplashView();
                }
            }
        });

        // Created on the thread that runs onCreateView, so every view change and adapter refresh
        // happens there, in the order the messages were sent.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg_) {
                if (msg_.what == SHOW_LIST_VIEW) {
                    showListView();
                }
                if (msg_.what == SHOW_NO_RESULT_VIEW) {
                    showNoResultsView();
                }
                if (msg_.what == SHOW_PROGRESS_VIEW) {
                    showProgressBarView();
                }
                if (msg_.what == SHOW_SPLASH_VIEW) {
                    showSplashView();
                }
                if (msg_.what == UPDATE_ADAPTER) {
                    partsAdapter.notifyDataSetChanged();
                }
                if (msg_.what == SEND_REQUEST_TO_INTERNET) {
                    sendRequest();
                }
            }
        };

        // Opens the soft keyboard 250 ms after the view is created; an exception, such as when the
        // fragment is no longer attached, is printed and ignored.
        partNameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(partNameEditText, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops queued searches and view switches so none of them touch views that are being
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Shows progress at once and restarts the 1000 ms timer: typing "abc" and then "abcd" 400 ms
     * later removes the first request, so one request for "abcd" goes out about 1000 ms after the
     * last keystroke.
     */
    private void updateContent(String userInput) {
        input = userInput;
        handler.sendEmptyMessage(SHOW_PROGRESS_VIEW);
        handler.removeMessages(SEND_REQUEST_TO_INTERNET);
        handler.sendEmptyMessageDelayed(SEND_REQUEST_TO_INTERNET, 1000);
    }

    private class PartsAdapter extends BaseAdapter {

        private ArrayList<DNOrderPartItem> details = new ArrayList<>();
        private LayoutInflater inflator;

        public PartsAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection works by position only.
            return 0;
        }


        /**
         * Replaces the list reference, then queues the refresh before the switch to the list view
         * so the list is filled when it appears.
         */
        public void updateList(ArrayList<DNOrderPartItem> details_) {
            details = details_;
            handler.sendEmptyMessage(UPDATE_ADAPTER);
            handler.sendEmptyMessage(SHOW_LIST_VIEW);
        }

        public DNOrderPartItem getPartItem(int position) {
            DNOrderPartItem pI;
            try {
                pI = details.get(position);
                return pI;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                // A recycled row is reused as it is and only its text is reset, so rows need no
                // other per-item state.
                view = inflator.inflate(R.layout.city_list_view_item, null);
            }
            ((TextView) view.findViewById(R.id.city_item_text_view)).setText(details.get(position).getPartTitle());

            return view;
        }
    }

    /**
     * When online, shows progress and queries with the trimmed input; when offline, shows a toast
     * and closes the dialog without calling the callback.
     */
    private void sendRequest() {
        if (Utils.isOnline(getActivity())) {
            handler.sendEmptyMessage(SHOW_PROGRESS_VIEW);

            NetworkManager.getInstance().partsOrderFind(input.trim(), new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode_, JSONObject answer_) {
                    try {
                        // A reply without a "parts" array ends in the outer catch and shows the
                        // no-result view.
                        JSONArray list = answer_.getJSONArray("parts");
                        try {
                            // An empty array also shows the no-result view; if any element fails
                            // to parse, the inner catch drops the whole list rather than showing a
                            // partial one.
                            if (list.length() > 0) {
                                ArrayList<DNOrderPartItem> details = new ArrayList<DNOrderPartItem>(list.length() + 1);

                                for (int i = 0; i < list.length(); i++) {
                                    details.add(new DNOrderPartItem(list.getJSONObject(i)));
                                }
                                partsAdapter.updateList(details);
                            } else {
                                handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
                            }
                        } catch (JSONException e1) {
                            handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
                    }
                }

                @Override
                public void onError(int statusCode_, String answer_) {
                    handler.sendEmptyMessage(SHOW_NO_RESULT_VIEW);
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.alert_no_internet_connection), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Has to be called before a part is picked or ordered; the dialog has no other way to deliver
     * its result.
     */
    public void setGetParts(GetParts getParts_) {
        getParts = getParts_;
    }


    /**
     * Each show method makes exactly one of the four content views visible and hides the other
     * three.
     */
    private void showProgressBarView() {
        progressBarView.setVisibility(View.VISIBLE);
        noSuchDetailView.setVisibility(View.GONE);
        detailsListView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    private void showListView() {
        progressBarView.setVisibility(View.GONE);
        noSuchDetailView.setVisibility(View.GONE);
        detailsListView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.GONE);
    }

    private void showNoResultsView() {
        progressBarView.setVisibility(View.GONE);
        noSuchDetailView.setVisibility(View.VISIBLE);
        detailsListView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
        // Sets the prompt only for non-empty text, for example "brake pad" gives the
        // order_it_answer string followed by " 'brake pad' ?".
        if (!partNameEditText.getText().toString().isEmpty()) {
            mAcceptOrderNotFoundDetailTextView.setText(getString(R.string.order_it_answer) + " '" + partNameEditText.getText().toString() + "' ?");
        }
    }

    private void showSplashView() {
        progressBarView.setVisibility(View.GONE);
        noSuchDetailView.setVisibility(View.GONE);
        detailsListView.setVisibility(View.GONE);
        splashView.setVisibility(View.VISIBLE);
    }

    /**
     * Gets either an item parsed from the server reply or a new item whose only field set is the
     * typed title.
     */
    public interface GetParts {
        public void getParts(DNOrderPartItem item);
    }
}
