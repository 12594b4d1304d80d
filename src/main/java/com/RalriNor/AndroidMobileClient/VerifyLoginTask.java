/*
 * Restores saved login state from Main.dh into Main's static fields and Main.sc on a background
 * thread. Then, on the UI thread, it shows the main screen if the stored session passes the check,
 * or the login screen otherwise.
 */
package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;

class VerifyLoginTask extends AsyncTask<Void, Void, Void>    {
	
	boolean res;
	Main mainActivity;

	public VerifyLoginTask(Main activity)    
	{
		this.mainActivity = activity;
    }

    @Override protected void onPreExecute ()    {	
    }

    @Override protected Void doInBackground(Void... params)    {		
        try {
			// Fixed one-second delay before loading; an interrupt is only logged.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Main.slogin = Main.dh.getProperty("login");
		Main.spass = Main.dh.getProperty("password");
		try {
			// A missing or non-numeric user_id becomes 0, which fails the check below.
			Main.sc.user_id = Integer.parseInt(Main.dh.getProperty("user_id"));
		} catch(NumberFormatException e)
		{
			Main.sc.user_id = 0;
		}
		Main.sc.hash_key = Main.dh.getProperty("hash_key");
		
		// All three must hold: loginOk is "1", the user id is not zero, and the hash key is not
		// empty.
		if(Main.dh.getProperty("loginOk").equals("1") && Main.sc.user_id != 0 && Main.sc.hash_key.length() > 0) 
		{
		    res = true;
		} else {
		    res = false;
		}
		return null;	
    }
 
 
    @Override
    protected void onPostExecute(Void result)    
    {
    	if(res)
		{
    		mainActivity.setMainScreen();
		} else {
			mainActivity.setLoginScreen();
		}	
    }
}
