/*
 * Lets the user choose when syncing happens and stores the choice as the "is_sync_always" property
 * through DatabaseManager. The constructor builds the dialog and wires three buttons to onClick.
 * The two choice buttons write "wifi_only" or "always", refresh the caller's optional status
 * TextView, and then dismiss. Cancel only dismisses.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

public class SyncSettingsDialog extends Dialog implements View.OnClickListener {

    private Activity mOwner;
    private TextView textViewOfState;



    /**
     * textViewOfState may be null, and then a choice is only saved, with no label updated.
     */
    public SyncSettingsDialog(final Activity owner,TextView textViewOfState) {
        super(owner);
        setTitle(owner.getResources().getString(R.string.sync));
        setContentView(R.layout.dialog_sync_settings);
        Button buttonWifiOnly = (Button) findViewById(R.id.button_wifi_only);
        Button buttonAlways = (Button) findViewById(R.id.button_always);
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);

        buttonWifiOnly.setOnClickListener(this);
        buttonAlways.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        mOwner = owner;
        this.textViewOfState=textViewOfState;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_wifi_only:
                DatabaseManager.getInstance(mOwner).setProperty("is_sync_always","wifi_only");
                updateTextViewOfState();
                dismiss();
                break;
            case R.id.button_always:
                DatabaseManager.getInstance(mOwner).setProperty("is_sync_always","always");
                updateTextViewOfState();
                dismiss();
                break;
            case R.id.button_cancel:
                dismiss();
                break;
        }
    }

    private void updateTextViewOfState()
    {
        if(textViewOfState!=null)
        {
            // The label comes from the stored property, not from the clicked button. Any stored
            // value other than "always" shows the wifi-only text.
            if(DatabaseManager.getInstance(mOwner).getProperty("is_sync_always").equals("always"))
                textViewOfState.setText(R.string.sync_always);
            else
                textViewOfState.setText(R.string.sync_wifi_only);
        }
    }
}
