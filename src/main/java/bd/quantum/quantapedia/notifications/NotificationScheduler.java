package bd.quantum.quantapedia.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bd.quantum.quantapedia.activities.SettingsActivity;
import bd.quantum.quantapedia.libs.QuantumCommon;
import bd.quantum.quantapedia.libs.QuantumPreference;

import java.util.Calendar;

/**
 * Fires for both the daily alarm and the snooze alarm. It shows the reminder, then sets the next
 * daily alarm.
 */
public class NotificationScheduler extends BroadcastReceiver {

    /**
     * Static, so it starts true in every new process, including the one the alarm starts. While
     * it is false, ScheduleNext schedules nothing.
     */
    public static boolean ENABLED=true;
    public static final String KEY_HOUR="_def_notification_key_hour"; // preference key for notification hour
    public static final String KEY_MINUTE="_def_notification_key_minute"; // preference key for notification minute

    private static final String TAG = "NotificationScheduler";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Notification Scheduler is resumed");
        notify(context);
        ScheduleNext(context);
    }

    /**
     * The reminder shows only while SettingsActivity.ENABLE_NOTIFICATON is unset or empty. Any
     * non-empty value suppresses it.
     */
    public static void notify(Context context) {
        String enable = QuantumPreference.get(context,SettingsActivity.ENABLE_NOTIFICATON);
        if (enable==null || enable.equals("")) {
            NotificationObject.show_default(context);
        }
    }

    public static void ScheduleNext(Context context) {

        if (!ENABLED) {
            return; // If not enabled, nothing will happen.
        }

        Log.d(TAG, "Setting Alarm");
        // Same request code and target as ActionSnooze, so setting either alarm replaces the
        // other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                NotificationObject.NOTIFICATION_ID, new Intent(context,
                        NotificationScheduler.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        //pending intent for alarm

        String hour_str = QuantumPreference.get(context,KEY_HOUR); // Getting saved preferences data
        String minute_str = QuantumPreference.get(context,KEY_MINUTE);
        int hour;
        int minute;

        // numbers are in string format, padded to two digits; defaults are used when not saved.
        if (hour_str==null || hour_str.equals("")) {
            hour_str = "09"; // default hour
        } else {
            hour_str = QuantumCommon.getFullString(hour_str,2,"0");
        }
        if (minute_str==null || minute_str.equals("")) {
            minute_str = "00"; // default minute
        } else {
            minute_str = QuantumCommon.getFullString(minute_str,2,"0");
        }
        // A non-numeric saved value makes parseInt throw NumberFormatException.
        hour = Integer.parseInt(hour_str);
        minute = Integer.parseInt(minute_str);

        Calendar calendar_now=Calendar.getInstance();
        Calendar calendar = Calendar.getInstance(); //Calendar

        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        // Keeps the alarm in the future. At 10:30 with the default 09:00, today's 09:00 has
        // passed, so the alarm is set for 09:00 tomorrow.
        if (calendar.before(calendar_now)) {
            calendar.add(Calendar.DATE,1); // starts next day
        }

        //Register the alarm
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);// Alarm Manager

        // set fires once. onReceive calls ScheduleNext again each time, which is what makes the
        // alarm repeat daily.
        alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
        QuantumPreference.get(context,SettingsActivity.ENABLE_NOTIFICATON);
        // An alarm one hour ahead logs 3600.
        Log.d(TAG,"Seconds left "+((calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis())/1000));
    }
}
