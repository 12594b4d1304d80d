/*
 * Sends the app's backend calls through one shared asynchronous HTTP client and reports each
 * result to a NetworkHandler. Each public method builds a path from the templates below and, where
 * needed, a JSON body. Most then hand both to sendRequest, which adds the base URL, checks
 * connectivity, picks the HTTP verb and wraps the caller's handler. On success the wrapper records
 * the server clock offset from a "servertime" header, then unwraps the {"status","data","message"}
 * envelope before calling onSuccess or onError. Headers are shared client state: initManager sets
 * anonymous ones, and applyAuthHash replaces them with a set that carries Authorization once a
 * user hash is stored.
 */
package com.RalriNor.AndroidMobileClient.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNPhoto;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.tempory.LoggerShadow;
import com.RalriNor.AndroidMobileClient.utils.LoggingUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс отвечает за перемещение данных в/из сервера
 */
public class NetworkManager extends AsyncHttpClient
{
	/**
	 * Every path is appended to the base URL plus "/api/v2" by getAbsoluteUrl. Paths holding %d or
	 * %s are templates that the calling method fills with String.format before sending.
	 */
	private static final String REQUEST_LOGIN_PATH = "/login";
	/**
	 * One template serves both reading a notification (GET) and marking it read (PUT); only the
	 * verb differs.
	 */
	private static final String REQUEST_NOTIFICATION_PATH = "/notification/%d";
	private static final String REQUEST_GCM_TOKEN_PATH = "/token";
	private static final String REQUEST_REGISTRATION_PATH = "/registration2";
	private static final String REQUEST_CHECK_EMAIL_PATH = "/check/email2";
	private static final String REQUEST_SYNC_PATH = "/sync";
	private static final String REQUEST_STATISTICS_PATH = "/statistics";
	private static final String REQUEST_CAR_STATISTICS_PATH = "/car_statistics";
	private static final String REQUEST_SEND_LOGS = "/test_logging";
	private static final String REQUEST_RECOVERY_PASS_PATH = "/recovery/pass";
	private static final String REQUEST_SYNC_LOCALE_STATIC = "/lang-table";
	/**
	 * The create path carries only the car id. Update and delete use the template below, which
	 * adds the regulation id as its second %d.
	 */
	private static final String REQUEST_CREATE_REGULATION_PATH = "/car/%d/regulation";
	private static final String REQUEST_UPDATE_REGULATION_PATH = "/car/%d/regulation/%d";
	private static final String REQUEST_DELETE_IMAGE_PATH = "/images";
	/**
	 * Filled from a long date with %d, like the sync-table path below; checkSyncTables and
	 * syncStaticTables differ only in this prefix.
	 */
	private static final String REQUEST_CHECK_STATIC_PATH = "/check-sync-table/%d";

	private static final String REQUEST_CREATE_CAR_PATH = "/car";
	/**
	 * Serves both updateCar (PUT with the car's JSON) and deleteCar (DELETE with no body).
	 */
	private static final String REQUEST_UPDATE_CAR_PATH = "/car/%d";
	private static final String REQUEST_CHECK_PROVIDER_PATH = "/checkuser/provider";
	private static final String REQUEST_CREATE_RENINDER_PATH = "/reminder";
	/**
	 * Shared by updateReminder (PUT) and deleteReminder (DELETE), both filled with the reminder's
	 * id.
	 */
	private static final String REQUEST_UPDATE_REMINDER_PATH = "/reminder/%d";
	private static final String REQUEST_UPDATE_USER_PATH = "/user/%d";
	private static final String REQUEST_UPLOAD_PHOTO_PATH = "/upload-photos";
	private static final String REQUEST_DEL_CARPHOTO_PATH = "/delete_car_photo";
	private static final String REQUEST_ADD_CARPHOTO_PATH = "/add_car_photo";
	private static final String REQUEST_SYNC_STATIC_PATH = "/sync-table/%d";
	private static final String REQUEST_DEL_EVENTPHOTO_PATH = "/delete_action_photo";
	private static final String REQUEST_ADD_EVENTPHOTO_PATH = "/add_action_photo";
	private static final String REQUEST_SYNC_LANGTABLE_PATH = "/lang-table/%s";

