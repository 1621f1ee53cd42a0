/*
 * Backs the shared article detail screen with one cached article. onInitData loads the article by
 * the uid in the intent and records it as read, and the getters feed its title, date, content,
 * image and category to the base class. The favourite action either removes the article from all
 * collections or opens a dialog that lists the collections. A pick in that dialog arrives as an
 * EventCollectionSelected, which maps the article into that collection and marks it favourite.
 * Subscriptions last only from onStart to onStop, so events sent while the screen is stopped are
 * not handled here.
 */
package bd.quantum.quantapedia.activities;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.galrerio.gui.AbsArticleDetailActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import bd.quantum.quantapedia.Adapters.CollectionAdapter;
import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.core.CollectionCache;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.QuantaPediaCache;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.core.StaticResources;
import bd.quantum.quantapedia.core.UserData;
import bd.quantum.quantapedia.core.XCollection;
import bd.quantum.quantapedia.dialogues.DialogueNewCollection;
import bd.quantum.quantapedia.dialogues.DialogueShare;
import bd.quantum.quantapedia.events.EventCollectionCommand;
import bd.quantum.quantapedia.events.EventCollectionSelected;
import bd.quantum.quantapedia.filter.FilterListener;
import bd.quantum.quantapedia.filter.NewsFilterType;

/**
 * Shows the article whose uid comes under "SERVER_ID", and keeps it in the user's collections.
 * Collection rows report picks and edits over EventBus while the screen is started.
 */
public class ArticleActivity extends AbsArticleDetailActivity {
	private Quantapedia quantapedia;
	private UserData userData;
	private DataManager dataManager;
	private Dialog collectionDialog;
	private CollectionAdapter collectionAdapter;

	@Override
	public void onInitData() {
		// The article must be in the cache under this id, because every getter below reads
		// quantapedia without a null check.
		quantapedia = QuantaPediaCache.getInstance(this).get(getIntent().getStringExtra("SERVER_ID"));
		userData = new UserData(this);
		dataManager = new DataManager(this);
		// Opening the article updates its last-seen time, which sets its place in the history
		// list.
		dataManager.update_last_seen(quantapedia);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register in onStart and unregister in onStop stay paired, because EventBus rejects a
		// second register of the same subscriber.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public String getArticleImageUrl(int height, int width) {
		return quantapedia.buildImageUrl(height, width);
	}

	@Override
	public String getArticleSubTitle() {
		return quantapedia.getDate(true);
	}

	@Override
	public String getArticleTitle() {
		return quantapedia.title;
	}

	@Override
	public String getArticleContent() {
		return quantapedia.content;
	}

	/**
	 * The name of the first collection that holds the article, or "" when none does.
	 */
	@Override
	public String getCollectionName() {
		// Either lookup can end in null: no collection maps the article, or the cache has no such
		// id. Both cases give the empty name.
		String collectionId = userData.getCollectionId(quantapedia.uid);
		XCollection collection = collectionId == null ? null : CollectionCache.getInstance(this).get(collectionId);
		return collection == null ? "" : collection.getName();
	}

	@Override
	public String getCategoryTitle() {
		return quantapedia.getCategoryName();
	}

	@Override
	public boolean isArticleCollected() {
		return userData.isExists(quantapedia.uid);
	}

	/**
	 * A category that no filter type has opens nothing.
	 */
	@Override
	public void onActionCategoryClick() {
		NewsFilterType filterType = quantapedia.getFilterType();
		if (filterType != null)
			new FilterListener(this).Listen(filterType);
	}

	/**
	 * A collected article leaves every collection and the favourites; any other article gets the
	 * collection picker.
	 */
	@Override
	public void onActionFavorite() {
		if (isArticleCollected()) {
			// One removal clears the article from every collection it was mapped to, so a later
			// isArticleCollected is false.
			userData.removeFromMap(quantapedia.uid);
			setFavorite(false);
		} else {
			showCollectionDialog();
		}
	}

	@Override
	public void onActionShare() {
		new DialogueShare(this, quantapedia).show();
	}

	@Override
	public Typeface getArticleTypeface() {
		return StaticResources.getInstance().getTypeFace(this);
	}

	/**
	 * Keeps the in-memory flag, the stored FAV column and the screen's favourite display in step.
	 */
	private void setFavorite(boolean fav) {
		quantapedia.fav = fav;
		dataManager.setFav(quantapedia);
		invalidateFavoriteUI();
	}

	private void showCollectionDialog() {
		// A new dialog and adapter are built on each open. The fields keep the latest ones, so the
		// event handlers can dismiss the dialog or refresh its rows.
		collectionDialog = new Dialog(this);
		collectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		collectionDialog.setContentView(R.layout.dialog_collections);
		collectionAdapter = new CollectionAdapter(this);
		RecyclerView recyclerView = (RecyclerView) collectionDialog.findViewById(R.id.recyclerView_collections);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(collectionAdapter);
		collectionDialog.findViewById(R.id.button_new_collection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogueNewCollection(ArticleActivity.this) {
					@Override
					public void onSubmit(XCollection collection) {
						userData.add(collection);
						// Reads the ids again, so the new collection shows up as a row in the
						// dialog that is still open.
						collectionAdapter.reload();
					}
				}.show();
			}
		});
		collectionDialog.show();
	}

	@Subscribe
	public void onCollectionSelected(EventCollectionSelected event) {
		// The map row is written before setFavorite, which then stores FAV and redraws.
		userData.addToMap(event.resultCollection.getUid(), quantapedia.uid);
		// Null when no dialog has been opened on this screen.
		if (collectionDialog != null)
			collectionDialog.dismiss();
		setFavorite(true);
	}

	/**
	 * Edits the collection in place, so the cached copy shows the new name too.
	 */
	@Subscribe
	public void onCollectionCommand(EventCollectionCommand event) {
		// Commands other than edit are ignored on this screen.
		if (!EventCollectionCommand.COMMAND_EDIT.equals(event.command))
			return;
		DialogueNewCollection dialogue = new DialogueNewCollection(this) {
			@Override
			public void onSubmit(XCollection collection) {
				userData.update(collection);
				collectionAdapter.notifyDataSetChanged();
				// Redraws the favourite display, since the collection name it shows may have
				// changed.
				invalidateFavoriteUI();
			}
		};
		dialogue.setCollection(event.collection);
		dialogue.show();
	}
}
