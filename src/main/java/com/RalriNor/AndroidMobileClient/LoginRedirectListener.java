/*
 * Dialog button listener that leaves registration for login: it starts LoginActivity from the
 * handler's activity, then finishes that activity so back does not return to it.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener {

    final RegisterHandler handler;

    LoginRedirectListener(RegisterHandler registerHandler) {
        handler = registerHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent detailIntent = new Intent(handler.outer, LoginActivity.class);
        handler.outer.startActivity(detailIntent);
        handler.outer.finish();
    }
}