	/**
	 * Used for POST in createEvent and for PATCH in deleteEvents, where the body rather than the
	 * path names what is affected.
	 */
	private static final String REQUEST_CREATE_EVENT_PATH = "/car/%d/action";
	/**
	 * Filled with the car id, then the action id. For example, car 5 and action 17 give
	 * "/car/5/action/17".
	 */
	private static final String REQUEST_UPDATE_EVENT_PATH = "/car/%d/action/%d";
	private static final String REQUEST_SPONSORS_PATH = "/sponsors";
	private static final String REQUEST_CAR_TECH_PATH = "/get-catalog-car-tech/%d";
	private static final String REQUEST_SAVE_BACKUP_PATH = "/save_backup";
	private static final String REQUEST_UPDATE_FROM_ANONIM = "/update-user-login-info";
	/**
	 * Filled with %s from a long card id, which prints its plain decimal digits. For example, 1234
	 * gives "/fuel_card/1234".
	 */
	private static final String REQUEST_UPDATE_FUEL_CARD_PATH = "/fuel_card/%s";
	private static final String REQUEST_FUEL_CARD_PATH = "/fuel_card";
	private static final String REQUEST_PARTS_ORDER_INIT_PATH = "/repair-parts-order/%d/init";
	/**
	 * The part name is URL-encoded before it fills %s, so spaces and slashes cannot split the
	 * path.
	 */
	private static final String REQUEST_PARTS_ORDER_FIND_PATH = "/repair-parts-order/find-part/%s";
	private static final String REQUEST_PARTS_ORDER_ORDERING_PATH = "/repair-parts-order/%d/ordering";
	private static final String REQUEST_PARTS_ORDER_DETAIL_PATH = "/repair-parts-order/order-details/%d";
	/**
	 * Already carries its own query string; both values are filled as strings by getPromoRegions
	 * and getPromoCities.
	 */
	private static final String REQUEST_GET_PROMO_LOCATION="/promo-location?location_id=%s&location_type_id=%s";
	/**
	 * Filled with a URL-encoded search string by findCity.
	 */
	private static final String REQUEST_FIND_CITY_PATH = "/find-city/%s";

	// 	"Promo" RPC
	private static final String REQUEST_PROMO_INIT_PATH = "/init-promo";
	/**
	 * Same path as REQUEST_GET_PROMO_NEW. promoGet POSTs a JSON body to it, while promoGetNew
	 * sends a GET with a query string built by hand.
	 */
	private static final String REQUEST_PROMO_GET_PATH = "/get-promo";
	private static final String REQUEST_PROMO_DETAIL_PATH = "/promo/%d";
	private static final String REQUEST_PROMO_GEOPOINTS_PATH = "/geo-promo/%d";
	private static final String REQUEST_PROMO_SET_FAV_PATH = "/set-promo-fav";
	private static final String REQUEST_PROMO_GET_CODE_PATH = "/promo-code/%d";
	private static final String REQUEST_PROMO_HAS_PROMO_PATH = "/has-promo";
	private static final String REQUEST_GET_PROMO_NEW = "/get-promo";

	//	"Страховка" RPC:
	private static final String REQUEST_INSURANCE_INIT_PATH = "/init-insurance";
	private static final String REQUEST_INSURANCE_ORDER_PATH = "/order-insurance";
	/**
	 * Private, so instances come only from getInstance, which also runs initManager.
	 */
	private NetworkManager()
	{
	}

