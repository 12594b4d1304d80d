/*
 * Sends form-encoded POST requests to a single server endpoint and turns its JSON replies into the
 * app's car, event, part and lookup objects. Each public method builds two lists matched by index,
 * parameter names and their values, where the "act" entry picks the server operation, then hands
 * them to getServerData and reads the reply. A reply object that has an "error" key counts as a
 * failure, and its text is copied into the public error field; otherwise the method parses the
 * payload it expects. login has to succeed first for the car and event calls, because it fills
 * user_id and hash_key, which those calls send as credentials. Network, protocol and JSON failures
 * are caught rather than thrown, so they show up as false, an empty string or null, with error
 * holding the reason.
 */
package com.RalriNor.AndroidMobileClient.conn;

import android.util.Log;

import com.RalriNor.AndroidMobileClient.Car;
import com.RalriNor.AndroidMobileClient.ModificationEntity;
import com.RalriNor.AndroidMobileClient.PartEntity;
import com.RalriNor.AndroidMobileClient.Register;
import com.RalriNor.AndroidMobileClient.RepairEntity;
import com.RalriNor.AndroidMobileClient.ServerCar;
import com.RalriNor.AndroidMobileClient.ServerEvent;
import com.RalriNor.AndroidMobileClient.ShortEvent;
import com.RalriNor.AndroidMobileClient.idCarMod;
import com.RalriNor.AndroidMobileClient.idName;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.RequestExpectContinue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnector {

	/**
	 * The base address comes from the system property "ralrinor.legacy.base" when it is set, and
	 * from a built-in default otherwise, with "/ajax.html" appended. Here it only prefixes the
	 * request text written to the log; the POST itself goes to URL, which reads the same property
	 * in the same way, so both hold the same text.
	 */
	final static String SERVER_URL = System.getProperty("ralrinor.legacy.base", "https://www.autolog.example") + "/ajax.html";
	
	/**
	 * Host and path with no scheme; unlike SERVER_URL and URL, this value is fixed and ignores the
	 * system property.
	 */
	public static final String SITE = "www.autolog.example/ajax.html";
	/**
	 * Every public method turns this into a URI for its POST. A malformed base from the property
	 * makes each call fail with URISyntaxException, which is reported through error and the
	 * method's failure result.
	 */
	public static final String URL =  System.getProperty("ralrinor.legacy.base", "https://www.autolog.example") + "/ajax.html";
	/**
	 * A successful login sets this from the reply's "auth_token". It stays 0 until then and is
	 * sent as "user" or "user_id", depending on the call.
	 */
	public int user_id=0; //данные авторизации
	/**
	 * A successful login sets this from the reply's "hash_key", and calls send it as "auth_hash".
	 * It stays empty until login succeeds.
	 */
	public String hash_key=""; //данные авторизации
	
    private static final String TAG = "ServerConnector";
    /**
     * Each public call first resets this to "Unknown error", then overwrites it with the server's
     * error text or an exception message. A successful call leaves "Unknown error" in place, so
     * callers should read it only after a false, null or empty result.
     */
    public String error;
    
    /**
     * Posts the name/value pairs to url and returns the reply parsed as a JSON object. Names and
     * values are paired by index, and only the first min(sizes) pairs are sent. Every listed
     * exception goes back to the calling method, which catches it.
     */
    private JSONObject getServerData(URI  url, ArrayList<String> parameters, ArrayList<Object> values) throws JSONException, ClientProtocolException, IOException{
    // Each call builds its own client, so no connection is reused between requests; the finally
    // block below shuts it down.
    DefaultHttpClient httpclient = new DefaultHttpClient();

    // only the parameter names are logged, so passwords and the auth hash stay out of the log
    String req = SERVER_URL +"?";
    // For names act and user_login the logged text is "<base>/ajax.html?&act&user_login": each
    // name gets a leading '&', and no value is ever appended.
    for(int i = 0; i < parameters.size() ; i++){
    	req= req+"&"+parameters.get(i);
    }
    // The same text goes both to standard output and to the Android log under TAG.
    System.out.print(req);
    Log.d(TAG, req);
    
    // Create a response handler
    ResponseHandler<String> resonseHandler = new BasicResponseHandler();
        
    // execute a request using DefaultHttpClient
    HttpContext localContext = new BasicHttpContext();
    // The request goes to the url argument, not to SERVER_URL; every caller in this class passes
    // new URI(URL).
    HttpPost method = new HttpPost(url);

    // add parameters
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
    // Each value is turned into text with toString(), so the int user_id 42 is sent as "42". A
    // null value throws NullPointerException, which none of the callers' catch clauses handle, so
    // every value must be non-null.
    for(int i = 0; i < parameters.size() && i < values.size(); i++){
        nameValuePairs.add(new BasicNameValuePair(parameters.get(i), values.get(i).toString()));
    }
    // The pairs are percent-encoded as a UTF-8 form body, so non-ASCII characters in names, notes
    // or titles are sent as UTF-8 bytes.
    method.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
    // With this interceptor removed, the POST carries no "Expect: 100-continue" header and the
    // body is sent at once, without waiting for an interim 100 reply from the server.
    httpclient.removeRequestInterceptorByClass(org.apache.http.protocol.RequestExpectContinue.class);
    String jsonstr;
    try {
        // BasicResponseHandler returns the body as a string for a 2xx status. A status of 300 or
        // more throws HttpResponseException, which is a ClientProtocolException and ends up in the
        // caller's matching catch.
        jsonstr = httpclient.execute(method, resonseHandler,localContext);
    } finally {
        // The shutdown runs in finally, so the client's connections are released even when execute
        // throws.
        httpclient.getConnectionManager().shutdown();
    }
    // The body must be a JSON object. An array, an HTML page or an empty body throws
    // JSONException, which callers report as error.
    JSONObject json = new JSONObject(jsonstr);
	return json;
    }

	//login-password
    public boolean login(String login, String pass) {
        // Sends the login and password under act "json-auth-login". A reply without "error" is
        // taken as success and supplies the credentials that later calls depend on.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("json-auth-login");
        parameters.add("user_login");
        values.add(login);
        parameters.add("user_password");
        values.add(pass);
        
        boolean ret = false;
        // The generic message is set before the request, so any path that records no specific
        // reason still reports something; on success it is left as is.
        error="Unknown error";
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	// JSONObject.getString throws JSONException when the key is absent, so reaching the
        	// catch below is the success branch and staying here is the failure branch.
        	try{
        		error=json.getString("error");
        		ret = false;
        	}catch (JSONException e) {
        		// If "auth_token" is missing or not a number, the JSONException thrown inside this
        		// catch block is handled by the outer JSONException clause, so login returns false
        		// with the exception message. If the token parses but "hash_key" is missing,
        		// user_id has already been overwritten while hash_key keeps its old value.
        		user_id=json.getInt("auth_token");
        		hash_key=json.getString("hash_key");
        		ret = true;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
        	// Only login adds the "Connection error: " prefix to an IOException; the other methods
        	// store the bare exception message.
        	error="Connection error: "+e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    //register user
    public boolean register(String name, String email, String pass1, String pass2, String reg_checkbox, String reg_code) {
        // Registration sends no user_id or hash_key; the server gets only the form fields and,
        // when present, the cookie value below.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        // Register.cs is a static cookie store shared with the Register class. When it is set, the
        // value of its first cookie is sent as "auth" and the field is cleared, so that value goes
        // out with one request only. The store must hold at least one cookie, or get(0) throws.
        if (Register.cs!=null){
        	//one cookie - capcha
        	Cookie c = Register.cs.getCookies().get(0);
	        parameters.add("auth");
	        values.add(c.getValue());
	        Register.cs=null;
        }
        // All form fields are passed through exactly as given; no check is made here that pass1
        // matches pass2 or that any field is non-empty.
        parameters.add("act");
        values.add("json-auth-register");
        parameters.add("reg_code");
        values.add(reg_code);
        parameters.add("reg_checkbox");
        values.add(reg_checkbox);
        parameters.add("reg_name");
        values.add(name);
        parameters.add("reg_email");
        values.add(email);
        parameters.add("reg_pass1");
        values.add(pass1);
        parameters.add("reg_pass2");
        values.add(pass2);
        parameters.add("reg_code");
        values.add(reg_code);
        
        // This request text is printed to standard output only, not to the Android log;
        // getServerData logs its own copy as well.
        String req = SERVER_URL +"?";
        for(int i = 0; i < parameters.size() ; i++){
        	req= req+"&"+parameters.get(i);
        }
        System.out.print(req);
        boolean ret = false;
        error="Unknown error";
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		ret = false;
        	}catch (JSONException e) {
        		// Success only means the reply had no "error" key; nothing else is read from it.
        		ret = true;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

 // load lists from server
    public ArrayList<Car> getCars() {
        // This call sends the id under "user", whereas the update and delete lookups send
        // "user_id".
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add("json-get-cars");
        parameters.add("user");
        values.add(user_id);
        parameters.add("auth_hash");
        values.add(hash_key);
        
        // ret stays null unless the whole array is parsed, so any failure returns null. A reply
        // with an empty "cars" array returns an empty, non-null list.
        ArrayList<Car> ret = null;
        error="Unknown error";
        ArrayList<Car> cars =  new ArrayList<Car>(); 
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		// There is no inner catch here, unlike the other list loaders: a missing "cars"
        		// key is handled by the outer JSONException clause, so error holds the exception
        		// message rather than the fixed "without error and values" text.
        		JSONArray arr = json.getJSONArray("cars");
        		for(int i=0;i<arr.length();i++){
        			JSONObject ljsonResponse = arr.optJSONObject(i);
        			
        			// id and year are read as ints and mark and model as strings; the year is
        			// passed on as its decimal text, so 2010 becomes "2010".
        			Car carf= new Car(
        					ljsonResponse.getInt("id"),
        					ljsonResponse.getString("mark"),
        					ljsonResponse.getString("model"),
        					String.valueOf(ljsonResponse.getInt("year")));
        			cars.add(carf);
        		}
        		ret=cars;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
  
    /**
     * Fetches the cars the server reports as changed since lastUpdateMillis. The argument is a
     * boxed Long, so it must be non-null or the unboxing below throws.
     */
    public ArrayList<ServerCar> getCarsUpdates(Long lastUpdateMillis) {
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add("json-get-cars-from-date");
        parameters.add("user_id");
        values.add(user_id);
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("date");
        // The Date is built from milliseconds and read back with its deprecated getters, so the
        // fields are in the device's default time zone.
        Date d=new Date(lastUpdateMillis);
        // When the argument is 0, only the day of month is changed, to 11; the year, month and
        // time taken from the epoch instant stay as they are.
        if (lastUpdateMillis==0) {
        	d.setDate(11);
        }
        // getYear() counts years from 1900 and getMonth() counts from 0, hence the +1900 and +1. A
        // month value of 0, day 5 and time 9:07:03 format as "...-01-05 09:07:03", zero-padded to
        // fixed width.
        String s=String.format("%04d-%02d-%02d %02d:%02d:%02d", d.getYear()+1900, d.getMonth()+1,
        		d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
        values.add(s);
        
        ArrayList<ServerCar> ret = null;
        error="Unknown error";
        ArrayList<ServerCar> cars =  new ArrayList<ServerCar>(); 
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		try{
	        		// The cars are expected under "values". If that key is missing, the inner
	        		// catch sets a fixed message and the method returns null.
	        		JSONArray arr = json.getJSONArray("values");
	        		for(int i=0;i<arr.length();i++){
	        			JSONObject ljsonResponse = arr.optJSONObject(i);
	        			// Every field is read by key as a string and passed by position, so the
	        			// argument order must match the ServerCar constructor. Any missing key in
	        			// any element throws here, which drops the whole list: the inner catch
	        			// sets the fixed message and ret stays null.
	        			ServerCar serverCar= new ServerCar(
	        					ljsonResponse.getString("car_id"),
	        					ljsonResponse.getString("user_id"),
	        					ljsonResponse.getString("model_id"),
	        					ljsonResponse.getString("car_year"),
	        					ljsonResponse.getString("country_id"),
	        					ljsonResponse.getString("car_vin_code"),
	        					ljsonResponse.getString("body_type_id"),
	        					ljsonResponse.getString("transmission_id"),
	        					ljsonResponse.getString("fuel_id"),
	        					ljsonResponse.getString("car_volume_engine"),
	        					ljsonResponse.getString("car_run"),
	        					ljsonResponse.getString("car_month_run"),
	        					ljsonResponse.getString("car_description"),
	        					ljsonResponse.getString("car_fuel_consumption"),
	        					ljsonResponse.getString("car_preview_counter"),
	        					ljsonResponse.getString("car_buy_date"),
	        					ljsonResponse.getString("car_buy_run"),
	        					ljsonResponse.getString("currency_id"),	
	        					ljsonResponse.getString("color_id"),
	        					ljsonResponse.getString("created"), 
	        					ljsonResponse.getString("updated_at"),
	        					ljsonResponse.getString("odometer_type_id"),
	        					ljsonResponse.getString("mark"),
	        					ljsonResponse.getString("model"),
	        					ljsonResponse.getString("mark_id"),
	        					ljsonResponse.getString("ar_car_id")); 
	        			cars.add(serverCar);
	        		}
	        		ret=cars;
        		}catch (JSONException e2) {
        			error="Server return answer without error and values";
        		}
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Pushes an edited car to the server. carFromDb is a row of strings addressed by column index:
     * the server car id is at 21, the owner at 0 and the odometer type at 23. The row needs at
     * least 29 entries, since index 28 is read.
     */
    public boolean updateServerCar(ArrayList<String> carFromDb){
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("car-edit");
        // Two different parameters go out: "user" carries the logged-in id, and "user_id" carries
        // the owner stored in the row at index 0.
        parameters.add("user");
        values.add(String.valueOf(user_id)); 
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("car_id");        	  //21 car_id
        values.add(carFromDb.get(21));       
        parameters.add("user_id");
        values.add(carFromDb.get(0));
        parameters.add("model_id");
        values.add(carFromDb.get(1));
        parameters.add("car_year");     	 //2 year
        values.add(carFromDb.get(2));
        parameters.add("country_id");        //3 countryId   
        values.add(carFromDb.get(3));
        parameters.add("car_vin_code");      //4 carvin
        values.add(carFromDb.get(4));
        parameters.add("body_type_id");		 //5 bodytypeId
        values.add(carFromDb.get(5));
        parameters.add("transmission_id");    //6 transmissionid
        values.add(carFromDb.get(6));
        parameters.add("fuel_id");    	 //7 fuelid
        values.add(carFromDb.get(7));
        parameters.add("car_volume_engine");//8 enginevolume
        values.add(carFromDb.get(8));
        parameters.add("car_run");     //9 run
        values.add(carFromDb.get(9));
        parameters.add("car_month_run");     //10 runpermonth
        values.add(carFromDb.get(10));
        parameters.add("car_description");
        values.add(carFromDb.get(11));
        parameters.add("car_fuel_consumption");
        values.add(carFromDb.get(12));
        parameters.add("car_preview_counter");
        values.add(carFromDb.get(13));
        // The buy date is stored as epoch milliseconds in text. Any value shorter than four
        // characters, including "", is replaced with the current time in milliseconds before the
        // cut below.
        String s = carFromDb.get(14);
        if (s.length()<4) {
        	s=String.valueOf((new Date()).getTime()); //fix incorrect date
        }
        // Dropping the last three characters turns "1500000000123" into "1500000000". The length
        // check above keeps at least one character after the cut.
        s=s.substring(0,s.length()-3); //milliseconds to seconds
        parameters.add("car_buy_date");
        values.add(s);
        parameters.add("car_buy_run");
        values.add(carFromDb.get(15));
        parameters.add("currency_id");
        values.add(carFromDb.get(16));
        parameters.add("color_id");
        values.add(carFromDb.get(17));
        parameters.add("odometer_type_id");
        values.add(carFromDb.get(23));
        parameters.add("car_modification");
        // The modification is sent as "<index 28>-<index 26>", so 15 and 3 become "15-3".
        values.add(carFromDb.get(28)+"-"+carFromDb.get(26));        	            
        
        boolean ret = false;
        error="Unknown error";
        try {
        	String req = SERVER_URL +"?";
            for(int i = 0; i < parameters.size() ; i++){
            	req= req+"&"+parameters.get(i)+"="+values.get(i);
            }
            
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		ret = false;
        	}catch (JSONException e) {
        		// true only means the reply carried no "error" key; the reply is not checked for
        		// any other confirmation.
        		ret = true;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Creates a car on the server from the same row layout as updateServerCar, but sends no car_id
     * and no "user" entry. It returns the new server car id, or "" on any failure. The row needs
     * at least 30 entries, since index 29 is read.
     */
    public String createServerCar(ArrayList<String> carFromDb){
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("json-car-create");
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("user_id");
        values.add(carFromDb.get(0));
        parameters.add("model_id");
        values.add(carFromDb.get(1));
        parameters.add("car_year");     	 //2 year
        values.add(carFromDb.get(2));
        parameters.add("country_id");        //3 countryId   
        values.add(carFromDb.get(3));
        parameters.add("car_vin_code");      //4 carvin
        values.add(carFromDb.get(4));
        parameters.add("body_type_id");		 //5 bodytypeId
        values.add(carFromDb.get(5));
        parameters.add("transmission_id");    //6 transmissionid
        values.add(carFromDb.get(6));
        parameters.add("fuel_id");    	 //7 fuelid
        values.add(carFromDb.get(7));
        parameters.add("car_volume_engine");//8 enginevolume
        values.add(carFromDb.get(8));
        parameters.add("car_run");     //9 run
        values.add(carFromDb.get(9));
        parameters.add("car_month_run");     //10 runpermonth
        values.add(carFromDb.get(10));
        parameters.add("car_description");
        values.add(carFromDb.get(11));
        parameters.add("car_fuel_consumption");
        values.add(carFromDb.get(12));
        parameters.add("car_preview_counter");
        values.add(carFromDb.get(13));
        String s = carFromDb.get(14);
        if (s.length()<4) {
        	s=String.valueOf((new Date()).getTime()); //fix incorrect date
        }
        s=s.substring(0,s.length()-3); //milliseconds to seconds
        parameters.add("car_buy_date");
        values.add(s);
        parameters.add("car_buy_run");
        values.add(carFromDb.get(15));
        parameters.add("currency_id");
        values.add(carFromDb.get(16));
        parameters.add("color_id");
        values.add(carFromDb.get(17));
        parameters.add("odometer_type_id");
        values.add(carFromDb.get(23));
        parameters.add("car_modification");
        // The modification here is built from indices 29 and 27, where updateServerCar reads 28
        // and 26; values 15 and 3 again give "15-3".
        values.add(carFromDb.get(29)+"-"+carFromDb.get(27));
        
        String ret = "";
        error="Unknown error";
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		ret = "";
        	}catch (JSONException e) {
        		// A reply that has neither "error" nor "car_id" throws here, which the outer
        		// JSONException clause handles, so ret stays "" and error holds the exception
        		// message.
        		ret = json.getString("car_id");
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Of the whole row, only index 21, the server car id, is read; the row needs at least 22
     * entries.
     */
    public boolean deleteServerCar(ArrayList<String> carFromDb){
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("json-del-car");
        parameters.add("user_id");
        values.add(user_id);
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("car_id");
        values.add(carFromDb.get(21));
        
        boolean ret = false;
        error="Unknown error";
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		ret = false;
        	}catch (JSONException e) {
        		// A reply without "error" counts as a completed delete; no other key is read.
        		ret = true;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

   //Events
    
    //get events changed since the given time
    public ArrayList<ShortEvent> getEventsUpdates(Long lastUpdateMillis) {
        // Same change-feed request as getCarsUpdates, but for events, with the same day-11
        // adjustment and the same local-time formatting of lastUpdateMillis. It also sends a fixed
        // count of 1000.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add("json-get-actions-from-date");
        parameters.add("user_id");
        values.add(user_id);
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("date");
        Date d=new Date(lastUpdateMillis);
        if (lastUpdateMillis==0) {
        	d.setDate(11);
        }
        String s=String.format("%04d-%02d-%02d %02d:%02d:%02d", d.getYear()+1900, d.getMonth()+1,
        		d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds() );
        values.add(s);
        parameters.add("count");
        // The count goes out as the Integer 1000 and is encoded as the text "1000" by
        // getServerData.
        values.add(1000);
        
        
        String req = SERVER_URL +"?";
        for(int i = 0; i < parameters.size() ; i++){
        	req= req+"&"+parameters.get(i);
        }
        System.out.print(req);
        
        ArrayList<ShortEvent> ret = null;
        error="Unknown error";
        ArrayList<ShortEvent> events =  new ArrayList<ShortEvent>(); 
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		try{
	        		JSONArray arr = json.getJSONArray("values");
	        		for(int i=0;i<arr.length();i++){
	        			JSONObject ljsonResponse = arr.optJSONObject(i);
	        			// Each short event holds only its id, its "updated_at" text and its title,
	        			// all as strings. A missing key in any element drops the whole list via
	        			// the inner catch.
	        			ShortEvent event= new ShortEvent(
	        					ljsonResponse.getString("action_id"),
	        					ljsonResponse.getString("updated_at"),
	        					ljsonResponse.getString("action_title"));
	        			events.add(event);
	        		}
	        		// An empty "values" array yields an empty list. null is returned only for an
	        		// error reply or a malformed payload.
	        		ret=events;
	            } catch (JSONException e2) {
	        			error="Server return answer without error and values";
	        	}
        	} 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
  
    //try get event by id from server
    public ServerEvent getEvent(String action_id) {
        // Loads a single event in full. The id is sent under "ids", and only the first element of
        // the returned array is used.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add("json-get-actions-by-ids");
        parameters.add("user_id");
        values.add(user_id);
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("ids");
        values.add(action_id);

        ServerEvent ret = null;
        error="Unknown error";
        String req = SERVER_URL +"?";
        for(int i = 0; i < parameters.size() ; i++){
        	req= req+"&"+parameters.get(i);
        }
        System.out.print(req);        
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		JSONArray arr;
        		try{
	        		arr = json.getJSONArray("values");
	        		// If the array is empty, ret stays null while error still reads "Unknown
	        		// error", since no branch sets a specific reason.
	        		if (arr != null && arr.length()>0) {
	        			JSONObject lj = arr.optJSONObject(0);
	        			DateFormat formatter ; 
	        		    // "action_date" is parsed as a date only, in the default time zone, so the
	        		    // stored value is the millisecond count of local midnight. Unparseable
	        		    // text falls back to the current moment.
	        		    formatter = new SimpleDateFormat("yyyy-MM-dd");
	        		    Date date;
	        			try{
	        		    	// A missing "action_date" key throws JSONException, not
	        		    	// ParseException, so it skips the fallback and ends in the outer inner
	        		    	// catch with the fixed message.
	        		    	date = (Date)formatter.parse(lj.getString("action_date")); 
	        		    } catch (ParseException e4) {
	        		    	date = new Date();
	        		    }
	        		    // "updated_at" carries a time of day as well, so it needs a second pattern
	        		    // with hours, minutes and seconds. An unparseable value falls back to now,
	        		    // and the one-hour shift is skipped in that case.
	        		    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        			Date update;
	        			try{
	        				update = (Date)formatter.parse(lj.getString("updated_at"));
	        				//move the update time one hour back
	        				Calendar c1 = Calendar.getInstance();
	        				c1.setTime(update);
	        				c1.add(Calendar.HOUR_OF_DAY, -1);
	        				update = c1.getTime();
	        			} catch (ParseException e4) {
	        				update = new Date();
	        		    }
	        			// The stack collects the event's repair details in reply order, and finded
	        			// records whether the nested "repair_details" array was read without
	        			// error.
	        			Stack<RepairEntity> re = new Stack<RepairEntity>();
	        			boolean finded = true;
	        			String repID="", repTitle="", repVendor="", repModel="", repPrice="";
	        			try{
	        				// Each nested element supplies five string fields that become one
	        				// RepairEntity. If any element lacks a field, finded turns false, but
	        				// the entities pushed before that element stay in the stack, and the
	        				// fallback below adds one more.
	        				JSONArray ja = lj.getJSONArray("repair_details");
	        				for (int i=0; i<ja.length(); i++) {
	        					JSONObject lj2 = ja.optJSONObject(i);
	        					repID=lj2.getString("repair_detail_option_id");
	        					repTitle=lj2.getString("repair_detail_title");
	        					repVendor=lj2.getString("repair_detail_vendor");
	        					repModel=lj2.getString("repair_detail_model");
	        					repPrice=lj2.getString("repair_detail_price");
	        					RepairEntity re_tmp = new RepairEntity(
	        							repID,
	        							repTitle,
	        							repVendor,
	        							repModel,
	        							repPrice);
	        					re.push(re_tmp);
	        				}
	        			}catch (JSONException e2) {
	        				finded =false;
	        			}	        			
	        			// When there is no nested array, the detail fields are read from the event
	        			// object itself. If they are missing there too, the JSONException ends in
	        			// the inner catch below, and the whole event is dropped with ret left
	        			// null.
	        			if (!finded) {
	        				repID=lj.getString("repair_detail_option_id");
	        				repTitle=lj.getString("repair_detail_title");
	        				repVendor=lj.getString("repair_detail_vendor");
	        				repModel=lj.getString("repair_detail_model");
	        				repPrice=lj.getString("repair_detail_price");
		        			RepairEntity re_tmp = new RepairEntity(
		        					repID,
		        					repTitle,
		        					repVendor,
		        					repModel,
		        					repPrice);
		        			re.push(re_tmp);
	        			}
	        			
	        			// Arguments are passed by position, so their order must match the
	        			// ServerEvent constructor. The date and update time go in as millisecond
	        			// text, and the literals "0" and "" are passed for several positions that
	        			// this reply does not fill.
	        			ServerEvent serverEvent= new ServerEvent(
	        					"0",
	        					lj.getString("car_id"),
	        					lj.getString("id"),
	        					lj.getString("action_type_id"),
	        					String.valueOf(date.getTime()),
	        					lj.getString("action_run"),
	        					re,
	        					lj.getString("repair_sto_name"),
	        					lj.getString("repair_job_price"),
	        					lj.getString("fuelling_type_id"),
	        					lj.getString("fuelling_azs_id"),
	        					lj.getString("fuelling_azs_title"),
	        					lj.getString("fuelling_liters_amount"),
	        					lj.getString("fuelling_liters_price"),
	        					lj.getString("event_type_id"),
	        					lj.getString("event_type_title"),
	        					lj.getString("event_issuer"),
	        					lj.getString("action_price_total"),
	        					lj.getString("action_rating"),
	        					lj.getString("action_public"),
	        					lj.getString("action_note"),
	        					"",
	        					"",
	        					"",
	        					"",
	        					lj.getString("action_remind_run"),
	        					lj.getString("action_remind_date"),
	        					"",
	        					String.valueOf(update.getTime()),
	        					lj.getString("fuelling_is_full_tank"),
	        					lj.getString("fuelling_is_forgot_prev"),
	        					lj.getString("repair_due_accident")
	        					);
	        			// ret is set only after every key has been read, so any missing key leaves
	        			// the method returning null.
	        			ret = serverEvent; 
	        		}
        		} catch (JSONException e2) {
        			error="Server return answer without error and values";
        		}
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Sends a new event to the server. eventFromDb is a row of strings addressed by column index,
     * with the action type at 1, the date at 2 and the car's server id at 37, so it needs at least
     * 38 entries. It returns the server's new action id, or "" on failure.
     */
    public String createServerEvent(ArrayList<String> eventFromDb, Stack<RepairEntity> re){
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("action-create");
        parameters.add("user_id");
        values.add(String.valueOf(user_id));
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("car_id"); 
        values.add(eventFromDb.get(37));  
            
        Date now = new Date();
        parameters.add("action_type_id");
        values.add(eventFromDb.get(1));
        parameters.add("action_date");
        try{
        	// Index 2 holds epoch milliseconds in text. Text that does not parse as a long still
        	// adds an empty value, which keeps the names and values lists aligned by index.
        	Date d = new Date(Long.parseLong(eventFromDb.get(2)));
        	// A timestamp one day ahead of the device clock is therefore sent with today's local
        	// date.
        	if (d.after(now)) {
        		d=now; //cutoff if more than now
        	}
        	String s=String.format("%04d-%02d-%02d", d.getYear()+1900, d.getMonth()+1, d.getDate());
        	values.add(s);
        }catch (NumberFormatException e4) {
        	values.add("");
        }
        
        parameters.add("action_run");
        values.add(eventFromDb.get(3));
        // Each repair detail adds five pairs whose names end in "[]". Iterating a Stack follows
        // push order, so two details add ten pairs, and each name appears twice in the form body,
        // in the same order as the details.
        for (RepairEntity r:re) {
        	parameters.add("repair_detail_option_id[]");
        	values.add(r.partId);
        	parameters.add("repair_detail_title[]");
            values.add(r.repair_detail_title);
        	parameters.add("repair_detail_vendor[]");
            values.add(r.repair_detail_vendor);
        	parameters.add("repair_detail_model[]");
            values.add(r.repair_detail_model);
        	parameters.add("repair_detail_price[]");
            values.add(r.repair_detail_price);
        }
        parameters.add("repair_sto_name");
        values.add(eventFromDb.get(9));
        parameters.add("repair_job_price");
        values.add(eventFromDb.get(10));
        parameters.add("fuelling_type_id");
        if (eventFromDb.get(11).equals("5")) { //fuelling type 5 is sent as 3
        	values.add("3");
        } else
        	values.add(eventFromDb.get(11));
        parameters.add("fuelling_azs_id");
        values.add(eventFromDb.get(12));
        parameters.add("fuelling_azs_title");
        values.add(eventFromDb.get(13));
        parameters.add("fuelling_liters_amount");
        values.add(eventFromDb.get(14));
        parameters.add("fuelling_liters_price");
        values.add(eventFromDb.get(15));
        parameters.add("event_type_id");
        values.add(eventFromDb.get(16));
        parameters.add("event_type_title");
        values.add(eventFromDb.get(17));
        parameters.add("event_issuer");
        values.add(eventFromDb.get(18));
        parameters.add("event_price_total");
        values.add(eventFromDb.get(19));
        parameters.add("action_rating");
        values.add(eventFromDb.get(20));
        parameters.add("action_public");
        values.add(eventFromDb.get(21));
        parameters.add("action_note");
        values.add(eventFromDb.get(22));

        // Reminders are sent only for action types "1" and "3"; any other type sends none. A run
        // reminder needs index 23 to be "1" and index 27 to be non-empty and not "0", and then
        // sends the run from index 24. A date reminder needs index 25 to be "1" and index 28 to be
        // set to something other than the all-zero timestamp.
        if (eventFromDb.get(1).equals("1")) {//repair
        	if (eventFromDb.get(23).equals("1") && eventFromDb.get(27).length()>0 && (!eventFromDb.get(27).equals("0"))) { //reminder by run
        		parameters.add("repair_remind");
            	values.add("run");
        		parameters.add("repair_remind_run");
        		values.add(eventFromDb.get(24));
        	}
        	if (eventFromDb.get(25).equals("1") && eventFromDb.get(28).length()>0 && (!eventFromDb.get(28).equals("0000-00-00 00:00:00"))) { //reminder by date
        		// When both conditions hold, "repair_remind" is sent twice, first with "run" and
        		// then with "date", along with both target values.
        		parameters.add("repair_remind");
            	values.add("date");
        		parameters.add("repair_remind_date");
        		values.add(eventFromDb.get(28));
        	}
        }else if (eventFromDb.get(1).equals("3")) {//other
        	// Same rules as the branch above, but under the "event_" names.
        	if (eventFromDb.get(23).equals("1") && eventFromDb.get(27).length()>0 && (!eventFromDb.get(27).equals("0"))) { //reminder by run
        		parameters.add("event_remind");
        		values.add("run");
        		parameters.add("event_remind_run");
        		values.add(eventFromDb.get(24));
        	}
        	if (eventFromDb.get(25).equals("1") && eventFromDb.get(28).length()>0 && (!eventFromDb.get(28).equals("0000-00-00 00:00:00"))) { //reminder by date
        		parameters.add("event_remind");
        		values.add("date");
        		parameters.add("event_remind_date");
        		values.add(eventFromDb.get(28));
        	}
        }
        
        // Each of the three flags is sent only when its column is exactly "1"; null, "0" or ""
        // leaves the parameter out entirely rather than sending a zero.
        String s=eventFromDb.get(34);
        if ((s!=null) && s.equals("1")){
        	parameters.add("fuelling_is_full_tank");
        	values.add(eventFromDb.get(34));
        }
        s=eventFromDb.get(35);
        if ((s!=null) && s.equals("1")){
        	parameters.add("fuelling_is_forgot_prev");
        	values.add(eventFromDb.get(35));
        }
        s=eventFromDb.get(36);
        if ((s!=null) && s.equals("1")){
        	parameters.add("repair_due_accident");
        	values.add(eventFromDb.get(36));
        }
 
        String ret = "";
        error="Unknown error";
        String req = SERVER_URL +"?";
        for(int i = 0; i < parameters.size() ; i++){
        	req= req+"&"+parameters.get(i);
        }
        System.out.print(req);
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		// The server's error text is also written to the Android log under the method name
        		// before the failure result is returned.
        		Log.d("createServerEvent:",error);
        		ret = "";
        	}catch (JSONException e) {
        		// A reply with neither "error" nor "action_id" throws here, which the outer
        		// JSONException clause handles, so the method returns "" and error holds the
        		// exception message.
        		ret = json.getString("action_id");
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same parameter set and reminder and flag rules as createServerEvent, with act "action-edit"
     * and the event's server id taken from index 0. The row again needs at least 38 entries. It
     * returns true when the reply has no "error" key.
     */
    public boolean updateServerEvent(ArrayList<String> eventFromDb, Stack<RepairEntity> re){
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("action-edit");
        parameters.add("user_id");
        values.add(String.valueOf(user_id));
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("action_id"); 
        values.add(eventFromDb.get(0)); 
        parameters.add("car_id"); 
        values.add(eventFromDb.get(37));  
            
        Date now = new Date();
        parameters.add("action_type_id");
        values.add(eventFromDb.get(1));
        parameters.add("action_date");
        try{
        	// If index 2 is not a number, "action_date" is still added with an empty value, so
        	// every later name stays paired with its own value.
        	Date d = new Date(Long.parseLong(eventFromDb.get(2)));
        	if (d.after(now)) {
        		d=now; //cutoff if more than now
        	}
        	String s=String.format("%04d-%02d-%02d", d.getYear()+1900, d.getMonth()+1, d.getDate());
        	values.add(s); 
        }catch (NumberFormatException e4) {
        	values.add("");
        }
        
        parameters.add("action_run");
        values.add(eventFromDb.get(3));
        // Repair details are sent in push order as repeated "[]" pairs, exactly as in
        // createServerEvent.
        for (RepairEntity r:re) {
        	parameters.add("repair_detail_option_id[]");
        	values.add(r.partId);
        	parameters.add("repair_detail_title[]");
            values.add(r.repair_detail_title);
        	parameters.add("repair_detail_vendor[]");
            values.add(r.repair_detail_vendor);
        	parameters.add("repair_detail_model[]");
            values.add(r.repair_detail_model);
        	parameters.add("repair_detail_price[]");
            values.add(r.repair_detail_price);
        }
        parameters.add("repair_sto_name");
        values.add(eventFromDb.get(9));
        parameters.add("repair_job_price");
        values.add(eventFromDb.get(10));
        parameters.add("fuelling_type_id");
        if (eventFromDb.get(11).equals("5")) { //fuelling type 5 is sent as 3
        	values.add("3");
        } else
        	values.add(eventFromDb.get(11));
        parameters.add("fuelling_azs_id");
        values.add(eventFromDb.get(12));
        parameters.add("fuelling_azs_title");
        values.add(eventFromDb.get(13));
        parameters.add("fuelling_liters_amount");
        values.add(eventFromDb.get(14));
        parameters.add("fuelling_liters_price");
        values.add(eventFromDb.get(15));
        parameters.add("event_type_id");
        values.add(eventFromDb.get(16));
        parameters.add("event_type_title");
        values.add(eventFromDb.get(17));
        parameters.add("event_issuer");
        values.add(eventFromDb.get(18));
        parameters.add("event_price_total");
        values.add(eventFromDb.get(19));
        parameters.add("action_rating");
        values.add(eventFromDb.get(20));
        parameters.add("action_public");
        values.add(eventFromDb.get(21));
        parameters.add("action_note");
        values.add(eventFromDb.get(22));

        // As in createServerEvent, a repair event with both reminder conditions met sends
        // "repair_remind" twice.
        if (eventFromDb.get(1).equals("1")) {//repair
        	if (eventFromDb.get(23).equals("1") && eventFromDb.get(27).length()>0 && (!eventFromDb.get(27).equals("0"))) { //reminder by run
        		parameters.add("repair_remind");
            	values.add("run");
        		parameters.add("repair_remind_run");
        		values.add(eventFromDb.get(24));
        	}
        	if (eventFromDb.get(25).equals("1") && eventFromDb.get(28).length()>0 && (!eventFromDb.get(28).equals("0000-00-00 00:00:00"))) { //reminder by date
        		parameters.add("repair_remind");
            	values.add("date");
        		parameters.add("repair_remind_date");
        		values.add(eventFromDb.get(28));
        	}
        }else if (eventFromDb.get(1).equals("3")) {//other
        	if (eventFromDb.get(23).equals("1") && eventFromDb.get(27).length()>0 && (!eventFromDb.get(27).equals("0"))) { //reminder by run
        		parameters.add("event_remind");
        		values.add("run");
        		parameters.add("event_remind_run");
        		values.add(eventFromDb.get(24));
        	}
        	if (eventFromDb.get(25).equals("1") && eventFromDb.get(28).length()>0 && (!eventFromDb.get(28).equals("0000-00-00 00:00:00"))) { //reminder by date
        		parameters.add("event_remind");
        		values.add("date");
        		parameters.add("event_remind_date");
        		values.add(eventFromDb.get(28));
        	}
        }
        
        // Only a column value of exactly "1" sends a flag. A flag that was set before and is now
        // "0" is simply left out of the request.
        String s=eventFromDb.get(34);
        if ((s!=null) && s.equals("1")){
        	parameters.add("fuelling_is_full_tank");
        	values.add(eventFromDb.get(34));
        }
        s=eventFromDb.get(35);
        if ((s!=null) && s.equals("1")){
        	parameters.add("fuelling_is_forgot_prev");
        	values.add(eventFromDb.get(35));
        }
        s=eventFromDb.get(36);
        if ((s!=null) && s.equals("1")){
        	parameters.add("repair_due_accident");
        	values.add(eventFromDb.get(36));
        }
 
        boolean ret = false;
        error="Unknown error";
        String req = SERVER_URL +"?";
        for(int i = 0; i < parameters.size() ; i++){
        	req= req+"&"+parameters.get(i);
        }
        System.out.print(req);
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		ret = false;
        	}catch (JSONException e) {
        		ret = true;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Deletes an event by its numeric server id, which getServerData sends as its decimal text
     * under "event_id".
     */
    public boolean deleteServerEvent(int id){
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        parameters.add("act");
        values.add("json-del-event");
        parameters.add("user_id");
        values.add(user_id);
        parameters.add("auth_hash");
        values.add(hash_key);
        parameters.add("event_id");
        values.add(id);
        
        boolean ret = false;
        error="Unknown error";
        String req = SERVER_URL +"?";
        for(int i = 0; i < parameters.size() ; i++){
        	req= req+"&"+parameters.get(i);
        }
        System.out.print(req);
        
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        		ret = false;
        	}catch (JSONException e) {
        		// A reply without "error" counts as a completed delete.
        		ret = true;
            } 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

    //load the parts of a node for a car
    public ArrayList<PartEntity> getParts(String car_id, String node_id) { 
    	// Loads the parts for a node of a car. No user_id or auth_hash is sent here, only the two
    	// ids as given.
    	ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add("json-node-details-load");
        parameters.add("node_id");
        values.add(node_id);
        parameters.add("car_id");
        values.add(car_id);
         
        ArrayList<PartEntity> ret = null;
        error="Unknown error";
        ArrayList<PartEntity> parts =  new ArrayList<PartEntity>(); 
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		try{
	        		JSONArray arr = json.getJSONArray("values");
	        		for(int i=0;i<arr.length();i++){
	        			JSONObject ljsonResponse = arr.optJSONObject(i);
	        			// Each part holds its id, its "detail" text and its "coef" value, all read
	        			// as strings. Any missing key drops the whole list.
	        			PartEntity tIdName= new PartEntity(
	        					ljsonResponse.getString("id"),
	        					ljsonResponse.getString("detail"),
	        					ljsonResponse.getString("coef"));
	        			parts.add(tIdName);
	        		}
	        		// An empty "values" array gives an empty list; null means an error reply or a
	        		// malformed payload.
	        		ret=parts;
	            } catch (JSONException e2) {
	        			error="Server return answer without error and values";
	        	}
        	} 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

    
  //load vocabulary from server
    public ArrayList<idName> getVocabulary(String json_query, String[] Tag, String[] Value) {
        // Generic lookup loader: json_query becomes the "act" value, and Tag and Value are matched
        // by index as extra parameters. Value must be at least as long as Tag, or an
        // ArrayIndexOutOfBoundsException is thrown before the try. A null or empty Tag sends "act"
        // alone.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add(json_query);
        if (Tag!=null && Tag.length>0){
	        for(int i=0;i<Tag.length;i++){
	        	parameters.add(Tag[i]);
	        	values.add(Value[i]);
	        }	        
        }
        ArrayList<idName> ret = null;
        error="Unknown error";
        ArrayList<idName> idNames =  new ArrayList<idName>(); 
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		try{
	        		JSONArray arr = json.getJSONArray("values");
	        		for(int i=0;i<arr.length();i++){
	        			JSONObject ljsonResponse = arr.optJSONObject(i);
	        			// Every element must carry "id" and "name"; both are read as strings into
	        			// one idName.
	        			idName tIdName= new idName(
	        					ljsonResponse.getString("id"),
	        					ljsonResponse.getString("name"));
	        			idNames.add(tIdName);
	        		}
	        		ret=idNames;
	            } catch (JSONException e2) {
	        			error="Server return answer without error and values";
	        	}
        	} 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

    //load modifications from server
    public ArrayList<ModificationEntity> getModifications(String json_query, String[] Tag, String[] Value) {
        // Same request building as getVocabulary, including the rule that Value must be at least
        // as long as Tag; only the element parsing differs.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add(json_query);
        if (Tag!=null && Tag.length>0){
	        for(int i=0;i<Tag.length;i++){
	        	parameters.add(Tag[i]);
	        	values.add(Value[i]);
	        }	        
        }
        ArrayList<ModificationEntity> ret = null;
        error="Unknown error";
        ArrayList<ModificationEntity> modificationEntitys =  new ArrayList<ModificationEntity>(); 
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		try{
	        		JSONArray arr = json.getJSONArray("values");
	        		for(int i=0;i<arr.length();i++){
	        			JSONObject ljsonResponse = arr.optJSONObject(i);
	        			// Four string fields per element, read by key and passed by position; a
	        			// missing key in any element drops the whole list.
	        			ModificationEntity modificationEntity= new ModificationEntity(
	        					ljsonResponse.getString("id"),
	        					ljsonResponse.getString("modification"),
	        					ljsonResponse.getString("model_type"), //not id
	        					ljsonResponse.getString("model_type_id")); //id
	        			modificationEntitys.add(modificationEntity);
	        		}
	        		ret=modificationEntitys;
	            } catch (JSONException e2) {
	        			error="Server return answer without error and values";
	        	}
        	} 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

    
    //get modification content
    public idCarMod getModification(String ar_car_id) {
        // Loads one modification by ar_car_id. As with the other lookups, no credentials are sent.
        ArrayList<String> parameters = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
    	parameters.add("act");
        values.add("json-get-modification");
        parameters.add("ar_car_id");
        values.add(ar_car_id);
        
        idCarMod ret = null;
        error="Unknown error";
        try {
        	JSONObject json = this.getServerData(new URI(URL),parameters,values);
        	try{
        		error=json.getString("error");
        	}catch (JSONException e) {
        		try{
	        		// Here "values" must be a single JSON object, not an array. An array or a
	        		// missing key throws, and the inner catch sets the fixed message and leaves
	        		// ret null.
	        		JSONObject arr = json.getJSONObject("values");
	        		// Only "id", "modification" and "model_type_id" are read; unlike
	        		// getModifications, "model_type" is not used here.
	        		ret = new idCarMod(
        					arr.getString("id"),
        					arr.getString("modification"),
        					arr.getString("model_type_id")); //id
	            } catch (JSONException e2) {
	        			error="Server return answer without error and values";
	        	}
        	} 
        } catch (org.apache.http.client.ClientProtocolException e) {
            error=e.getMessage();
            // Detecting ClientProtocolException
            e.printStackTrace();
        } catch (JSONException e) {
            error=e.getMessage();
            // Detecting JSONExceptions
            e.printStackTrace();
        } catch (IOException e) {
            error=e.getMessage();
            // Detecting IOExceptions
            e.printStackTrace();
        } catch (URISyntaxException e) {
            error=e.getMessage();
            // Detecting URISyntaxExceptions
            e.printStackTrace();
        }
        return ret;
    }

   
}
