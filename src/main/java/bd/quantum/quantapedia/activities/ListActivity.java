/*
 * Fills the shared grid screen with one filtered list of articles. onCreate picks the intent key
 * and sets the title from its value. onResume reads the matching ids from NewsFilter before the
 * base class resumes. Each item getter maps a grid position to an id and then to the cached
 * article.
 */
package bd.quantum.quantapedia.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;

import org.galrerio.gui.AbsGridActivity;

import bd.quantum.quantapedia.core.QuantaPediaCache;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.core.StaticResources;
import bd.quantum.quantapedia.filter.FilterListener;
import bd.quantum.quantapedia.filter.NewsFilter;
import bd.quantum.quantapedia.filter.NewsFilterType;

/**
 * Grid of the articles of one category (KEY_CAT) or one mode (KEY_MODE), as FilterListener sends
 * them. The ids are read again on every resume, so history and favourites stay current.
 */
public class ListActivity extends AbsGridActivity {
	private String key;
	private String value;
	private String[] ids = new String[0];
	private QuantaPediaCache quantaPediaCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		quantaPediaCache = QuantaPediaCache.getInstance(this);
		// An intent that carries both keys is treated as a category.
		key = getIntent().hasExtra(FilterListener.KEY_CAT) ? FilterListener.KEY_CAT : FilterListener.KEY_MODE;
		value = getIntent().getStringExtra(key);
		setTitle(NewsFilterType.getTitle(value));
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so whatever the base class does on resume already sees the
		// new ids. A null list becomes an empty grid.
		String[] list = new NewsFilter(this).getList(key, value);
		ids = list != null ? list : new String[0];
		super.onResume();
	}

	private Quantapedia getArticle(int position) {
		return quantaPediaCache.get(ids[position]);
	}

	@Override
	public int getGridItemCount() {
		return ids.length;
	}

	@Override
	public String getItemTitle(int position) {
		// Titles can hold HTML markup or entities; fromHtml reduces them to plain text for the
		// grid label.
		return Html.fromHtml(getArticle(position).title).toString();
	}

	@Override
	public Typeface getTitleTypeface() {
		return StaticResources.getInstance().getTypeFace(this);
	}

	@Override
	public String getBaseImageUrl(int position) {
		return getArticle(position).getThumbImageURL();
	}

	@Override
	public String getItemDetail(int position) {
		return getArticle(position).getDate(true);
	}

	@Override
	public boolean enableViewCount(int position) {
		return false;
	}

	@Override
	public String getViewCountString(int position) {
		return "";
	}

	@Override
	public int getMaxItemWidth() {
		return 160;
	}

	@Override
	public void onItemClick(int position) {
		Intent intent = new Intent(this, ArticleActivity.class);
		// The same extra key that ArticleActivity reads in onInitData.
		intent.putExtra("SERVER_ID", ids[position]);
		startActivity(intent);
	}

	@Override
	public String constructItemImageUrl(int itemPosition, int width, int height) {
		// The base grid passes width before height, but buildImageUrl takes height first, so the
		// arguments are swapped here.
		return getArticle(itemPosition).buildImageUrl(height, width);
	}
}
