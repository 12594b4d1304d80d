/*
 * Runs a two-way sync of cars and then events between the local store Main.dh and the server
 * client Main.sc on a background thread, while a horizontal progress dialog shows how far it has
 * got. doInBackground calls syncronize, which works through fixed phases in order: pull car
 * updates, push local car deletions, reconcile cars missing on the server, create new cars, and
 * then the same for events. When a conflict needs a decision, the worker thread sets message and
 * dialogret, publishes code 1, and polls dialogret every 100 ms until a button on the UI thread
 * changes it or the task is cancelled. onPostExecute dismisses the dialog and then either finishes
 * the activity (exit sync) or shows a success or failure toast.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

class SyncTask extends AsyncTask<Void, Integer, Void>    {
    /**
     * Result of syncronize, reset in onPreExecute and read in onPostExecute to choose the toast.
     */
    boolean ret;
	public ProgressDialog progressDialog;
	Activity activity;
	/**
	 * When true, the progress dialog can be cancelled and onPostExecute finishes the activity
	 * instead of showing a toast.
	 */
	boolean isOnExitSync = false;
	/**
	 * Text for the next alert; the worker writes it just before publishProgress(1) or
	 * publishProgress(2).
	 */
	String message;
	/**
	 * Handshake with the conflict dialog: the worker sets -1 and waits, and the Create, Delete and
	 * Nothing buttons set 1, 2 and 3.
	 */
	int dialogret;
	
	@Override
	protected void onProgressUpdate( Integer... values )	{  
	    if(values[0] == 2) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    // The Ok button changes no state, so an error alert never unblocks the worker; it is
		    // only shown after syncronize has stopped.
		    builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		   
		    AlertDialog alert = builder.create();
		    alert.show();
	    } else {
	    	if(values[0] == 0) {
	    		progressDialog.setProgress(values[1]);
	    	} else {
			        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			        // Not cancelable, so the user must press one of the three buttons, and that is
			        // the only way dialogret leaves -1 besides cancelling the task.
			        builder.setMessage(message)
			               .setCancelable(false)
			               .setPositiveButton(activity.getResources().getText(R.string.txtSyncCreate), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                     // The polling loop in syncronize sees this within about 100 ms
			                     // and resumes.
			                     dialogret = 1;
			                     dialog.cancel();
			                   }
			               })
			               .setNegativeButton(activity.getResources().getText(R.string.txtSyncDel), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
					             dialogret = 2;
			                	 dialog.cancel();
			                   }
			               })
			               .setNeutralButton(activity.getResources().getText(R.string.txtSyncNoth), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	 // No branch in syncronize acts on 3, so the car or event is left
			                	 // unchanged.
			                	 dialogret = 3;             	 
    					         dialog.cancel();
    					       }
    					});
					    AlertDialog alert = builder.create();
					    alert.show();
			        
				}
	    	}
	}
	
	/**
	 * Normal sync: the progress dialog cannot be cancelled and the result is reported with a
	 * toast.
	 */
	public SyncTask(Activity activity)
    {
		this.activity = activity;
		isOnExitSync = false;
    }

    /**
     * Pass true for a sync run while leaving, so the activity is finished when it completes.
     */
    public SyncTask(Activity activity, boolean isSync)
    {
	this.isOnExitSync = isSync;
    	this.activity = activity;
    }

    void createPD() {
	progressDialog = new ProgressDialog(activity);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setMessage(activity.getResources().getText(R.string.txtProgressSyncronize));
	progressDialog.setCancelable(isOnExitSync); //cancelable only when syncing on exit
	// Cancelling finishes the activity and cancels the task; doInBackground keeps running but asks
	// no more questions.
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
		    // cancel(false) does not interrupt the worker; isCancelled() lets the wait loops exit.
		    // Because AsyncTask runs onCancelled instead of onPostExecute after cancel, this
		    // finish is the one that closes the activity.
		    cancel(false);
		    activity.finish();
		}
	    });
	// 200 is split into 25-point bands: car phases use 25 to 100, the fixed step uses 100, and
	// event phases use 125 to 200.
	progressDialog.setMax(200);
	progressDialog.setProgress(0);
	progressDialog.show();
    }

    @Override protected void onPreExecute ()    {		
        ret = false;
	createPD();
    }

    @Override protected Void doInBackground(Void... params)    {	
        ret = syncronize();
        return null;	
    }
    	    
    @Override
    protected void onPostExecute(Void result)    {	
	// Any exception from dismiss is swallowed so the result handling below still runs.
	try {
	    progressDialog.dismiss();
	} catch(Exception e) {}
	// An exit sync finishes the activity whatever ret is and shows no toast.
	if(isOnExitSync) {
	    if(activity != null) {
		try {
		    activity.finish();
		} catch(Exception e) {}
	    }
	} else 
	if(!ret) {
	    Toast.makeText(activity, activity.getResources().getString(R.string.txtSyncError), Toast.LENGTH_SHORT).show();
	    
	} else {
	    Toast.makeText(activity, activity.getResources().getString(R.string.txtSyncSucc), Toast.LENGTH_SHORT).show();
	}
    }

    /**
     * Returns false only when getCarsUpdates or getEventsUpdates returns null; other failed server
     * calls are skipped and the method still returns true.
     */
    public boolean syncronize() {	    
	    long lastSyncTime = 0;
	    try {
		// A missing or non-numeric lastUpdate leaves 0, so the server is asked for every change
		// since time 0.
		lastSyncTime = Long.parseLong(Main.dh.getProperty("lastUpdate"));
	    } catch(java.lang.NumberFormatException e) {}
	    
	    boolean forceEvUpdate;
	    String firstload = Main.dh.getProperty("firstLoad");
	    // forceEvUpdate stays true until a run reaches the end and stores firstLoad "1"; while
	    // true, an event with equal server and local times is refreshed from the server.
	    if(firstload == null || firstload.length() == 0 || firstload.equals("0")) {
		forceEvUpdate = true;
	    } else forceEvUpdate = false;

	    //get updated cars
	    ArrayList<ServerCar> sc = Main.sc.getCarsUpdates(lastSyncTime);
	    
	    if(sc != null) {
		for(int i = 0; i < sc.size(); i++) {
		    // Integer progress inside the 25–50 band: with 4 cars, i = 0..3 gives 25, 31, 37, 43.
		    publishProgress(0, 25*i/sc.size() + 25);

		    ServerCar scar = sc.get(i);
		    //find local car to sync
		    ArrayList<String> locCar = Main.dh.getCarFromDbByServerCarId(scar.car_id);
		    if(locCar == null) {//insert car to device
			    //server returns times in MYSQL format, so convert them
			    Date dcreated;

			    // Server times are parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
			    // zone; on a parse failure the current time is used instead.
			    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    try {
				dcreated = formatter.parse(scar.created);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dcreated);
				// The same one-hour shift is applied to every parsed server time in this method,
				// so stored and compared times stay consistent with each other.
				cal.add(Calendar.HOUR_OF_DAY, -1); //shift back one hour
				dcreated = cal.getTime();
      			    } catch (ParseException e) {
				dcreated = new Date();
			    }

			    Date dupdated;
			    try {
				dupdated = formatter.parse(scar.updated);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dupdated);
				cal.add(Calendar.HOUR_OF_DAY, -1); //shift back one hour
				dupdated = cal.getTime();
      			    } catch (ParseException e) {
				dupdated = new Date();
			    }


			    // A missing modification becomes empty strings, so carCreate always receives
			    // non-null values.
			    idCarMod mod = Main.sc.getModification(scar.ar_car_id);
			    if(mod == null) {
				mod = new idCarMod("","","");
			    }
		    
			    //insert car into db
			    long id = Main.dh.carCreate(scar.car_id,
							scar.user_id,
							scar.model_id,
							scar.car_year, 
							scar.country_id, 
							scar.car_vin_code, 
							scar.body_type_id, 
							scar.transmission_id, 
							scar.fuel_id, 
							scar.car_volume_engine, 
							scar.car_run, 
							scar.car_month_run, 
							scar.car_description, 
							scar.car_fuel_consumption, 
							scar.car_preview_counter, 
							scar.car_buy_date + "000",
							scar.car_buy_run, 
							scar.currency_id, 
							scar.color_id,
							String.valueOf(dcreated.getTime()), 
							String.valueOf(dupdated.getTime()),
							scar.odo,
							scar.mark_txt,
							scar.model_txt,
							scar.mark_id,
							mod.id, //idCarModId
							mod.modification, //idCarModModif
							mod.model_type_id //idCarModModifId
						       );
			    // Parts are linked using the server car id and the new local row id returned by
			    // carCreate.
			    Utils.updateCarParts(activity, scar.car_id, String.valueOf(id));
		    } else {
			    //the car was synced before, check update time (server to phone)
				    Date dupdated;
					    //server returns updated at time in MYSQL format, so convert it

					    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					    try {
						dupdated = formatter.parse(scar.updated);

						Calendar cal = Calendar.getInstance();
						cal.setTime(dupdated);
						cal.add(Calendar.HOUR_OF_DAY, -1); //shift back one hour
						dupdated = cal.getTime();
					    } catch (ParseException e) {
						dupdated = new Date();
					    }

				    // The local row is a list of strings: column 19 holds the update time in
				    // milliseconds, 20 a flag where "0" means the normal compare path, 22 the
				    // local id, and 24, 25 and 2 the label parts.
				    Date locCarUpd = new Date(Long.valueOf(locCar.get(19)));
				    // If both times are equal, neither branch below runs and the car is left as it
				    // is.
				    if(locCar.get(20).equals("0")) {
					    //server copy is newer than local one
					    if(dupdated.after(locCarUpd)) {
						idCarMod mod = Main.sc.getModification(scar.ar_car_id);
						if(mod == null) {
						    mod = new idCarMod("","","");
						}
						// The shifted server time is stored as the local update time, so on the
						// next compare both sides are equal.
						Main.dh.carUpdate(Integer.parseInt(locCar.get(22)),scar.user_id,
							     scar.model_id, 
							     scar.car_year, 
							     scar.country_id, 
							     scar.car_vin_code, 
							     scar.body_type_id, 
							     scar.transmission_id, 
							     scar.fuel_id, 
							     scar.car_volume_engine, 
							     scar.car_run, 
							     scar.car_month_run, 
							     scar.car_description, 
							     scar.car_fuel_consumption, 
							     scar.car_preview_counter, 
							     scar.car_buy_date + "000",
							     scar.car_buy_run, 
							     scar.currency_id, 
							     scar.color_id,
							     String.valueOf(dupdated.getTime()),
							     scar.odo,
							     scar.mark_txt,
							     scar.model_txt,
						 	     scar.mark_id,
							     mod.id, //idCarModId
							     mod.modification, //idCarModModif
						 	     mod.model_type_id //idCarModModifId
						);
						Utils.updateCarParts(activity, scar.car_id, locCar.get(22));
					    } else {
						//local copy is newer
						if(locCarUpd.after(dupdated)) {
						    //update obj on server
						    Main.sc.updateServerCar(locCar);
						}
					    }
				    } else {
					    //car deleted on phone but present on server, ask the user
					    dialogret = -1;
					    // The label is built from columns 24, 25 and 2 and inserted into the
					    // localized prompt with String.format.
					    String mes = locCar.get(24) + " " + locCar.get(25) + " " + locCar.get(2); 
					    message = String.format((String) activity.getResources().getText(R.string.txtSyncDelOnTel), mes);
					    // Code 1 shows the three-button dialog on the UI thread; this thread then
					    // blocks in the loop below.
					    publishProgress(1);
					    
					    //wait for the user's answer
					    while(true) {
						try {
						    Thread.sleep(100);
						} catch(InterruptedException e) {
						    e.printStackTrace();
						}
						// After a cancel, dialogret is still -1, so neither branch below runs and
						// the loop moves on to the next car.
						if(dialogret != -1 || isCancelled()) break;
					    }
					    
					    // Delete (2) removes the local row only if the server delete succeeded;
					    // Create (1) restores the car from the server copy.
					    if(dialogret == 2) {
						    //delete server car
						    if(Main.sc.deleteServerCar(locCar)) {
							Main.dh.deletedCarFromDb(locCar.get(22));
						    } 
					    } else if(dialogret == 1) {
						    idCarMod mod = Main.sc.getModification(scar.ar_car_id);
						    if(mod == null) {
							mod = new idCarMod("","","");
						    }
						    
						    // Reuses dupdated parsed above, so the restored row gets the shifted
						    // server update time.
						    Main.dh.carUpdate(Integer.parseInt(locCar.get(22)),scar.user_id,
													     scar.model_id, 
													     scar.car_year, 
													     scar.country_id, 
													     scar.car_vin_code, 
													     scar.body_type_id, 
													     scar.transmission_id, 
													     scar.fuel_id, 
													     scar.car_volume_engine, 
													     scar.car_run, 
													     scar.car_month_run, 
													     scar.car_description, 
													     scar.car_fuel_consumption, 
													     scar.car_preview_counter, 
													     scar.car_buy_date + "000",
													     scar.car_buy_run, 
													     scar.currency_id, 
													     scar.color_id,
													     String.valueOf(dupdated.getTime()),
													     scar.odo,
														     scar.mark_txt,
														     scar.model_txt,
													scar.mark_id,
													mod.id, //idCarModId
													mod.modification, //idCarModModif
													mod.model_type_id //idCarModModifId
												);
							Utils.updateCarParts(activity, scar.car_id, locCar.get(22));
					    } 
				    }
			   }
		}
	    } else {
		//show error
		message = Main.sc.error;
		// Code 2 shows Main.sc.error; returning here skips every later phase and leaves firstLoad
		// unchanged.
		publishProgress(2);
		return false;
	    }

	    //delete cars marked as deleted, on server and on phone
	    ArrayList<Car> delScars = Main.dh.getCarsFromDbDeleted();
	    if(delScars != null) {
		for(int i = 0; i < delScars.size(); i++) {
		    // Uses the 75–100 band even though it runs before the 50–75 creation phase.
		    publishProgress(0, 25*i/delScars.size() + 75);
		    ArrayList<String> locCar = Main.dh.getCarFromDbById(delScars.get(i).id);
		    // The result of the server delete is ignored; the local row is removed either way.
		    Main.sc.deleteServerCar(locCar); //delete car
		    Main.dh.deletedCarFromDb(String.valueOf(delScars.get(i).id));
		}
	    }

	    //read local cars that have a server car id
	    ArrayList<Car> locCars = Main.dh.getCarsFromDbWithFilledCarId();
	    //get cars from server
	    ArrayList<Car> serverCars = Main.sc.getCars();
	    // If either list is null, the check is skipped and no local car is treated as missing.
	    if(locCars != null && serverCars != null) {
		for(int i = 0; i < locCars.size(); i++) {
		    //find if car exists on server
		    boolean fl = false;
		    for(int j = 0; j < serverCars.size(); j++) {
			// Linear search comparing the local server car id, parsed as an int, with each server
			// car id.
			if(Integer.parseInt(locCars.get(i).car_id) == serverCars.get(j).id) {
			    fl = true;
			    break;
			}
		    }
		    if(fl) {
		    } else {
			//car is gone from server, ask the user
			dialogret = -1;
			// The prompt label comes from the Car fields rather than from row columns.
			String mes = locCars.get(i).mark + " " + locCars.get(i).model + " " + locCars.get(i).year;
			message = String.format((String) activity.getResources().getText(R.string.txtSyncDelOnSite), mes);
			publishProgress(1);

			//wait for the user's answer
			while(true) {
				try {
				    Thread.sleep(100);
				} catch(InterruptedException e) {
				    e.printStackTrace();
				}
				if(dialogret != -1 || isCancelled()) break;
		    	}
						
			// Delete (2) removes only the local row, because the server no longer has the car.
			if(dialogret == 2) {						    
			    //there is no such car on server
			    //so mark this car as deleted
			    Main.dh.deletedCarFromDb(String.valueOf(locCars.get(i).id));
			} else if(dialogret == 1) {
					// Create (1) clears the server ids of the car's events and resets its car id
					// to "0". Because this phase runs before the creation phase below, the car is
					// then sent to the server again in this same run.
					int n = Main.dh.clearCarEventsIds(locCars.get(i).id);
					System.out.print(n);
					//reset server id so the car is created on server again
					Main.dh.carIdUpdate(locCars.get(i).id, "0");
			}
		    }
		}
	    }
	    
	    //read car to create on server (car_id empty)
	    ArrayList<Car> dbCars = Main.dh.getCarsFromDbWithEmptyCarId();
	    if(dbCars != null) {
	    	Log.d("SyncTask", "Cars in DB:" + dbCars.size());
		for(int i = 0; i < dbCars.size(); i++) {
			// Progress band 50–75.
			publishProgress(0, 25*i/dbCars.size() + 50);
		    ArrayList<String> car_db1 = Main.dh.getCarFromDbById(dbCars.get(i).id);

		    if(car_db1 == null) {
		    	Log.e("SyncTask", "Car not found in DB, id:" + dbCars.get(i).id);
		    }
		    //create car on server
		    
		    String car_id = Main.sc.createServerCar(car_db1);
		    // Only a non-empty id returned by the server is stored; otherwise the row is left
		    // unchanged and the failure is logged.
		    if(car_id != null && car_id.length() > 0) {
			Main.dh.carIdUpdate(dbCars.get(i).id, car_id);
		    } else {
		    	Log.e("SyncTask", "Car creation on server failed, id:" + dbCars.get(i).id);
		    }
		}
	    }

	    //get events updates
	    publishProgress(0, 100);
	    // Uses the same lastSyncTime as the car phase.
	    ArrayList<ShortEvent> sev = Main.sc.getEventsUpdates(lastSyncTime);
	    if(sev != null) {
		for(int i = 0; i < sev.size(); i++) {
			// Progress band 125–150.
			publishProgress(0, 25*i/sev.size() + 125);
		    ShortEvent se = sev.get(i);
		    // null means the event has no local copy yet.
		    ArrayList<String> locEv = Main.dh.getEventFromDbByServerId(se.action_id);

		    if(locEv == null) {
		    	
		    	// Fetches the full event, because the ShortEvent list holds only what is needed
		    	// for the comparison.
		    	ServerEvent lse = Main.sc.getEvent(se.action_id);
                    	
		    	// Every exception in this block, including one from a null lse, is swallowed, so
		    	// registering the fuel station cannot stop the event from being inserted.
		    	try {
                    	if (lse.action_type_id.equals("2")) { //fuel event
                	    // An empty or "0" station id records the station by its title with id "0".
                	    if (lse.fuelling_azs_id.length() == 0 || lse.fuelling_azs_id.equals("0")) {
                		// no station id, so use the station title
                		Main.dh.fuelEventCreateIfNotExist(lse.fuelling_azs_title, "0");
                	    } else {
                		// look up the station title in the app resources
                		int index = Utils.getIndex(R.array.FuelStIds, lse.fuelling_azs_id);
                		// FuelStIds and FuelStVals are parallel resource arrays, so the index of
                		// the id selects its title.
                		String title = activity.getResources().getStringArray(R.array.FuelStVals)[index];
                
                		Main.dh.fuelEventCreateIfNotExist(title, lse.fuelling_azs_id);
                	    }
                	}
                } catch (Exception e) {
                }
			    
						//insert event
						if(lse != null && lse.server_id.equals(se.action_id)) {
							// The event's car_id is rewritten from the server car id to the local
							// row id (column 22); events whose car has no local copy are skipped.
							ArrayList<String> car1 = Main.dh.getCarFromDbByServerCarId(lse.car_id);
							if(car1 != null) {
								lse.car_id = car1.get(22);
								Main.dh.eventCreate(activity, car1.get(24) + " " + car1.get(25) + " " + car1.get(2), lse);
							}
						}
		    } else {//update local with server
			    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    Date dupda;
			    try {
				dupda = formatter.parse(se.updated_at);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dupda);
				cal.add(Calendar.HOUR_OF_DAY, -1); //shift back one hour
				dupda = cal.getTime();
			    } catch (ParseException e) {
				dupda = new Date();
			    }

			    
			    // Event row columns: 30 is the update time in milliseconds, 31 a flag where "0"
			    // means the normal compare path, 32 the local id, and 33 is passed unchanged to
			    // eventUpdate.
			    Date dupdated = new Date(Long.valueOf(locEv.get(30))); //get update time from local event

			    //compare
			    if(locEv.get(31).equals("0")) {
				// Example: equal times refresh the local copy from the server only while
				// forceEvUpdate is true.
				if(dupda.after(dupdated) || (dupda.compareTo(dupdated) == 0 && forceEvUpdate)) {
				    //server copy is newer: update local event
				    ServerEvent lse = Main.sc.getEvent(se.action_id);
				    if(lse != null && lse.server_id.equals(se.action_id)) {
					ArrayList<String> car = Main.dh.getCarFromDbByServerCarId(lse.car_id);
					String t = "";
					if(car != null) {
						t = car.get(24) + " " + car.get(25) + " " + car.get(2);
					}
					Main.dh.eventUpdate(activity, locEv.get(32), t, locEv.get(33), lse);
				    }
				} else
				    if(dupdated.after(dupda)) {
					//local copy is newer: send it to server with its repair parts
					Stack<RepairEntity> res2 = Main.dh.getRepairPartsById(locEv.get(32));
					// Sends the local event together with its repair parts; only on success is the
					// sync flag reset to "0".
					if(Main.sc.updateServerEvent(locEv, res2)) {
					    Main.dh.eventSyncUpdate(se.action_id, "0");
					}
				}
			    } else {
			    // If the server copy is not newer, the local deletion wins without asking: the
			    // event is deleted on the server first and removed locally only if that succeeds.
			    if(!dupda.after(dupdated)) {
				if(Main.sc.deleteServerEvent(Integer.valueOf(se.action_id))) {
				    Main.dh.deleteEventFromDb(activity, locEv.get(32));
				}
			    } else {
				//event deleted on phone but changed on server, ask the user
				dialogret = -1;
				// Uses the event title from the update list in the prompt.
				message = String.format((String) activity.getResources().getText(R.string.txtSyncDelOnTelEvent), se.action_title);
				publishProgress(1);
				
				//wait for the user's answer
				while(true) {
				    try {
					Thread.sleep(100);
				    } catch(InterruptedException e) {
					e.printStackTrace();
				    }
				    if(dialogret != -1 || isCancelled()) break;
				}
				
				// Same choices as for cars: 2 deletes on both sides, 1 restores the event from the
				// server, and 3 or a cancel leaves it alone.
				if(dialogret == 2) {
				    if(Main.sc.deleteServerEvent(Integer.valueOf(se.action_id))) {
					Main.dh.deleteEventFromDb(activity, locEv.get(32));
				    }
				} else
				    if(dialogret == 1) {
					ServerEvent lse = Main.sc.getEvent(se.action_id);
					if(lse != null) {
					ArrayList<String> car1 = Main.dh.getCarFromDbByServerCarId(lse.car_id);
					String t = "";
					if(car1 != null) {
						t = car1.get(24) + " " + car1.get(25) + " " + car1.get(2); 
					}
					Main.dh.eventUpdate(activity, locEv.get(32), t, locEv.get(33), lse);
					}
				    }
			    }
			    }
		    }
		}

	    } else {
		//show error
		message = Main.sc.error;
		// Same early stop as the car phase: the later event phases are skipped and false is
		// returned.
		publishProgress(2);
		return false;
	    }
	    
	    //delete events marked as deleted, on server and on phone
	    ArrayList<Event> delEvents = Main.dh.getEventsFromDbDeleted();
	    if(delEvents != null) {
		for(int i = 0; i < delEvents.size(); i++) {
		    // Progress band 175–200. The server delete result is ignored, and the local row is
		    // removed either way.
		    publishProgress(0, 25*i/delEvents.size() + 175);
		    Main.sc.deleteServerEvent(Integer.valueOf(delEvents.get(i).server_id));
		    Main.dh.deleteEventFromDb(activity, delEvents.get(i).id);
		}
	    }
	    
	    //local events that have a server id
	    ArrayList<Event> locEvents = Main.dh.getEventsFromDbWithFilledServerId();
	    //events known from server
	    ArrayList<ShortEvent> serverEvents = sev;
	    // Any local event with a server id that does not appear in sev is deleted locally without
	    // asking the user.
	    if(locEvents != null && serverEvents != null) {
		for(int i = 0; i < locEvents.size(); i++) {
		    //find if event exists on server
		    boolean fl = false;
		    for(int j = 0; j < serverEvents.size(); j++) {
			if(Integer.parseInt(locEvents.get(i).server_id) == Integer.parseInt(serverEvents.get(j).action_id)) {
			    fl = true;
			    break;
			}
		    }
		    if(fl) {
		    } else {
			//there is no such event on server, so delete it locally
			Main.dh.deleteEventFromDb(activity, String.valueOf(locEvents.get(i).id));
		    }
		}
	    }
	    
	    //now create events
	    ArrayList<Event> locEvents2 = Main.dh.getEventsFromDbWithEmptyServerId();
	    if(locEvents2 != null) {
		for(int i = 0; i < locEvents2.size(); i++) {
		    // Progress band 150–175.
		    publishProgress(0, 25*i/locEvents2.size() + 150);
		    ArrayList<String> locEv = Main.dh.getEventFromDbById(Integer.valueOf(locEvents2.get(i).id));
		// A row that cannot be read back is deleted instead of being sent.
		if(locEv == null || locEv.size() == 0) {
		    //error, delete this event
		    Main.dh.deleteEventFromDb(activity, locEvents2.get(i).id);
		} else {
		//create this event on server with its repair parts
		Stack<RepairEntity> res2 = Main.dh.getRepairPartsById(locEv.get(32));
		// Only a non-empty returned id is written to the event; on failure the event keeps its
		// empty server id.
		String event_id = Main.sc.createServerEvent(locEv, res2);
		if(event_id != null && event_id.length() > 0) {
		    //store server id in local event
		    Main.dh.eventIdUpdate(Integer.valueOf(locEvents2.get(i).id), event_id);
		}
		}
	    }
		    
		}
	    
	    // Reached only when both update fetches succeeded, which ends the forced refresh of events
	    // with equal timestamps.
	    if(forceEvUpdate) {
		Main.dh.setProperty("firstLoad", "1");
	    }
	return true;

    }

}
