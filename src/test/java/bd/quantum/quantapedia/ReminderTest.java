/*
 * Robolectric tests of the daily reminder. The reminder hour and minute are stored as strings with
 * QuantumPreference, and NotificationScheduler turns them into a single alarm. The tests fire that
 * alarm through the shadow AlarmManager and read the posted notifications from the shadow
 * NotificationManager by id. Snoozing goes through the notification's action or a direct
 * ActionSnooze broadcast, and it must leave exactly one alarm and a toast. A connectivity
 * broadcast starts a new-articles check, which the tests count through the NewNewsCheck log tag.
 */
package bd.quantum.quantapedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.activities.SettingsActivity;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.libs.QuantumPreference;
import bd.quantum.quantapedia.notifications.ActionSnooze;
import bd.quantum.quantapedia.notifications.NotificationScheduler;

/** Settings, the daily reminder and its snooze, and the new-articles notification. */
public class ReminderTest extends AppTestBase {
    /**
     * The id the reminder notification is posted under.
     */
    private static final int REMINDER = 192192;
    /**
     * The id of the new-articles notification.
     */
    private static final int NEW_NEWS = 192168;
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsFromHomeScreenPicksTheReminderTime() {
        HomepageActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView time = settings.findViewById(R.id.settings_notification_time);
        // With nothing stored, the screen shows 09.00 and the reminder is enabled.
        assertEquals("Notification Time : 09.00", time.getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_checkBox_enable_notification)).isChecked());

        time.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker's hour and minute without the picker being shown.
        dialog.updateTime(7, 5);
        // Taken before the confirm click, so the alarm can be checked against either end of the
        // window in which it was set.
        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Notification Time : 07.05", time.getText().toString());
        assertAlarmAtNext(7, 5, before); // read from the stored time
    }

    @Test
    public void reminderAlarmShowsTheReminderAndSetsTomorrowsAlarm() {
        // A time one minute ago, so the next reminder after firing must fall on the next day.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        storeTime(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        startHome();
        fireAlarm();
        Notification reminder = notification(REMINDER);
        assertEquals("An Quantapedia you may like!", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Snooze", reminder.actions[0].title);
        assertEquals(ActionSnooze.class.getName(),
                shadowOf(reminder.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        // Passing past plus 60 s gives roughly the current moment: with now at 10:30:20 and a
        // stored 10:29, today's 10:29:00 is earlier, so next moves to tomorrow's 10:29.
        assertAlarmAtNext(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), past.getTimeInMillis() + 60000);
    }

    @Test
    public void snoozeSetsAnAlarmInFifteenMinutesAndRemovesTheReminder() throws Exception {
        startHome();
        fireAlarm();
        long before = System.currentTimeMillis();
        // Sends the Snooze action's PendingIntent the way a tap on the notification would.
        notification(REMINDER).actions[0].actionIntent.send();
        idle();
        assertSnoozedFor(15, before);
        // Snoozing also cancels the shown reminder.
        assertNull(notification(REMINDER));
    }

    @Test
    public void newArticlesAreCountedAndTheNotificationOpensTheHomeScreen() throws Exception {
        startHome();
        // On fresh data the first check finds nothing new, so no notification is posted.
        checkForNewArticles(1);
        assertNull(notification(NEW_NEWS));

        DataManager data = new DataManager(context);
        String[] newest = data.getAllArticles();
        // Removing the three newest uids from both tables lets the next check find exactly three
        // articles it lacks.
        for (String table : new String[]{DataManager.TABLE_NAME, DataManager.VIRTUAL_TABLE_NAME})
            data.getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE " + DataManager.COL_UID
                    + " IN (?,?,?)", new Object[]{newest[0], newest[1], newest[2]});
        checkForNewArticles(2);
        Notification news = notification(NEW_NEWS);
        // The text carries the count of new articles.
        assertEquals("3 new news published!", news.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent starts HomepageActivity.
        news.contentIntent.send();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), started.getComponent().getClassName());
        // Also starts the home screen from that intent.
        startHome(started);
    }

    @Test
    public void storedTimeIsShownPaddedAndTheAlarmIsTodayWhileItIsAhead() {
        storeTime(7, 5);
        // Hour and minute are padded to two digits and joined by a dot.
        assertEquals("Notification Time : 07.05", settingsTime());
        storeTime(23, 45);
        assertEquals("Notification Time : 23.45", settingsTime());

        Calendar at = Calendar.getInstance();
        // Two minutes ahead with the seconds dropped puts the alarm later today, at most 120000 ms
        // away.
        at.add(Calendar.MINUTE, 2);
        storeTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        long before = System.currentTimeMillis();
        NotificationScheduler.ScheduleNext(context);
        assertTrue(onlyAlarm() - before <= 120000);
        assertAlarmAtNext(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), before);
    }

    @Test
    public void uncheckedReminderIsNotShownButTheAlarmStaysSet() {
        CheckBox box = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.settings_checkBox_enable_notification);
        // An alarm is scheduled first, so fireAlarm has one to fire.
        NotificationScheduler.ScheduleNext(context);
        // The click unchecks the box, which is checked by default.
        box.performClick();
        fireAlarm();
        assertNull(notification(REMINDER));
        // The reminder is suppressed, but onlyAlarm still finds exactly one alarm.
        onlyAlarm();

        // Checking the box again brings the notification back on the next firing.
        box.performClick();
        fireAlarm();
        assertEquals("Snooze", notification(REMINDER).actions[0].title);
    }

    @Test
    public void snoozeUsesTheStoredIntervalAndFallsBackToFifteenWhenEmpty() {
        // 30 is used as given; an empty string makes ActionSnooze fall back to 15 minutes.
        for (String interval : new String[]{"30", ""}) {
            QuantumPreference.update(context, ActionSnooze.KEY_SNOOZE_INTERVAL, interval);
            long before = System.currentTimeMillis();
            // Sends ActionSnooze directly, with no reminder involved.
            context.sendBroadcast(new Intent(context, ActionSnooze.class));
            idle();
            assertSnoozedFor(interval.isEmpty() ? 15 : 30, before);
        }
    }

    private String settingsTime() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return ((TextView) settings.findViewById(R.id.settings_notification_time)).getText().toString();
    }

    private void storeTime(int hour, int minute) {
        // Both values are stored as decimal strings.
        QuantumPreference.update(context, NotificationScheduler.KEY_HOUR, String.valueOf(hour));
        QuantumPreference.update(context, NotificationScheduler.KEY_MINUTE, String.valueOf(minute));
    }

    /** Each finished check logs the count of new articles once. */
    private void checkForNewArticles(int checks) {
        // The connectivity broadcast starts a check in the background.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Log entries add up across the test, so callers pass the running total: 1, then 2.
        waitFor(() -> ShadowLog.getLogsForTag("NewNewsCheck").size() == checks);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    private void fireAlarm() {
        // Fires the first scheduled alarm and then runs the main looper so its work finishes.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
    }

    private long onlyAlarm() {
        // Each caller expects the scheduler to keep exactly one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        return alarms().getScheduledAlarms().get(0).triggerAtTime;
    }

    private Notification notification(int id) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The alarm is at the first hour:minute not before the moment it was set. */
    private void assertAlarmAtNext(int hour, int minute, long before) {
        long at = onlyAlarm();
        // The alarm may be computed at any point between before and now, so either base is
        // accepted; they differ only when the target minute falls inside that window.
        assertTrue(at == next(hour, minute, before) || at == next(hour, minute, System.currentTimeMillis()));
    }

    private static long next(int hour, int minute, long from) {
        Calendar next = Calendar.getInstance();
        // Dropping the milliseconds leaves the MILLISECOND field at 0, since the set below keeps
        // it.
        next.setTimeInMillis(from - from % 1000);
        next.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE), hour, minute, 0);
        // from keeps its milliseconds, so a target of 07:05:00.000 against 07:05:00.500 counts as
        // passed and moves to the next day.
        if (next.getTimeInMillis() < from) next.add(Calendar.DATE, 1);
        return next.getTimeInMillis();
    }

    private void assertSnoozedFor(int minutes, long before) {
        // Takes the snooze length off the alarm time to get the moment the snooze was set, which
        // must lie between before and now.
        long at = onlyAlarm() - minutes * 60000L;
        assertTrue(at >= before && at <= System.currentTimeMillis());
        // The toast shows the same minutes that were used for the alarm.
        assertEquals("Next Remind after " + minutes + " minutes!", ShadowToast.getTextOfLatestToast());
    }
}
