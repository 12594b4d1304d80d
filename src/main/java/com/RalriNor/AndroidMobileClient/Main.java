/*
 * Splash and login activity. On create it runs a VerifyLoginTask, unless a LoginThread from an
 * earlier instance is still running, in which case it only shows a progress dialog. The login form
 * starts a LoginThread whose result arrives in loginOk or loginFailed. Static fields keep the
 * connector, data helper, last credentials, the login task and the newest instance, so a recreated
 * activity can take over a login still in flight.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.conn.ServerConnector;

public class Main extends Activity {
	public static ServerConnector sc=new ServerConnector();
	public static DataHelper dh;
	public static String slogin="",spass="";
	public static boolean AddEventWidgetPressed=false,ShowStatWidgetPressed=false;
	static LoginThread lt;
	/**
	 * Newest created instance. A LoginThread keeps the instance that started it, so the callbacks
	 * use this field to reach the screen actually shown.
	 */
	static Main mn;
	public ProgressDialog pg=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Utils.res=getResources();
    	mn=this;
    	dh=new DataHelper(this);
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splashscreen);
        TextView text=(TextView)findViewById(R.id.TextViewVersion);
        text.setText("v.1.4.5");
        
         
        // RUNNING means a login started by a previous instance is still in flight and its callback
        // will finish the work, so this instance only shows a progress dialog instead of verifying
        // again.
        if(lt==null || lt.getStatus()!= LoginThread.Status.RUNNING)
        {
        	new VerifyLoginTask(this).execute(null,null,null);

        }
        else
        	pg=ProgressDialog.show(this, null, "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430", true);

    }
    
    public void setMainScreen()
    {
    	finish();
    	Intent i=new Intent(this,MainMenu.class);
    	startActivity(i);
    }
    
    public void setLoginScreen()
    {
    	setContentView(R.layout.login);
    	
    	//TEXT
    	EditText login=(EditText)findViewById(R.id.login);
    	login.setText(slogin);
    	EditText pass=(EditText)findViewById(R.id.password);
    	pass.setText(spass);
    	
    	//BUTTONS
    	Main main=this;
        Button button = (Button)findViewById(R.id.btnLogin);        
        button.setOnClickListener(new Button.OnClickListener() 
        {            
        	public void onClick(View v) {     		
        		TextView login=(TextView)findViewById(R.id.login);
        		TextView pass=(TextView)findViewById(R.id.password);
        		
        		if (login.getText().length()==0)
        		{
					Toast.makeText(getBaseContext(), getResources().getText(R.string.txtInputLogin), Toast.LENGTH_SHORT).show();
				    return;
        		}
        		if (pass.getText().length()==0)
        		{
					Toast.makeText(getBaseContext(), getResources().getText(R.string.txtInputPass), Toast.LENGTH_SHORT).show();
				    return;
        		}				
        		pg=ProgressDialog.show(main, null, "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430", true);
        		
        		// Stored in the static field so that a recreated instance can see this login is
        		// still running.
        		lt=new LoginThread(main,login.getText().toString(),pass.getText().toString(),sc);
        		lt.execute(null,null,null);
        	} 
        });
        Button button2 = (Button)findViewById(R.id.btnRegister);        
        button2.setOnClickListener(new Button.OnClickListener() 
        {            
        	public void onClick(View v) {
        		 
        		Intent i=new Intent(main,Register.class);
        		startActivity(i);
        	} 
        });
    }
 
    
    public void loginOk()
    {
    	TextView login=(TextView)findViewById(R.id.login);
    	TextView pass=(TextView)findViewById(R.id.password);

    	slogin=login.getText().toString();
    	spass=pass.getText().toString();
    	
        // stored user id of the previous login, read before it is overwritten
        Integer ii = null;
        try {
        	// A missing or non-numeric stored id throws here and leaves ii null, which the check
        	// below treats as a new user.
        	ii=Integer.valueOf(dh.getProperty("user_id")); 
        } catch (NumberFormatException e) {}
    	
    	dh.setProperty("login",slogin);
        dh.setProperty("password",spass);
        dh.setProperty("user_id", String.valueOf(sc.user_id));
        dh.setProperty("hash_key", sc.hash_key);
        dh.setProperty("loginOk", "1");
        
        // A zero id from the server never marks a new user. Any other id that differs from the
        // previous one sets firstLogin, which the garage screen reads to run its first-login task.
        // Example: stored 5 and server 7 give firstLogin 1.
        if(sc.user_id != 0 && (ii == null || sc.user_id != ii)) // new user
        {
        	dh.setProperty("user_id", String.valueOf(sc.user_id));
        	dh.setProperty("firstLogin", "1");
        }	
    	
    	try
    	{
    		// pg is null if this instance never showed a dialog; the catch absorbs that as well as
    		// a failed dismiss.
    		pg.dismiss();
    	}
    	catch(Exception e)
    	{}
    	// If the activity was recreated during the login, the newer instance shows its own dialog,
    	// which must be dismissed too, and navigation goes through it.
    	if(mn!=this)
    	{
    		try { mn.pg.dismiss(); } catch(Exception e) {}
    	}
    	
    	mn.setMainScreen();
    }
    
    
    public void loginFailed(String error)
    {
    	TextView login=(TextView)findViewById(R.id.login);
    	TextView pass=(TextView)findViewById(R.id.password);
    	
    	slogin=login.getText().toString();
    	spass=pass.getText().toString();
    	
    	dh.setProperty("login",slogin);
        dh.setProperty("password",spass);
        dh.setProperty("loginOk", "0");
    	
    	try
    	{
    		pg.dismiss();
    	}
    	catch(Exception e)
    	{}
    	// Only the newer instance needs its login form rebuilt; this one already shows the form
    	// the login was started from.
    	if(mn!=this)
    	{
    		try { mn.pg.dismiss(); } catch(Exception e) {}
    		mn.setLoginScreen();
    	}
    	// Built on mn so the error appears on the instance currently on screen.
    	AlertDialog.Builder builder = new AlertDialog.Builder(mn);
    	builder.setMessage(error)
    	       .setCancelable(false)
    	       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    	 
    }
}
