/*
 * Shows a titled dialog with a cancel button and two option rows, and sends all three clicks to
 * onClick, which closes the dialog in every handled case. Choosing an option row only shows a long
 * toast with the matching message before closing; nothing else is started.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.R;

public class CompleteNotificationDialog extends Dialog implements  View.OnClickListener {


    public CompleteNotificationDialog(Activity a) {
        super(a);

        setTitle(a.getResources().getString(R.string.complete));
        setContentView(R.layout.dialog_complete_notification);

        // The views are looked up right after setContentView, because findViewById finds nothing
        // before the layout is set.
        Button mCancelButton = findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(this);

        RelativeLayout mNewEventLayout = findViewById(R.id.new_event_layout);
        mNewEventLayout.setOnClickListener(this);
        RelativeLayout mNewOrderDerailLayout = findViewById(R.id.order_derail_layout);
        mNewOrderDerailLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through with no effect.
        switch (v.getId()){
            case R.id.button_cancel:
                dismiss();
                break;
            case R.id.new_event_layout:
                Toast.makeText(getContext(), R.string.new_event_msg, Toast.LENGTH_LONG).show();
                dismiss();

                break;
            case R.id.order_derail_layout:
                Toast.makeText(getContext(), R.string.new_order_msg, Toast.LENGTH_LONG).show();
                dismiss();

                break;
        }
    }
}
