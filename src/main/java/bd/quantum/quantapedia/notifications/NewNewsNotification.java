package bd.quantum.quantapedia.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.AnalyticsEvents;

/**
 * Notification that reports how many new articles arrived.
 */
public class NewNewsNotification {
    /**
     * Differs from NotificationObject's 192192, so both notifications can be shown at the same
     * time.
     */
    public static final int NOTIFICATION_ID=192168;
    public static final String NOTIFICATION_TITLE= "Quantapedia";
    public static final String NOTIFICATION_TEXT= " new news published!";

    public static void show_notification(Context context, int small_icon_id, String title, String content,int count){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context); // Building notification
        notificationBuilder.setSmallIcon(small_icon_id);
        notificationBuilder.setContentTitle(title);
        // content starts with a space, so a count of 3 gives "3 new news published!".
        notificationBuilder.setContentText( count + content);

        Intent intent = new Intent(context, HomepageActivity.class); // Intent for open app when click on notification
        intent.putExtra(NOTIFICATION_KEY,"CLICKED");
        // PendingIntent matching ignores extras, so a request code of its own keeps these extras
        // apart from NotificationObject's, which uses 0 for the same HomepageActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); // Getting notification manager
        notificationManager.notify(NOTIFICATION_ID, notification); // Notify
        // Logged only after the notification has been posted.
        Analytics.logEvent(AnalyticsEvents.EVENT_NOTIFICATION_SUBMITTED);
    }

    public static void Cancel_Notification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);// Getting notification manager
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static final String NOTIFICATION_KEY="NOT_KEY"; // extra key marking that the notification was clicked
}
