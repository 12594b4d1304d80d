/*
 * Brings locally stored reference tables up to date with the server. startSyncStatic runs on a new
 * thread, reads the stored last-update timestamp and asks the server how many tables changed. If
 * any changed, it shows a wait dialog and requests the changed data. The response is wrapped in
 * StaticUpdateTables and applied on an AsyncTask, which saves a new timestamp and then notifies
 * the callback. checkIsExistUpdates does the same count check but only reports whether updates
 * exist. One shared instance holds the callback and the parsed tables between these asynchronous
 * steps, so each call replaces the callback of any earlier one.
 */
package com.RalriNor.AndroidMobileClient.extra;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.db.SyncStaticUpdateManager;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticSyncManager
{
	private static final String LOG_TAG = "StaticSyncManager";
	
	/**
	 * Created on the first getInstance call; the Context passed then is the one kept, and later
	 * contexts are ignored.
	 */
	private static StaticSyncManager staticManager = null;

	private Context context;
	private SyncStaticUpdateManager syncStaticUpdateManager;
	/**
	 * Latest parsed server payload, set by syncStaticTablesRequestToServer or
	 * updateStatic(JSONObject) and read by updateStatic().
	 */
	private StaticUpdateTables  staticUpdateTables;
	/**
	 * Replaced on every startSyncStatic or checkIsExistUpdates call; endUpdate reports to
	 * whichever was set last.
	 */
	private StaticUpdateCallback staticUpdateCallback;

	public static StaticSyncManager getInstance(Context context)
	{
		if(staticManager == null)
		{
			StaticSyncManager clientApp = new StaticSyncManager(context);
			staticManager = clientApp;
		}
		return staticManager;
	}

	private StaticSyncManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Does nothing when no callback was ever registered.
	 */
	private void endUpdate()
	{
		if(staticUpdateCallback != null)
		{
			staticUpdateCallback.endUpdate();
		}
	}

	/**
	 * The context is cast to DashboardActivity when updates exist, so callers must pass that
	 * activity.
	 */
	public static void startSyncStatic(final Context context, final StaticUpdateCallback staticUpdateCallback)
	{
		Log.e(LOG_TAG, "startSyncStatic() --- START");
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// Set before any network call so that every later endUpdate, from any path,
				// reaches this caller.
				StaticSyncManager.getInstance(context).staticUpdateCallback = staticUpdateCallback;

				// Fallback when no last update time is stored
				long lastTimestamp = 1416430801L;

				try
				{
					// A missing property or non-numeric text keeps the fallback value.
					lastTimestamp = Long.parseLong(DatabaseManager.getInstance(context).getProperty("static_update_last_time"));
				}
				catch(Exception e)
				{
				}

				// A final copy is needed because lastTimestamp is reassigned, so the anonymous
				// handler cannot capture it.
				final long finalTimestamp = lastTimestamp;

				NetworkManager.getInstance().checkSyncTables(lastTimestamp, new NetworkHandler()
				{
					@Override
					public void onSuccess(int statusCode, JSONObject response)
					{
						try
						{
							// A missing "count" key throws JSONException, which is routed to
							// onError below.
							int count = response.getInt("count");
							if(count > 0)
							{
								Log.e(LOG_TAG, "count = " + count);
								((DashboardActivity)context).startWaitDialogWithMessage(context.getString(R.string.alert_update_static_in_database));
								// Passes the timestamp just used; a nonzero value makes the
								// request method skip re-reading the database.
								StaticSyncManager.getInstance(context).syncStaticTablesRequestToServer(context, finalTimestamp);
							}
							else
							{
								Log.e(LOG_TAG, "count = 0");
								StaticSyncManager.getInstance(context).endUpdate();
							}
						}
						catch (JSONException e)
						{
							Log.e(LOG_TAG, "Error 1");
							e.printStackTrace();
							// A malformed response ends the update the same way a network failure
							// does.
							onError(-1, "");
						}
					}

					@Override
					public void onError(int statusCode, String message)
					{
						Log.e(LOG_TAG, "startSyncStatic() --- onError " + message);
						StaticSyncManager.getInstance(context).endUpdate();
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Downloads nothing; the answer comes only through checkIsExistUpdate.
	 */
	public static void checkIsExistUpdates(final Context context, final StaticUpdateCallback staticUpdateCallback)
	{
		Log.e(LOG_TAG, "startSyncStatic() --- START");
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				StaticSyncManager.getInstance(context).staticUpdateCallback = staticUpdateCallback;

				long lastTimestamp = 1416430801L;

				try
				{
					lastTimestamp = Long.parseLong(DatabaseManager.getInstance(context).getProperty("static_update_last_time"));
				}
				catch(Exception e)
				{
				}

				NetworkManager.getInstance().checkSyncTables(lastTimestamp, new NetworkHandler()
				{
					@Override
					public void onSuccess(int statusCode, JSONObject response)
					{
						try
						{
							int count = response.getInt("count");
							if(count > 0)
							{
								staticUpdateCallback.checkIsExistUpdate(true);
							}
							else
							{
								staticUpdateCallback.checkIsExistUpdate(false);
							}
						}
						catch (JSONException e)
						{
							Log.e(LOG_TAG, "Error 1");
							e.printStackTrace();
							onError(-1, "");
						}
					}

					@Override
					public void onError(int statusCode, String message)
					{
						Log.e(LOG_TAG, "startSyncStatic() --- onError " + message);
						// On error the callback gets both checkIsExistUpdate(false) and endUpdate,
						// while the success path calls only checkIsExistUpdate.
						staticUpdateCallback.checkIsExistUpdate(false);
						StaticSyncManager.getInstance(context).endUpdate();
					}
				});
			}
		});
		thread.start();
	}

	private void syncStaticTablesRequestToServer(final Context context, long timestamp)
	{
		// Zero means no timestamp was supplied, so the stored one is read with the same fallback.
		if(timestamp == 0L)
		{
			timestamp = 1416430801L;
			try
			{
				timestamp = Long.parseLong(DatabaseManager.getInstance(context).getProperty("static_update_last_time"));
			}
			catch(Exception e)
			{
			}
		}

		NetworkManager.getInstance().syncStaticTables(timestamp, new NetworkHandler()
		{
			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				// Replaces any earlier payload before it is applied.
				staticUpdateTables = new StaticUpdateTables(response);
				updateTablesInDatabases();
			}

			@Override
			public void onError(int statusCode, String message)
			{
				StaticSyncManager.getInstance(context).endUpdate();
			}
		});
	}
	
	/**
	 * Applies a payload synchronously on the calling thread, without notifying the callback; an
	 * empty payload changes nothing, including the saved timestamp.
	 */
	public void updateStatic(JSONObject statics)
	{
		staticUpdateTables = new StaticUpdateTables(statics);
		if(!staticUpdateTables.isEmpty())
		{
			updateStatic();
		}
	}

	private void updateTablesInDatabases()
	{
		Log.e(LOG_TAG, "updateTablesInDatabases()");
		// With nothing to apply, the update ends at once so the callback still fires.
		if((staticUpdateTables != null) && !(staticUpdateTables.isEmpty()))
		{
			Updater updater = new Updater();
			updater.execute();
		}
		else
		{
			endUpdate();
		}
	}

	private void updateStatic()
	{
		DatabaseManager daManager = DatabaseManager.getInstance(context);

		syncStaticUpdateManager = SyncStaticUpdateManager.getInstance(daManager);
		// Table ids 1–6, 8–10, 13 and 18–23 each go to their own update method; no other ids are
		// applied here.
		syncStaticUpdateManager.updateBodyTypesRef(staticUpdateTables.getUpdateDataByTableId(1));
		syncStaticUpdateManager.updateColorsRef(staticUpdateTables.getUpdateDataByTableId(2));
		syncStaticUpdateManager.updateEventTypesRef(staticUpdateTables.getUpdateDataByTableId(3));
		syncStaticUpdateManager.updateCarFuelsRef(staticUpdateTables.getUpdateDataByTableId(4));
		syncStaticUpdateManager.updateAZSRef(staticUpdateTables.getUpdateDataByTableId(5));
		syncStaticUpdateManager.updateCarFuellingTypesRef(staticUpdateTables.getUpdateDataByTableId(6));
		syncStaticUpdateManager.updateRepairNodesRef(staticUpdateTables.getUpdateDataByTableId(8));
		syncStaticUpdateManager.updateRepairOptionsRef(staticUpdateTables.getUpdateDataByTableId(9));
		syncStaticUpdateManager.updateCatalogTransmissionsRef(staticUpdateTables.getUpdateDataByTableId(10));

		syncStaticUpdateManager.updateCurrenciesRef(staticUpdateTables.getUpdateDataByTableId(13));

		syncStaticUpdateManager.updateCatalogMarksRef(staticUpdateTables.getUpdateDataByTableId(18));
		syncStaticUpdateManager.updateCatalogModelRef(staticUpdateTables.getUpdateDataByTableId(19));
		syncStaticUpdateManager.updateCatalogBodyTypesRef(staticUpdateTables.getUpdateDataByTableId(20));
		syncStaticUpdateManager.updateCatalogGenerationsRef(staticUpdateTables.getUpdateDataByTableId(21));
		syncStaticUpdateManager.updateCatalogModificationsRef(staticUpdateTables.getUpdateDataByTableId(22));
		syncStaticUpdateManager.updateCatalogCarsRef(staticUpdateTables.getUpdateDataByTableId(23));

		// The timestamp advances only when the update manager allows it. Otherwise the next sync
		// sends the old timestamp and asks for the same changes again.
		if(syncStaticUpdateManager.isCanSaveLastUpdateStaticTime())
		{
			long currentTimestamp = Utils.getCurrentTimeStamp();
			long shift = 0;
			try
			{
				// An absent or non-numeric "shift" leaves it at 0. Example: a current timestamp of
				// 1000 with shift 60 stores "1060".
				shift = Integer.parseInt(DatabaseManager.getInstance(Constants.DNApplicationContext).getProperty("shift"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			String lastDateText = Long.toString(currentTimestamp + shift);

			DatabaseManager.getInstance(context).setProperty("static_update_last_time", lastDateText);
		}
		else
		{
			try
			{
				// Thrown and caught at once only so Crashlytics records an exception with a stack
				// trace; the sync still finishes and the callback still fires.
				throw new RuntimeException("Error in STATIC UPDATES!!!!!");
			}
			catch(Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	/**
	 * Runs the database writes off the main thread; onPostExecute runs on the main thread and
	 * reports completion only after the writes are done.
	 */
	private class Updater extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.e(" === ||| === UPDATER", "START UPDATE STATIC IN BACKGROUND");
			updateStatic();
			Log.e(" === ||| === UPDATER", "END UPDATE STATIC IN BACKGROUND");
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result)
	    {
	        super.onPostExecute(result);
			endUpdate();
	    }
	}
}
