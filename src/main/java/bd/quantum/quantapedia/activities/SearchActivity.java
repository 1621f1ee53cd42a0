/*
 * Shows a search screen with a toolbar search field and a list backed by SearchAdapter. onCreate
 * attaches the adapter, and onCreateOptionsMenu finds the search field in the menu and hooks
 * queryTextListener to it. Every non-empty query, whether typed or submitted, goes to
 * adapter.Search, while an empty submit opens a dialog instead. The close button clears the field
 * and, if the field was already empty, also ends the activity.
 */
package bd.quantum.quantapedia.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import bd.quantum.quantapedia.Adapters.SearchAdapter;
import bd.quantum.quantapedia.R;

public class SearchActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and read by queryTextListener; the menu that attaches that listener is built
	 * after onCreate runs.
	 */
	SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar can return null; the catch leaves the screen without an up arrow
		// rather than crashing.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException npe) {}

		setTitle("");

		ListView lView = (ListView) findViewById(R.id.listView_search);
		adapter = new SearchAdapter(this);
		lView.setAdapter(adapter);
	}

	void focus_search_view()
	{
		ActionBar actionBar = getActionBar();
		SearchView searchView = new SearchView(this);

		actionBar.setCustomView(searchView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		searchView.setQuery("test", true);
		searchView.setFocusable(true);
		searchView.setIconified(false);
		searchView.requestFocusFromTouch();
	}
	SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			// Clearing the field sends "" here, and it is not passed on, so the list keeps the
			// results of the last non-empty query.
			if (!newText.equals(""))
				adapter.Search(newText);

			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// An empty submit, such as pressing search on a blank field, shows the empty_criteria
			// dialog instead of searching.
			if (!query.equals("")) {
				adapter.Search(query);
			}
			else empty_criteria();
			return true;
		}
	};


	void empty_criteria()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please, type anything in the Search box to search");
		builder.setTitle("Nothing for search!");
		// The button has no action of its own, so pressing it just closes the dialog; cancelling
		// also closes it because setCancelable is true.
		builder.setPositiveButton("Lets Search Something!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Filled from the menu item's action view in onCreateOptionsMenu and read again by the close
	 * button's listener.
	 */
	SearchView searchView = null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search_main);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		if (searchItem != null) {
			searchView = (SearchView) searchItem.getActionView();
		}

		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setGravity(Gravity.START);
			searchView.setQueryHint("Enter Text...");
			searchView.setOnQueryTextListener(queryTextListener);
			// Starts with an empty query, and setIconified(false) shows the expanded text field
			// instead of only the search icon.
			searchView.setQuery("", true);
			searchView.setFocusable(true);
			searchView.setIconified(false);
			searchView.requestFocusFromTouch();

			// search_close_btn and search_src_text are the ids AppCompat's SearchView uses for its
			// close icon and text box, and setting this listener replaces the close icon's normal
			// clearing behaviour.
			ImageView mCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
			mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText mSearchText = (EditText) findViewById(R.id.search_src_text);
					// closing an already empty search box leaves the screen
					if (mSearchText.getText().toString().equals("")) {
						finish();
					}
					// These lines run even after finish(), which only schedules the end of the
					// activity; the field is emptied and the query is reset without being
					// submitted (false).
					mSearchText.setText("");
					searchView.setQuery("",false);
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case has no break and falls into default, so every item, the up arrow included,
		// is reported as handled by returning true.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			default:
				return true;
		}
	}

	void setUpOnCollapseListener(MenuItem searchItem) {
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				Log.d("*******", "onMenuItemActionExpand");
				finish();
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				Log.d("*******", "onMenuItemActionCollapse");
				finish();
				return true;
			}
		});
	}
}