	/**
	 * Lazy singleton: the first call creates the instance and configures it. Every later call
	 * returns that same object, so its headers, timeout and proxy are shared by all callers.
	 */
	public static NetworkManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new NetworkManager();
			mInstance.initManager();
		}
		return mInstance;
	}

	private void initManager()
	{
		// Connect and response timeout of 30000 ms per request.
		setTimeout(30000);
		// At most one retry, with a pause of 1 ms before it.
		setMaxRetriesAndTimeout(1, 1);
		// Adds read timeouts to the client's retry whitelist, so such a request is retried once
		// under the setting above.
		allowRetryExceptionClass(SocketTimeoutException.class);

		// Taken from a static application context. It must already be set before the first
		// getInstance call, because the next lines use it at once.
		mContext = Constants.DNApplicationContext;
		mLogging = LoggingUtils.getInstance(mContext);

		consoleloger = new OkhttpLogger("Okhttp");

		// The device's ANDROID_ID, sent as the DeviceID header on every request.
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Headers for anonymous calls such as login and registration. DeviceToken starts as a
		// single space until applyAuthHash replaces it with the stored registration id.
		addHeader("DeviceID", androidId);
		addHeader("DeviceType", "android");
		addHeader("Version", Utils.getAppName(mContext));
		addHeader("locale", Locale.getDefault().toString());
		addHeader("DeviceToken", " ");

	}

	public void checkEmail(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_CHECK_EMAIL_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void dumpLogs(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest("/dump_logs", RequestType.RequestTypePost, object, responseHandler);
	}

	public void registration(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_REGISTRATION_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void login(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_LOGIN_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void checkUserIsExist(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_CHECK_PROVIDER_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	/**
	 * Rebuilds the shared header set for an authenticated user. Authorization comes from the
	 * "user_hash" property, and DeviceToken from the "registration_id" preference. Headers change
	 * only here and in initManager, so requests sent before this call carry no Authorization.
	 */
	public void applyAuthHash()
	{
		// Clears the client's header map first, so afterwards it holds exactly the six headers
		// added below.
		removeAllHeaders();
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		addHeader("Authorization", DatabaseManager.getInstance(mContext).getProperty("user_hash"));
		addHeader("DeviceType", "android");
		addHeader("DeviceID", androidId);
		addHeader("Version", Utils.getAppName(mContext));
		addHeader("locale", Locale.getDefault().toString());
		addHeader("DeviceToken", Preferences.getInstance(mContext).getString("registration_id", ""));
		// The promotion manager is re-initialized only after the new headers are in place.
		DNPromotionManager.getInstance().initManager();
	}

	public void createCar(DNCar car, NetworkHandler responseHandler)
	{
		JSONObject object = car.toJson();
		sendRequest(REQUEST_CREATE_CAR_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void updateCar(DNCar car, NetworkHandler responseHandler)
	{
		// Locale.ENGLISH keeps %d as ASCII digits whatever the device locale is. For example, car
		// id 42 gives "/car/42".
		String path = String.format(Locale.ENGLISH, REQUEST_UPDATE_CAR_PATH, car.getCarId());
		JSONObject object = car.toJson();
		sendRequest(path, RequestType.RequestTypePut, object, responseHandler);
	}

	public void deleteCar(int carId, NetworkHandler responseHandler)
	{
		// Same path as updateCar; a null object means sendRequest attaches no body.
		String path = String.format(Locale.ENGLISH, REQUEST_UPDATE_CAR_PATH, carId);
		sendRequest(path, RequestType.RequestTypeDelete, null, responseHandler);
	}

	public void createEvent(DNEvent event, NetworkHandler responseHandler)
	{
		// Events are nested under their car, so the event's car id picks the collection.
		String path = String.format(Locale.ENGLISH, REQUEST_CREATE_EVENT_PATH, event.getCarId());
		JSONObject object = event.toJson();

		sendRequest(path, RequestType.RequestTypePost, object, responseHandler);
	}

	public void updateEvent(DNEvent event, NetworkHandler responseHandler)
	{
		String path = String.format(Locale.ENGLISH, REQUEST_UPDATE_EVENT_PATH, event.getCarId(), event.getActionId());
		JSONObject object = event.toJson();

		sendRequest(path, RequestType.RequestTypePut, object, responseHandler);
	}

	public void deleteEvent(DNEvent event, NetworkHandler responseHandler)
	{
		// Identifies the event by both ids, as updateEvent does, but sends no body.
		String path = String.format(Locale.ENGLISH, REQUEST_UPDATE_EVENT_PATH, event.getCarId(), event.getActionId());
		sendRequest(path, RequestType.RequestTypeDelete, null, responseHandler);
	}

	/**
	 * A PATCH on the car's action collection. The caller's JSON object decides which events the
	 * request covers.
	 */
	public void deleteEvents(JSONObject object, int carId, NetworkHandler responseHandler)
	{
		String path = String.format(Locale.ENGLISH, REQUEST_CREATE_EVENT_PATH, carId);

		sendRequest(path, RequestType.RequestTypePatch, object, responseHandler);
	}

	/**
	 * Builds the sync body in two shapes. Once a previous sync time and a current profile user
	 * both exist, it holds "user" and "date". Otherwise, as on a first sync, it holds only
	 * "updated_static_date".
	 */
	public void getSyncData(NetworkHandler responseHandler)
	{

		DNProfileUser dnUser = DatabaseManager.getInstance(mContext).getCurrentProfileUser();
		JSONObject syncObject = null;
		// A value of 0 is treated as never synchronized, which leaves out "user" and "date".
		long syncTime = Preferences.getInstance(mContext).lastSynchronizedTime();
		if (syncTime != 0 && dnUser != null)
		{
			syncObject = new JSONObject();
			try
			{
				syncObject.put("user", dnUser.toJsonForSync());
				syncObject.put("date", syncTime);
			}
			catch (JSONException e)
			{
				// A failure while serializing the user is recorded in Crashlytics and reported to
				// the caller with code -1.
				FirebaseCrashlytics.getInstance().recordException(e);
				responseHandler.onError(-1, "Sync DNUser JSON create error!");
			}
		}
		// The object is still null when there was no previous sync time or no profile user.
		if (syncObject == null)
		{
			syncObject = new JSONObject();
		}
		try
		{
			// Seconds since the epoch; the time zone does not change getTimeInMillis. For example,
			// 1234567 ms becomes 1234.
			syncObject.put("updated_static_date", Calendar.getInstance(TimeZone.getTimeZone("gmt")).getTimeInMillis() / 1000);
		}
		catch (Exception e)
		{
		}
		LoggerShadow.getInstance();
		// The body is logged in the background under a fixed tag before it is sent.
		LoggerShadow.sendLogInBackground(syncObject.toString(), "SEARCH_PROBLEM_TAG");
		sendRequest(REQUEST_SYNC_PATH, RequestType.RequestTypePost, syncObject, responseHandler);
	}

	public void getStatistics(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_STATISTICS_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void getCarStatistics(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_CAR_STATISTICS_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void findCity(String searchState, NetworkHandler responseHandler)
	{
		try
		{
			// URLEncoder turns spaces into '+'. For example, "San Jose" gives
			// "/find-city/San+Jose". UTF-8 is always supported, so the catch below is practically
			// unreachable; if it ran, no request would be sent and the handler would not be
			// called.
			String url = String.format(REQUEST_FIND_CITY_PATH, URLEncoder.encode(searchState, "UTF-8"));
			sendRequest(url, RequestType.RequestTypeGet,null, responseHandler);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void sendLogsToServer(JSONObject jsObj, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_SEND_LOGS, RequestType.RequestTypePost, jsObj, responseHandler);
	}

	public void recoveryPassword(String email, NetworkHandler responseHandler)
	{
		// The body is just {"email": email}.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("email", email);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		sendRequest(REQUEST_RECOVERY_PASS_PATH, RequestType.RequestTypePost, jsonObject, responseHandler);
	}

	public void syncLocaleStatic(NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_SYNC_LOCALE_STATIC, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void createReminder(DNReminder reminder, NetworkHandler responseHandler)
	{
		JSONObject jsonObject = reminder.toJson();
		sendRequest(REQUEST_CREATE_RENINDER_PATH, RequestType.RequestTypePost, jsonObject, responseHandler);
	}

	public void updateReminder(DNReminder reminder, NetworkHandler responseHandler)
	{
		JSONObject jsonObject = reminder.toJson();
		String url = String.format(Locale.ENGLISH, REQUEST_UPDATE_REMINDER_PATH, reminder.getReminderId());
		sendRequest(url, RequestType.RequestTypePut, jsonObject, responseHandler);
	}

	public void deleteReminder(DNReminder reminder, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_UPDATE_REMINDER_PATH, reminder.getReminderId());
		sendRequest(url, RequestType.RequestTypeDelete, null, responseHandler);
	}

	public void getNotificationById(int notificationId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_NOTIFICATION_PATH, notificationId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	/**
	 * Same path as getNotificationById, but a PUT with no body.
	 */
	public void sendNotificationStatusReadById(int notificationId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_NOTIFICATION_PATH, notificationId);
		sendRequest(url, RequestType.RequestTypePut, null, responseHandler);
	}

	public void createRegulation(JSONObject object, int carID, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_CREATE_REGULATION_PATH, carID);
		sendRequest(url, RequestType.RequestTypePost, object, responseHandler);
	}

	public void updateRegulation(JSONObject object, int carId, int regulationId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_UPDATE_REGULATION_PATH, carId, regulationId);
		sendRequest(url, RequestType.RequestTypePut, object, responseHandler);
	}

	public void deleteRegulation(int carId, int regulationId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_UPDATE_REGULATION_PATH, carId, regulationId);
		sendRequest(url, RequestType.RequestTypeDelete, null, responseHandler);
	}

	/**
	 * Registers the push token with the backend, sending "token", "device" and "user_id".
	 */
	public void sendRegistrationTokenToBackend()
	{
		JSONObject jsonObject = new JSONObject();
		String token = Preferences.getInstance(mContext).getString("registration_id", "");
		Log.e("GCM_TOKEN", "Sending registration token");
		try
		{
			jsonObject.put("token", token);
			jsonObject.put("device", "android");
			jsonObject.put("user_id", AppCore.getInstance().getUserId());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			try
			{
				jsonObject.put("user_id", DatabaseManager.getInstance(mContext).getProperty("user_id"));
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

		}
		// Sent with a null handler. sendRequest checks for null before each callback, so the
		// result is only logged and nobody is notified.
		sendRequest(REQUEST_GCM_TOKEN_PATH, RequestType.RequestTypePost, jsonObject, null);
	}

	public void syncStaticTables(long staticDate, NetworkHandler responseHandler)
	{
		// The long date is formatted into the path. For example, 1500 gives "/sync-table/1500".
		String url = String.format(Locale.ENGLISH, REQUEST_SYNC_STATIC_PATH, staticDate);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void checkSyncTables(long staticDate, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_CHECK_STATIC_PATH, staticDate);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void syncSponsorsData(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_SPONSORS_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void getCarModification(int carTechId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_CAR_TECH_PATH, carTechId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void updateUserFromAnonim(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_UPDATE_FROM_ANONIM, RequestType.RequestTypePost, object, responseHandler);
	}

	/**
	 * Sends the profile under "user", plus the current time in seconds as "updated_static_date",
	 * via PUT to "/user/{id}".
	 */
	public void updateUserProfile(DNProfileUser dnProfileUser, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_UPDATE_USER_PATH, dnProfileUser.getUserId());
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("user", dnProfileUser.toJsonForSync());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			long timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
			jsonObject.put("updated_static_date", timestamp / 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		sendRequest(url, RequestType.RequestTypePut, jsonObject, responseHandler);
	}

	/**
	 * Uploads one photo as a multipart form instead of going through sendRequest. Its own
	 * callbacks repeat the clock-shift and envelope handling, but hand on only the first element
	 * of data.image. It does not check connectivity or apply the proxy before posting.
	 */
	public void addPhoto(DNImage image, Uri photoUri, NetworkHandler responseHandler)
	{
		JsonHttpResponseHandler responseHandlerlocal = new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				consoleloger.logSuccess(statusCode, "POST", REQUEST_UPLOAD_PHOTO_PATH, response);
				try
				{
					for (Header header : headers)
					{
						// Header names are compared case-insensitively. The server time is parsed
						// as a long in the same units as Utils.getCurrentTimeStamp.
						if (header.getName().equalsIgnoreCase("servertime"))
						{
							long serverTimeStamp = Long.parseLong(header.getValue());
							long currentTimeStamp = Utils.getCurrentTimeStamp();

							if (serverTimeStamp != 0)
							{
								// Offset of the server clock from the local one, narrowed to int.
								// For example, server 1000 and local 990 store "shift" = 10. The
								// same value also moves the synchronized date.
								int shift = (int) (serverTimeStamp - currentTimeStamp);
								DatabaseManager.getInstance(mContext).setProperty("shift", String.valueOf(shift));
								Preferences.getInstance(mContext).setSynchronizedDateUseCurrentTimePlusShift(shift);
							}
							// Only the first "servertime" header is used. A value of 0 is skipped
							// without storing any shift.
							break;
						}
					}
					if (response != null && responseHandler != null)
					{

						// The status is compared case-insensitively. Any other value sends the
						// server's "message" to onError with code -1.
						if (response.getString("status").equalsIgnoreCase("OK"))
						{
							JSONObject jsonObject = response.getJSONObject("data");

							// getJSONArray throws if "image" is missing or not an array. That
							// lands in the catch below and becomes onError(-1, message).
							JSONArray imageArray = jsonObject.getJSONArray("image");
							if (imageArray != null && imageArray.length() > 0)
							{
								// Only the first uploaded image's object reaches the caller.
								jsonObject = imageArray.getJSONObject(0);
								if (jsonObject != null)
								{
									responseHandler.onSuccess(statusCode, jsonObject);
								}
								else
								{
									responseHandler.onError(-1, "Response object is null");
								}
							}
							else
							{
								responseHandler.onError(-1, "Response object is null");
							}
						}
						else
						{
							if (responseHandler != null)
							{
								responseHandler.onError(-1, response.getString("message"));
							}
						}
					}
					else
					{
						if (responseHandler != null)
						{
							responseHandler.onError(-1, "Response object is null");
						}
					}
				}
				catch (JSONException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
					if (responseHandler != null)
					{
						responseHandler.onError(-1, e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
			{
				// A non-JSON failure body. A positive status passes the status and body on; 0 or
				// less means no HTTP answer and gives -1 with an empty message.
				consoleloger.logFail(statusCode, REQUEST_UPLOAD_PHOTO_PATH, "POST", errorResponse);
				if (statusCode > 0)
				{
					responseHandler.onError(statusCode, errorResponse);
				}
				else
				{
					responseHandler.onError(-1,"");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				consoleloger.logFail(statusCode, REQUEST_UPLOAD_PHOTO_PATH, "POST", errorResponse);
				if (statusCode > 0)
				{
					// Connect and read timeouts are reported as 504 with a null message. Other
					// HTTP errors pass the JSON body as text.
					if (ConnectTimeoutException.class.isInstance(throwable) || SocketTimeoutException.class.isInstance(throwable))
						responseHandler.onError(504, null);
					else
						responseHandler.onError(statusCode, errorResponse.toString());
				}
				else
				{
					responseHandler.onError(-1, "");
				}
			}
		};
		RequestParams params = new RequestParams();
		try
		{
			// The file is sent as "file.jpg" with type image/jpeg. The last argument lets the
			// library close the stream after the upload.
			params.put("image[]", new FileInputStream(photoUri.getPath()), "file.jpg", "image/jpeg", true);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// A missing file is reported at once with -1, and nothing is sent.
			responseHandler.onError(-1, e.getMessage());
			return;
		}
		// Array-style field names. The values are decimal strings, such as type 2 becoming "2".
		params.put("type[]", String.format(Locale.ENGLISH, "%d", image.getType()));
		params.put("item_id[]", String.format(Locale.ENGLISH, "%d", image.getItemIdServer()));
		// Uses the same base URL and "/api/v2" prefix as sendRequest.
		String url = getAbsoluteUrl(REQUEST_UPLOAD_PHOTO_PATH);
		post(mContext, url, params, responseHandlerlocal);
	}

	public void addCarPhoto(int carId, Bitmap carPhoto, NetworkHandler responseHandler)
	{
	}

	public void deleteCarPhotos(int carId, ArrayList<DNPhoto> photos, NetworkHandler responseHandler)
	{
	}

	public void deleteImages(JSONObject object, NetworkHandler responseHandler)
	{
		// A PATCH on the images collection; the body names the images.
		sendRequest(REQUEST_DELETE_IMAGE_PATH, RequestType.RequestTypePatch, object, responseHandler);
	}

	public void createFuelCard(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_FUEL_CARD_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void updateFuelCard(JSONObject object, long cardID, NetworkHandler responseHandler)
	{
		// No locale is passed, but only %s is used, which prints the long's plain digits.
		String url = String.format(REQUEST_UPDATE_FUEL_CARD_PATH, cardID);
		sendRequest(url, RequestType.RequestTypePut, object, responseHandler);
	}

	public void deleteFuelCard(long idServer, NetworkHandler responseHandler)
	{
		String url = String.format(REQUEST_UPDATE_FUEL_CARD_PATH, idServer);
		sendRequest(url, RequestType.RequestTypeDelete, null, responseHandler);
	}

	public void partsOrderInit(int carId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_PARTS_ORDER_INIT_PATH, carId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void partsOrderFind(String partName, NetworkHandler responseHandler)
	{
		try
		{
			String url = String.format(REQUEST_PARTS_ORDER_FIND_PATH, URLEncoder.encode(partName, "UTF-8"));
			sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void partsOrderOrdering(int carId, JSONObject object, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_PARTS_ORDER_ORDERING_PATH, carId);
		sendRequest(url, RequestType.RequestTypePost, object, responseHandler);
	}

	public void partsOrderDetails(int orderId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_PARTS_ORDER_DETAIL_PATH, orderId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void hasPromo(NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_PROMO_HAS_PROMO_PATH, RequestType.RequestTypeGet, null, responseHandler);
	}

	/**
	 * A GET that still carries a JSON body, because sendRequest attaches the entity for every verb
	 * when the object is non-null.
	 */
	public void promoInit(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_PROMO_INIT_PATH, RequestType.RequestTypeGet, object, responseHandler);
	}

	public void promoGet(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_PROMO_GET_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	/**
	 * Builds the query by hand. For example, categories [3, 7], from 1 and max 2 give
	 * "/get-promo?category_ids[]=3&category_ids[]=7&location_id=1&location_type_id=2". An empty
	 * list leaves just "/get-promo?location_id=1&location_type_id=2".
	 */
	public void promoGetNew(List<Integer> categories, int from, int max, NetworkHandler responseHandler)
	{
		StringBuilder url=new StringBuilder(REQUEST_GET_PROMO_NEW+"?");
		for (int i=0;i<categories.size();i++){
			StringBuilder temp=new StringBuilder(categories.get(i).toString());
			url.append("category_ids[]=").append(temp).append("&");
		}
		// from fills location_id and max fills location_type_id, exactly as named here.
		url.append("location_id=").append(from);
		url.append("&location_type_id=").append(max);
		sendRequest(url.toString(), RequestType.RequestTypeGet, null, responseHandler);
	}

	public void promoDetail(int promoId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_PROMO_DETAIL_PATH, promoId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void promoGetGeo(int promoId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_PROMO_GEOPOINTS_PATH, promoId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void promoSetFavorites(JSONObject object, NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_PROMO_SET_FAV_PATH, RequestType.RequestTypePost, object, responseHandler);
	}

	public void promoGetCode(int promoId, NetworkHandler responseHandler)
	{
		String url = String.format(Locale.ENGLISH, REQUEST_PROMO_GET_CODE_PATH, promoId);
		sendRequest(url, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void insuranceInit(NetworkHandler responseHandler)
	{
		sendRequest(REQUEST_INSURANCE_INIT_PATH, RequestType.RequestTypeGet, null, responseHandler);
	}

	public void insurancyOrder(JSONObject obj, NetworkHandler networkHandler)
	{
		sendRequest(REQUEST_INSURANCE_ORDER_PATH, RequestType.RequestTypePost, obj, networkHandler);
	}
	public void getPromoRegions(final int id, NetworkHandler networkHandler)
	{
		// Passes 3 as location_type_id. For example, id 15 gives
		// "/promo-location?location_id=15&location_type_id=3".
		String url=String.format(REQUEST_GET_PROMO_LOCATION, String.valueOf(id),String.valueOf(3));
		sendRequest(url, RequestType.RequestTypeGet, null, networkHandler);
	}
	public void getPromoCities(final int id, NetworkHandler networkHandler)
	{
		// Same as getPromoRegions but passes 2 as location_type_id.
		String url=String.format(REQUEST_GET_PROMO_LOCATION, String.valueOf(id),String.valueOf(2));
		sendRequest(url, RequestType.RequestTypeGet, null, networkHandler);
	}
	/**
	 * Sends a GET to the absolute URL given in query. The whole JSON response goes to the handler
	 * as it is: no envelope unwrapping, no servertime handling and no proxy.
	 */
	public void getFoursquarePlaces(String query, final NetworkHandler responseHandler)
	{
		JsonHttpResponseHandler responseHandlerlocal = new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					if (response != null && responseHandler != null)
					{
						responseHandler.onSuccess(statusCode, response);
					}
					else
					{
						if (responseHandler != null)
						{
							responseHandler.onError(-1, "Response object is null");
						}
					}
				}
				catch (Exception e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
					if (responseHandler != null)
					{
						responseHandler.onError(-1, e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
			{
				// A positive status means the server answered, so its body is passed on. Otherwise
				// the throwable's localized message goes with -1.
				if (statusCode > 0)
				{
					responseHandler.onError(statusCode, errorResponse);
				}
				else
				{
					responseHandler.onError(-1, throwable.getLocalizedMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				// Timeouts are checked before the status, so they always surface as 504 with the
				// throwable's message.
				if (ConnectTimeoutException.class.isInstance(throwable) || SocketTimeoutException.class.isInstance(throwable))
					responseHandler.onError(504, throwable.getLocalizedMessage());
				else if (statusCode > 0)
				{
					responseHandler.onError(statusCode, errorResponse.toString());
				}
				else
				{
					responseHandler.onError(-1, throwable.getLocalizedMessage());
				}
			}
		};
		// When offline only a toast is shown; the handler receives no callback, unlike in
		// sendRequest.
		if (Utils.isOnline(mContext))
		{
			get(mContext, query, responseHandlerlocal);
		}
		else
		{
			Toast.makeText(mContext, R.string.offline, Toast.LENGTH_LONG).show();
		}
	}

	public void requestToVKById(String id, NetworkHandler responseHandler)
	{

	}

	public void getGeoPositionByIp(NetworkHandler responseHandler)
	{
		// An IP geolocation service: GET of an absolute URL whose whole answer ({"latitude", "longitude", ...})
		// is handed on, as with the venue search.
		getFoursquarePlaces(System.getProperty("ralrinor.geoip.base", "https://freegeoip.app") + "/json/", responseHandler);
	}

	public void sendDb(File file, String[] pathseg, String md5,NetworkHandler responceHandler)
	{
	}

	/**
	 * The base URL comes from a JVM system property when one is set, otherwise from a built-in
	 * default. For example, "/car/42" becomes base + "/api/v2/car/42".
	 */
	private String getAbsoluteUrl(String path)
	{
		return System.getProperty("ralrinor.api.base", "https://mobile-backend.example") + "/api/v2" + path;
	}

	/**
	 * The common path for JSON calls. It applies any configured proxy and builds the absolute URL.
	 * When online it sends the object as a UTF-8 JSON body with the verb chosen by type; when
	 * offline it shows a toast and reports -1. Results come back later through the callbacks
	 * below, and every one of them skips a null handler.
	 */
	private void sendRequest(final String path, final RequestType type, JSONObject object, final NetworkHandler responseHandler)
	{
		// setProxy changes the shared client, so the proxy also stays in place for every later
		// request.
		if (mLogging.containProxyData())
		{
			setProxy(mLogging.getHost(), mLogging.getPort());
		}
		final String absoluteUrl = getAbsoluteUrl(path);
		JsonHttpResponseHandler responseHandlerlocal = new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				consoleloger.logSuccess(statusCode, path, type.name(), response);
				try
				{
					// The same clock-shift step as in addPhoto: the first "servertime" header sets
					// the stored "shift" property and the synchronized date.
					for (Header header : headers)
					{
						if (header.getName().equalsIgnoreCase("servertime"))
						{
							long serverTimeStamp = Long.parseLong(header.getValue());
							long currentTimeStamp = Utils.getCurrentTimeStamp();

							if (serverTimeStamp != 0)
							{
								int shift = (int) (serverTimeStamp - currentTimeStamp);
								DatabaseManager.getInstance(mContext).setProperty("shift", String.valueOf(shift));
								Preferences.getInstance(mContext).setSynchronizedDateUseCurrentTimePlusShift(shift);
							}
							break;
						}
					}
					if (response != null && responseHandler != null)
					{

						if (response.getString("status").equalsIgnoreCase("OK"))
						{
							// getJSONObject throws if "data" is missing or is not an object, for
							// example an array. That reaches the JSONException catch, so such a
							// reply ends as onError(-1, message) despite status "OK".
							JSONObject jsonObject = response.getJSONObject("data");

							if (jsonObject != null)
							{
								responseHandler.onSuccess(statusCode, jsonObject);
							}
							else
							{
								responseHandler.onError(-1, "Response object is null");
							}
						}
						else
						{
							if (responseHandler != null)
							{
								responseHandler.onError(-1, response.getString("message"));
							}
						}
					}
					else
					{
						if (responseHandler != null)
						{
							responseHandler.onError(-1, "Response object is null");
						}
					}
				}
				catch (JSONException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
					if (responseHandler != null)
					{
						responseHandler.onError(-1, e.getMessage());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
			{
				consoleloger.logFail(statusCode, type.name(), path, errorResponse);
				try
				{
					if (responseHandler != null)
					{
						// A positive status means an HTTP error reply, whose text body is passed
						// on. Zero means no reply, so the throwable's message is sent with -1.
						if (statusCode > 0)
						{
							responseHandler.onError(statusCode, errorResponse);
						}
						else
						{
							responseHandler.onError(-1, throwable.getLocalizedMessage());
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				consoleloger.logFail(statusCode, type.name(), path, errorResponse);
				try
				{
					if (responseHandler != null)
					{
						// Connect and read timeouts map to 504 whatever the status is. Other
						// errors pass the JSON error body as text, or -1 with the throwable's
						// message when there is no status.
						if (ConnectTimeoutException.class.isInstance(throwable) || SocketTimeoutException.class.isInstance(throwable))
							responseHandler.onError(504, throwable.getLocalizedMessage());
						else
						{
							if (statusCode > 0)
							{
								responseHandler.onError(statusCode, errorResponse.toString());
							}
							else
							{
								responseHandler.onError(-1, throwable.getLocalizedMessage());
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		if (Utils.isOnline(mContext))
		{
			try
			{
				consoleloger.logRequest(absoluteUrl, type.name(), object);
				StringEntity entity = null;

				// No body is attached when object is null, as with the plain GET and DELETE calls.
				if (object != null)
				{
					// UTF-8 encoding keeps non-ASCII text in the JSON intact.
					entity = new StringEntity(object.toString(), "UTF-8");
					entity.setContentType("application/json");
				}

				// Every verb passes "application/json" as the content type, even when entity is
				// null.
				switch (type)
				{
					case RequestTypeGet:
						get(mContext, absoluteUrl, entity, "application/json", responseHandlerlocal);
						break;

					case RequestTypeDelete:
						delete(mContext, absoluteUrl, entity, "application/json", responseHandlerlocal);
						break;

					case RequestTypePatch:
						patch(mContext, absoluteUrl, entity, "application/json", responseHandlerlocal);
						break;

					case RequestTypePut:
						put(mContext, absoluteUrl, entity, "application/json", responseHandlerlocal);
						break;

					case RequestTypePost:
						post(mContext, absoluteUrl, entity, "application/json", responseHandlerlocal);
						break;

					// All five RequestType constants have their own case, so this branch is not
					// reached.
					default:
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Offline requests are never queued: the user sees a toast and the handler gets -1
			// with the same offline text.
			Toast.makeText(mContext, R.string.offline, Toast.LENGTH_LONG).show();
			if (responseHandler != null)
			{
				responseHandler.onError(-1, mContext.getString(R.string.offline));
			}
		}
	}

	/**
	 * Set once by the first getInstance call.
	 */
	private static NetworkManager mInstance;
	/**
	 * Application context from Constants, used for headers, storage access, toasts and the
	 * connectivity check.
	 */
	private Context mContext;

	/**
	 * Supplies proxy host and port; sendRequest checks it before every call.
	 */
	private LoggingUtils mLogging;
	/**
	 * Logs each request, success and failure with its path and verb.
	 */
	private OkhttpLogger consoleloger;

	/**
	 * Chooses the HTTP verb in sendRequest. Its name() is also written to the request and response
	 * logs.
	 */
	private enum RequestType
	{
		RequestTypeGet,
		RequestTypePost,
		RequestTypePut,
		RequestTypePatch,
		RequestTypeDelete
	}
}
