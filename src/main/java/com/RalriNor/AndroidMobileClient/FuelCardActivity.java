package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNLoyaltyCard;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONObject;

/**
 * Adds the user's fuel (loyalty) card, opened from the dashboard's loyalty card. The card is sent
 * with POST /fuel_card; its number is then kept under "loyalty_card_number", which hides the
 * dashboard card.
 */
public class FuelCardActivity extends ToolbarBaseActivity {

    private static final int LOYALTY_TYPE_FUEL_CARD = 1;

    private EditText mNumberEditText;
    private EditText mPinEditText;
    private EditText mCommentEditText;

    /**
     * Set while the card is being sent, so a second tap on save sends nothing.
     */
    private boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fuel_card);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.loyalty_card);

        mNumberEditText = (EditText) findViewById(R.id.card_number_edit_text);
        mNumberEditText.setHint(R.string.loyalty_card_number);
        mPinEditText = (EditText) findViewById(R.id.card_pin_edit_text);
        mPinEditText.setHint(R.string.loyalty_card_pin);
        mCommentEditText = (EditText) findViewById(R.id.card_comment_edit_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_loyalty_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                trySaveCard();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void trySaveCard() {
        if (isSaving)
            return;

        long number;
        try {
            number = Long.parseLong(mNumberEditText.getText().toString());
        } catch (NumberFormatException e) {
            mNumberEditText.setError(getString(R.string.required_field));
            return;
        }
        // The PIN is optional; an empty field is sent as 0.
        int pin = 0;
        if (mPinEditText.getText().length() > 0) {
            try {
                pin = Integer.parseInt(mPinEditText.getText().toString());
            } catch (NumberFormatException e) {
                mPinEditText.setError(getString(R.string.incorrect_data));
                return;
            }
        }
        final DNLoyaltyCard card = new DNLoyaltyCard(LOYALTY_TYPE_FUEL_CARD, pin, number,
                mCommentEditText.getText().toString());

        isSaving = true;
        startWaitDialog(this);
        mNetworkManager.createFuelCard(card.toJson(), new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                stopWaitDialog();
                Preferences.getInstance(FuelCardActivity.this).set(Constants.LOYALTY_CARD_NUMBER,
                        String.valueOf(card.getNumber()));
                finish();
            }

            @Override
            public void onError(int statusCode, String message) {
                stopWaitDialog();
                isSaving = false;
                Toast.makeText(FuelCardActivity.this, R.string.common_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
