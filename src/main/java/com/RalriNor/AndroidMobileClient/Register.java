/*
 * Registration screen: it loads a captcha image over HTTP, opens the agreement text in a dialog,
 * and on submit starts a RegisterThread with the form values. The HTTP client and its cookie store
 * live in static fields, so they outlive a single activity instance. onCreate checks the static
 * task references rt and cd and shows only a progress dialog when either is running, instead of
 * starting another download. RegisterThread reports back through ReisterOk, which saves the
 * credentials and restarts Main, or through RegisterFailed, which shows the error and fetches a
 * new captcha.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Register extends Activity {
	Bitmap bmImg;
	/**
	 * The base is read from the system property ralrinor.captcha.base when it is set, else a
	 * built-in default is used, and /secure.jpeg is appended.
	 */
	final String captiaUrl = System.getProperty("ralrinor.captcha.base", "http://app.example") + "/secure.jpeg";
	
	/**
	 * Cookies of the client that made the latest downloadFile request; public and static, so they
	 * stay reachable after this activity ends.
	 */
	public static CookieStore cs=null;
	/**
	 * Replaced on every downloadFile call, and the previous client's connection manager is shut
	 * down first.
	 */
	static DefaultHttpClient httpClient=null;
	static RegisterThread rt = null;
	static CaptiaDownload cd=null;
	public ProgressDialog pg = null;
	/**
	 * Lets the anonymous listeners below reach the activity, since inside them this is the
	 * listener.
	 */
	final Register activity = this;
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        this.setTitle(getResources().getText(R.string.txtRegister));
        
        
        String txt=(String) getResources().getText(R.string.txtReadedLink);
        SpannableString ss = new SpannableString(txt);
        
        URLSpan us = new URLSpan("");
        // The span covers the whole label, 0 to txt.length(), so all of it is styled as a link;
        // clicks are handled by the OnClickListener set next.
        ss.setSpan(us, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView t4 = (TextView)findViewById(R.id.txtUrl);
        t4.setText(ss);
        t4.setClickable(true);
        t4.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
           	View layout = inflater.inflate(R.layout.infodialog, (ViewGroup)findViewById(R.id.layout_root));

           	TextView view = (TextView) layout.findViewById(R.id.text);

           	// The agreement text from resources is wrapped in an HTML body with a justified div
           	// and loaded into the dialog's WebView.
           	String html ="<body><div align='justify'>"+getResources().getString(R.string.txtEULA)+"</div></body>";
           	WebView wv = (WebView) layout.findViewById(R.id.webview1);
           	wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
           		                	
        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(layout);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

           }
        });
        
        // Reached again when the activity is recreated while a task still runs; showing only a
        // dialog avoids starting a second captcha download.
        if ((rt!=null&&rt.getStatus()==AsyncTask.Status.RUNNING)||(cd!=null&&cd.getStatus()==AsyncTask.Status.RUNNING)) {
        	pg = ProgressDialog.show(this, null, null, true);
        } else {
        	if (cd==null||cd.getStatus()!=AsyncTask.Status.RUNNING) {
        		(new CaptiaDownload(activity, captiaUrl)).execute(new Void[]{null,null,null});
        	}
        }
        
        Button button = (Button)findViewById(R.id.btnRegister);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView name = (TextView)findViewById(R.id.name);
				TextView login = (TextView)findViewById(R.id.email);
				TextView pass = (TextView)findViewById(R.id.password);
				TextView pass2 = (TextView)findViewById(R.id.passwordRepeat);
				CheckBox check = (CheckBox)findViewById(R.id.CheckBox01);
				TextView captia = (TextView)findViewById(R.id.captia);				
					// Stored in activity.pg so that ReisterOk or RegisterFailed can dismiss it
					// when the task finishes.
					activity.pg = ProgressDialog.show(activity, null, null, true);
				// The check box is sent as "1" when checked and "0" otherwise; Main.sc is the
				// connector that performs the request.
				new RegisterThread(activity, name.getText().toString(), login.getText().toString(), pass.getText().toString(), pass2.getText().toString(), check.isChecked()?"1":"0", captia.getText().toString(), Main.sc).execute(new Void[]{null,null,null});
			}
		});
		Button button2 = (Button)findViewById(R.id.btnRegRefresh);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(new CaptiaDownload(activity, captiaUrl)).execute(new Void[]{null,null,null});
			}
		});
    }
    /**
     * Fetches fileUrl with a fresh client, keeps its cookies in cs and decodes the body into
     * bmImg. On IOException bmImg keeps its earlier value, and the stream is closed in finally in
     * both cases.
     */
    void downloadFile(String fileUrl){
    	InputStream is = null;
    	try {
		   if (httpClient!=null) httpClient.getConnectionManager().shutdown();
		   httpClient=new DefaultHttpClient();
		   HttpGet request = new HttpGet(fileUrl);
		   HttpResponse response = httpClient.execute(request);
		   cs = httpClient.getCookieStore();
		
		   is = response.getEntity().getContent();
		   
		   
		   // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so bmImg
		   // can end up null.
		   bmImg = BitmapFactory.decodeStream(is);
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (is!=null) try { is.close(); } catch (IOException e) {}
    	}
    }
    
    public void ReisterOk() {
    	try {
    		// pg may be null when no dialog was shown; the catch absorbs that.
    		pg.dismiss();
    	} catch (Exception e) {};
    	
    	TextView login = (TextView)findViewById(R.id.email);
		TextView pass = (TextView)findViewById(R.id.password);
		// The values are read from the form fields, not from the task, and are stored through
		// Main.dh under the keys login and password.
		Main.dh.setProperty("login", login.getText().toString());
		Main.dh.setProperty("password", pass.getText().toString());
    	
    	finish();
		// Both this screen and the Main instance held in Main.mn are finished, and then a new Main
		// is started.
		Main.mn.finish();
    	Intent i = new Intent(this, Main.class);
    	startActivity(i);
    }
    
    /**
     * The error is shown in a dialog that cannot be cancelled by back, and the captcha field is
     * cleared and a new image requested, so the next attempt starts from an empty answer.
     */
    public void RegisterFailed(String error) {
    	try {
    		pg.dismiss();
		} catch (Exception e) {};
    		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(error).setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    }});
		
		AlertDialog alert = builder.create();
		alert.show();
		((EditText)findViewById(R.id.captia)).setText("");
		(new CaptiaDownload(activity, captiaUrl)).execute(new Void[]{null,null,null});
    }
}
