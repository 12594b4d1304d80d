/*
 * Background task that loads a captcha for the Register activity. A progress dialog is shown
 * first, then register.downloadFile runs off the UI thread. Afterwards the task shows
 * register.bmImg, or, if it is still null, an alert whose button closes Register.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

class CaptiaDownload extends AsyncTask<Void, Void, Void>
{
	Register register;
	String url;
	
	CaptiaDownload(Register register, String url)
	{
		this.register = register;
		this.url = url;
	}
	
	@Override
	protected void onPreExecute()
	{
		register.pg = ProgressDialog.show(register, null, null, true);
    }
	    
    @Override
    protected Void doInBackground(Void... params) 
    {
        register.downloadFile(url);
        return null;
    }
	    
    @Override
    protected void onPostExecute(Void result)
    {
		// Any exception from dismissing is ignored so the result is still handled.
		try{ register.pg.dismiss(); }
		catch (Exception ex) {}
		
		// A null bitmap after the download means it failed.
		if (register.bmImg == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(register);
			builder.setMessage("Captcha loading failed")
					.setCancelable(false)
					.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) 
								{
									dialog.cancel();
									register.finish();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			ImageView imView = (ImageView)register.findViewById(R.id.ImageViewCaptia); 
			imView.setImageBitmap(register.bmImg); 
		}
    }
}
