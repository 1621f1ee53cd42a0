package bd.quantum.quantapedia.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import bd.quantum.quantapedia.libs.QuantumPreference;

import java.util.Calendar;

public class ActionSnooze extends BroadcastReceiver{
    private static final String TAG = "ActionSnooze";

    public static final String KEY_SNOOZE_INTERVAL="_key_snooze_interval"; // preference key for snooze interval in minutes
    public static final int SNOOZE_INTERVAL_MINUTE=15;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "ActionSnooze");
        Snooze(context);
    }

    /**
     * Reads the snooze length in minutes from preferences and falls back to 15 when it is unset or
     * empty. A non-numeric saved value makes parseInt throw NumberFormatException.
     */
    public void Snooze(Context context) {
        String interval_string = QuantumPreference.get(context,KEY_SNOOZE_INTERVAL);
        int interval_minute;
        if (interval_string == null || interval_string.equals("")) {
            interval_string = String.valueOf(SNOOZE_INTERVAL_MINUTE);
        }
        interval_minute = Integer.parseInt(interval_string);

        // The request code and the NotificationScheduler target match the PendingIntent in
        // NotificationScheduler.ScheduleNext, so this alarm replaces the pending daily one instead
        // of adding a second.
        Intent alarmIntent = new Intent(context, NotificationScheduler.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,NotificationObject.NOTIFICATION_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);//pending intent for alarm
        Calendar calendar = Calendar.getInstance(); //Calendar
        // At 10:50 with the default of 15, the alarm fires at 11:05.
        calendar.add(Calendar.MINUTE,interval_minute);
        //Register the alarm
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);// Alarm Manager
        alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
        Toast.makeText(context,"Next Remind after "+interval_minute+" minutes!", Toast.LENGTH_SHORT).show();
        // The reminder is dismissed only after the new alarm is set.
        NotificationObject.Cancel_Notification(context);
    }
}
