/*
 * Feeds a list with article search results. Search replaces the id array with the result of the
 * database query and tells the list to redraw. getView then turns each id into an article through
 * the shared QuantaPediaCache and binds it to a card.
 */
package bd.quantum.quantapedia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.QuantaPediaCache;
import bd.quantum.quantapedia.core.QuantaPediaView;
import bd.quantum.quantapedia.core.QuantaPediaViewHolder;
import bd.quantum.quantapedia.core.Quantapedia;

/**
 * Search results as article cards. Each row keeps its QuantaPediaViewHolder as its tag, so a
 * recycled row is bound again, and a tap on a card opens its article.
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private DataManager dataManager;
    private QuantaPediaCache quantaPediaCache;
    /**
     * Starts empty, so getCount gives zero and the list shows nothing before the first search.
     */
    private String[] ids = new String[0];

    public SearchAdapter(Context context) {
        this.context = context;
        dataManager = new DataManager(context);
        quantaPediaCache = QuantaPediaCache.getInstance(context);
    }

    public void Search(String searchPattern) {
        ids = dataManager.search_from_db(searchPattern);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Quantapedia getItem(int position) {
        return quantaPediaCache.get(ids[position]);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so an id points at a different article after each
        // new search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuantaPediaViewHolder holder;
        if (convertView == null) {
            // A card and its holder are built only when the list offers no recycled row; a reused
            // row keeps its holder in the tag and only gets new data.
            convertView = new QuantaPediaView().createNewView(LayoutInflater.from(context));
            holder = new QuantaPediaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuantaPediaViewHolder) convertView.getTag();
        }
        holder.updateView(getItem(position));
        return convertView;
    }
}
