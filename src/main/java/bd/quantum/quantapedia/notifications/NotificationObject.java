/*
 * Builds and posts the daily reminder notification, which opens HomepageActivity when tapped and
 * carries a Snooze action that broadcasts to ActionSnooze. NOTIFICATION_ID is the id this
 * notification is posted and cancelled under. It is also the request code NotificationScheduler
 * and ActionSnooze give the alarm PendingIntent, so those two replace each other's alarm.
 */
package bd.quantum.quantapedia.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.core.DataManager;

public class NotificationObject {
    /**
     * Differs from NewNewsNotification.NOTIFICATION_ID, so the reminder and the new-news
     * notification can be shown side by side and cancelled separately.
     */
    public static final int NOTIFICATION_ID =192192;
    public static final String NOTIFICATION_TITLE= "An Quantapedia you may like!";
    public static final String NOTIFICATION_TEXT= "";

    public static void show_default(Context context){
        show_notification(context,R.drawable.article,NOTIFICATION_TITLE,NOTIFICATION_TEXT);
    }

    public static void show_notification(Context context, int small_icon_id, String title, String content){
        new DataManager(context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context); // Building notification
        notificationBuilder.setSmallIcon(small_icon_id);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        Intent intent = new Intent(context, HomepageActivity.class); // Intent for open app when click on notification
        intent.putExtra("MY_STRING","PLAY");
        // NewNewsNotification uses its own request code, so each tap brings its own extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pIntent);
        // Request code 0 matches the content intent's, but one is an activity PendingIntent and
        // the other a broadcast one, so they stay distinct. ActionSnooze re-arms the alarm and
        // then cancels this notification by NOTIFICATION_ID.
        PendingIntent snoozeIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ActionSnooze.class), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(R.drawable.article, "Snooze", snoozeIntent);
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); // Getting notification manager
        notificationManager.notify(NOTIFICATION_ID, notification); // Notify
    }

    public static void Cancel_Notification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);// Getting notification manager
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
