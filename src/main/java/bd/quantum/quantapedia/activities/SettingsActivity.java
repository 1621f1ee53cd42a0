/*
 * Shows notification settings: a checkbox that turns notifications on or off, and a line showing
 * the notification time that opens a 24-hour time picker when tapped. Both controls read and write
 * QuantumPreference keys, and the time keys are shared with NotificationScheduler. A newly picked
 * time is saved, logged to Analytics, and followed by a call to
 * NotificationScheduler.ScheduleNext.
 */
package bd.quantum.quantapedia.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.AnalyticsEvents;
import bd.quantum.quantapedia.libs.QuantumCommon;
import bd.quantum.quantapedia.libs.QuantumPreference;
import bd.quantum.quantapedia.notifications.NotificationScheduler;

public class SettingsActivity extends AppCompatActivity {
	/**
	 * Preference key for the on/off flag; the stored value is "" when on and this key string
	 * itself when off, so any other non-empty value also reads as off.
	 */
	public static final String ENABLE_NOTIFICATON = "_settings_notification_enable";
	/**
	 * Holds this activity for the anonymous listeners, where "this" refers to the listener
	 * instead.
	 */
	Activity this_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// window features must be requested before any content is set
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_settings);
		this_activity = this;
		// getSupportActionBar can return null; the catch just skips the up arrow.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException npe) {
		}
		setUp_checkBox_enable_notification();
		setUp_notification_time();
	}

	private void setUp_checkBox_enable_notification() {
		final CheckBox checkBox = (CheckBox) findViewById(R.id.settings_checkBox_enable_notification);
		String SavedValue = QuantumPreference.get(this, ENABLE_NOTIFICATON);
		// an empty value means notifications are enabled
		if (SavedValue == null || SavedValue.equals(""))
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);


		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isChecked already holds the new state when the click listener runs, so checking
				// the box stores "" (on) and unchecking stores the key as its value (off).
				if (checkBox.isChecked()) {
					QuantumPreference.update(this_activity, ENABLE_NOTIFICATON, "");
				} else
					QuantumPreference.update(this_activity, ENABLE_NOTIFICATON, ENABLE_NOTIFICATON);
			}
		});

	}

	private void setUp_notification_time() {
		String SavedHour = QuantumPreference.get(this, NotificationScheduler.KEY_HOUR);
		String SavedMinute = QuantumPreference.get(this, NotificationScheduler.KEY_MINUTE);
		String Hour, Minute;
		// With nothing saved the time shows as 09.00; saved values are stored unpadded
		// (String.valueOf(7) is "7"), so they go through getFullString with width 2 and "0".
		if (SavedHour == null || SavedHour.equals(""))
			Hour = "09";
		else
			Hour = QuantumCommon.getFullString(SavedHour, 2, "0");
		if (SavedMinute == null || SavedMinute.equals(""))
			Minute = "00";
		else
			Minute = QuantumCommon.getFullString(SavedMinute, 2, "0");
		String TimeString = "Notification Time : " + Hour + "." + Minute;
		// parseInt reads these strings, for example "09" gives 9, and the resulting ints set the
		// picker's starting time.
		final int final_hour = Integer.parseInt(Hour);
		final int final_minute = Integer.parseInt(Minute);

		final TextView textView = (TextView) findViewById(R.id.settings_notification_time);
		textView.setText(TimeString);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final argument true puts the picker in 24-hour mode, so hourOfDay ranges
				// from 0 to 23.
				TimePickerDialog timePickerDialog = new TimePickerDialog(this_activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String Hour = QuantumCommon.getFullString(String.valueOf(hourOfDay), 2, "0");
						String Minute = QuantumCommon.getFullString(String.valueOf(minute), 2, "0");
						// The analytics value joins hour and minute with ':' while the on-screen
						// label uses '.'.
						Analytics.logEvent ( AnalyticsEvents.NOTIFICATION_TIME_UPDATED, Hour + ":" + Minute);
						String TimeString = "Notification Time : " + Hour + "." + Minute;
						textView.setText(Html.fromHtml(TimeString));
						// The raw ints are stored rather than the padded strings, and ScheduleNext
						// runs only after both keys hold the new time.
						QuantumPreference.update(this_activity, NotificationScheduler.KEY_HOUR, String.valueOf(hourOfDay));
						QuantumPreference.update(this_activity, NotificationScheduler.KEY_MINUTE, String.valueOf(minute));
						NotificationScheduler.ScheduleNext(this_activity);
						// Read again, so the next tap opens the picker at the time just saved.
						setUp_notification_time();
					}
				}, final_hour, final_minute, true);
				timePickerDialog.setTitle("Select Time");
				timePickerDialog.show();

			}
		});
	}
}
