/*
 * Runs ServerConnector.login with the stored credentials off the UI thread and keeps the result
 * and the connector's error text. Back on the UI thread it calls loginOk or loginFailed on the
 * given Main.
 */
package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;

import com.RalriNor.AndroidMobileClient.conn.ServerConnector;

public class LoginThread extends AsyncTask<Void, Void, Void>
{
 
	Main mainActivity;
	boolean success;
	String login,pass,error;
	ServerConnector sc;
	@Override
	protected void onPreExecute()
	{

	}
	
	public LoginThread(Main mainActivity,String login,String pass, ServerConnector sc)
	{
		this.mainActivity=mainActivity;
		this.login=login;
		this.pass=pass;
		this.sc = sc;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		success=sc.login(login, pass);
		error=sc.error;

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		if(success)
			mainActivity.loginOk();
		else
			mainActivity.loginFailed(error);	
	}

}
