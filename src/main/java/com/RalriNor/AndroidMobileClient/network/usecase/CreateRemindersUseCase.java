/*
 * Uploads reminders to the server one at a time through the BaseUseCase queue. Before each upload,
 * a car id below 100 is replaced with the car's server id. On success, the reply's updated_at and
 * reminder_id are written into the reminder, method is set to 0, and the local row is updated. A
 * failure still advances the queue, and only successful reminders reach the final callback.
 */
package com.RalriNor.AndroidMobileClient.network.usecase;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRemindersUseCase extends BaseUseCase<DNReminder> {

    public CreateRemindersUseCase(Context context) {
        super(context);
    }

    @Override
    protected void execute(DNReminder item) {
        invalidateReminders(item);
        NetworkManager.getInstance().createReminder(item, new NetworkHandler() {
            @Override
            public void onSuccess(int requestId, JSONObject response) {
                try {
                    item.setUpdatedAt(response.getLong("updated_at"));
                    item.setReminderId(response.getInt("reminder_id"));
                    item.setMethod(0);
                    // The row is matched by local id, because the reminder only now holds its
                    // server reminder_id.
                    DatabaseManager.getInstance(context).updateReminderByLocalId(item);
                    finishStep(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply missing either field is treated like a network error, so the item is
                    // dropped from the results and the queue keeps going.
                    onError(-1, "error");
                }
            }

            @Override
            public void onError(int requestId, String errors) {
                // The error text is not used; the step is counted as failed.
                finishStep(null);
            }
        });
    }

    /**
     * Replace the local car id of the reminder with the server car id
     * @param reminder reminder to update
     */
    private void invalidateReminders(DNReminder reminder){
        // For example, a reminder with car id 5 takes the car id of the stored car whose local id
        // is 5. Ids of 100 and above are sent unchanged.
        if (reminder.getCarId() < 100){
            int carId = DatabaseManager.getInstance(context).getCarByLocalId(reminder.getCarId()).getCarId();
            reminder.setCarId(carId);
        }
    }

}
