/*
 * Calls ServerConnector.register off the UI thread with the form values captured in the
 * constructor. On the UI thread it then calls ReisterOk on the Register screen on success, or
 * RegisterFailed with the connector's error text.
 */
package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;

import com.RalriNor.AndroidMobileClient.conn.ServerConnector;

class RegisterThread extends AsyncTask <Void, Void, Void> {
	String name, login, pass, pass2, check, captia;
	boolean success;
	String error;
	Register registerScreen;
	ServerConnector serverConnector;
	
	public RegisterThread (Register ta, String tname, String tlogin, String tpass, String tpass2, String tcheck, String tcaptia, ServerConnector tsc) {
		registerScreen = ta;
		name = tname;
		login=tlogin;
		pass=tpass;
		pass2=tpass2;
		captia=tcaptia;
		check=tcheck;
		serverConnector=tsc;
	}
	@Override
    protected void onPreExecute() {		

	}
	@Override
	protected Void doInBackground(Void... params) {		
		success=serverConnector.register(name, login, pass, pass2, check, captia);	
		// Read right after register in the same background call, so onPostExecute has the message
		// that belongs to this attempt.
		error = serverConnector.error;
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {			    	
    	if (success) {
    		registerScreen.ReisterOk();
    	} else {
    		registerScreen.RegisterFailed(error);
    	}
	}
}
