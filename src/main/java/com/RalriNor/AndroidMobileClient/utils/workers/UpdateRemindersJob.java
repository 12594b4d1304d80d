package com.RalriNor.AndroidMobileClient.utils.workers;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.iq.IQManager;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;

public class UpdateRemindersJob extends Worker {
	public UpdateRemindersJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		Data data = getInputData();
		// A missing extra gives -1, and any negative id skips all work.
		int reminderId = data.getInt("EXTRA_REMINDER_ID", -1);
		if (reminderId >= 0) {
			DatabaseManager dbManager = DatabaseManager.getInstance(getApplicationContext());
			DNReminder reminder = dbManager.getReminderByLocalId(reminderId);
			if (reminder != null) {
				IQManager iqManager = ((RalriNorApp) getApplicationContext()).getIQManager();
				// Worker threads are reused, so a looper may already exist
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				// A positive server id means update, otherwise create. Both requests carry the
				// local id.
				if (reminder.getReminderId() > 0) {
					iqManager.addRequest(IQRequest.getReminderUpdateRequest(reminder.getLocalId()));
				} else {
					iqManager.addRequest(IQRequest.getReminderCreateRequest(reminder.getLocalId()));
				}
			}
			// Success is reported even when no reminder has this local id.
			return Result.success();
		}
		// Without a usable id, the input data is returned as the output.
		return Result.success(data);
	}
}
