package bd.quantum.quantapedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.composites.CompositeObjectHolder;
import bd.quantum.quantapedia.core.CacheOptimizer;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.UserData;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.AnalyticsEvents;
import bd.quantum.quantapedia.libs.Permission;
import bd.quantum.quantapedia.notifications.NewNewsNotification;
import bd.quantum.quantapedia.notifications.NotificationScheduler;
import bd.quantum.quantapedia.scripts.ArticleRetriever;
import bd.quantum.quantapedia.scripts.HomeDev;

/**
 * The start screen. It shows the stored articles at once, downloads the new ones and then shows
 * the home list again. The progress text stays above the list until the download completes.
 */
public class HomepageActivity extends AppCompatActivity {
	private LinearLayout linearLayoutList;
	private TextView textViewProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		linearLayoutList = (LinearLayout) findViewById(R.id.homepage_linearLayout_list);
		textViewProgress = (TextView) findViewById(R.id.homepage_textView_progress);

		Analytics.init(this);
		if (getIntent().hasExtra(NewNewsNotification.NOTIFICATION_KEY))
			Analytics.logEvent(AnalyticsEvents.EVENT_RETURNED_FROM_NOTIFICATION);
		new UserData(this).initialize();
		NotificationScheduler.ScheduleNext(this);
		Permission.check_permission(this);

		if (new DataManager(this).getAllArticles().length > 0)
			showHome();
		// Started after the first read, which creates the database: two first opens at once
		// would both create its tables, and the second fails.
		new CacheOptimizer(this).optimize();

		ArticleRetriever articleRetriever = new ArticleRetriever(this) {
			@Override
			public void onCompleted() {
				textViewProgress.setVisibility(View.GONE);
				showHome();
			}
		};
		articleRetriever.setOutputView(textViewProgress);
		articleRetriever.execute();
	}

	/**
	 * Replaces every entry below the progress text with the home list built from the database.
	 */
	private void showHome() {
		linearLayoutList.removeViews(1, linearLayoutList.getChildCount() - 1);
		for (CompositeObjectHolder holder : new HomeDev(this).getObjects()) {
			linearLayoutList.addView(holder.getView(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_homepage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
