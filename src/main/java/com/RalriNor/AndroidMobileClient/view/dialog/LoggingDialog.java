/*
 * Shows a dialog for editing a proxy host and port, prefilled from values kept by LoggingUtils,
 * and stores the entered pair back there when OK is pressed. The fields are filled in
 * onCreateDialog. The OK handler reads them and converts the port before calling storeProxy, while
 * Cancel closes the dialog without storing.
 */
package com.RalriNor.AndroidMobileClient.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.LoggingUtils;

public class LoggingDialog extends DialogFragment {

    //variables
    private EditText mHostEt;
    private EditText mPortEt;

    private LoggingUtils mLoginUtil;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //variables
        String host = "";
        // Empty defaults leave a field blank when nothing usable is stored.
        String port = "";

        //inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        mLoginUtil = LoggingUtils.getInstance(getContext());

        //view
        View view = inflater.inflate(R.layout.dialog_proxy, null);

        //edit texts
        mHostEt = view.findViewById(R.id.etProxyHost);
        mPortEt = view.findViewById(R.id.etProxyPort);

        //info
        if(mLoginUtil.getHost() != null){
            host = mLoginUtil.getHost();
        }
        // Only a positive port is shown; 0 or -1 leaves the field empty.
        if(mLoginUtil.getPort() > 0){
            port = String.valueOf(mLoginUtil.getPort());
        }

        //set info
        mPortEt.setText(port);
        mHostEt.setText(host);

        // Moves each cursor to the end of its prefilled text.
        mPortEt.setSelection(mPortEt.getText().length());
        mHostEt.setSelection(mHostEt.getText().length());

        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Fetches the helper again rather than using the field; this local hides
                        // the field of the same name.
                        LoggingUtils mLoginUtil = LoggingUtils.getInstance(getContext());
                        String host = mHostEt.getText().toString();
                        String port = mPortEt.getText().toString();
                        int port_int;
                        // Text that does not parse as an int is stored as -1, e.g. an empty field
                        // or "80a" gives -1 while "8080" gives 8080; the host is stored as typed,
                        // even when empty.
                        try {
                            port_int = Integer.parseInt(port);
                        }
                        catch (Throwable throwable){
                            throwable.printStackTrace();
                            port_int = -1;
                        }
                        mLoginUtil.storeProxy(host, port_int);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LoggingDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }
}
