package com.RalriNor.AndroidMobileClient.utils.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.iq.IQCreateCars;
import com.RalriNor.AndroidMobileClient.network.iq.IqFinishCallback;
import com.RalriNor.AndroidMobileClient.network.usecase.CreateRemindersUseCase;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes the user's cars through IQCreateCars, then queues creation of reminders whose id is 0.
 * The work succeeds only when that use case reports success.
 */
public class CarCreateworker extends ListenableWorker implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {

    private static final String TAG_FOR_WORKER = "update_dn_avatar";
    private static final String EXTRA_PATH_TO_AVATAR = "EXTRA_PATH_TO_AVATAR";

    /**
     * Requires a network. This is a plain enqueue, so each call schedules another run.
     */
    public static void start() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(CarCreateworker.class)
                        .addTag("CarCreateWorker")
                        .setConstraints(constraints)
                        .build()
        );
    }

    public CarCreateworker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }


    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // The future completes only when the completer is set in invalidateReminders. Nothing here
        // sets failure.
        return CallbackToFutureAdapter.getFuture(this);
    }


    @Override
    public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) throws Exception {
        // getUser() must not be null. An exception thrown in attachCompleter fails the returned
        // future.
        int userID = AppCore.getInstance().getUser().getUserId();
        IQCreateCars iqCreateCars = new IQCreateCars(getApplicationContext());
        // The listener is added before invalidate() starts, so the finish callback has somewhere
        // to go.
        iqCreateCars.addListener(new IqFinishCallback() {
            @Override
            public void onFinish(int count) {
                if (count > 0)
                    onCarsCreated();
                invalidateReminders(completer);
            }
        }).invalidate(DatabaseManager.getInstance(getApplicationContext()).getAllCarsByUserId(userID));
        // The return value only labels the future in its toString.
        return null;
    }

    /**
     * IQCreateCars writes the server ids with updateCarByLocalId, which tells no observer, so the
     * user's cars in memory take them here; "car_added" then makes the dashboard read the cars
     * again. Until then a new car is a draft car, which takes no events.
     */
    private void onCarsCreated() {
        DatabaseManager dbManager = DatabaseManager.getInstance(getApplicationContext());
        for (DNCar car : AppCore.getInstance().getUserCars()) {
            DNCar storedCar = dbManager.getCarByLocalId(car.getLocalId());
            if (car.getCarId() == 0 && storedCar != null) {
                car.setCarId(storedCar.getCarId());
                car.setMethod(storedCar.getMethod());
                car.setUpdatedAt(storedCar.getUpdatedAt());
            }
        }
        AppIntentEventsManager.sendIntent("car_added");
    }

    private void invalidateReminders(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {
        List<DNReminder> remindersWithZeroIds = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getInstance(getApplicationContext());
        List<DNReminder> reminders = dbManager.getReminders();
        for (DNReminder reminder : reminders) {
            if (reminder.getReminderId() == 0) {
                remindersWithZeroIds.add(reminder);
            }
        }
        CreateRemindersUseCase createRemindersUseCase = new CreateRemindersUseCase(getApplicationContext());
        createRemindersUseCase.setListener(new OnSuccessListener<List<DNReminder>>() {
            @Override
            public void onSuccess(List<DNReminder> dnReminders) {
                completer.set(Result.success());
            }
        });
        // This is called even when no reminder has id 0, so success depends on the listener firing
        // for an empty list.
        createRemindersUseCase.AddToQueue(remindersWithZeroIds);
    }
}
