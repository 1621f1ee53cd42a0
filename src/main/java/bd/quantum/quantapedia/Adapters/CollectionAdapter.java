/*
 * Lists the user's collections in a RecyclerView. The ids come from UserData as an array, and each
 * bound row looks its collection up by id in the shared CollectionCache. Only reload replaces that
 * array: the constructor calls it once, and callers call it again when the stored collections
 * change.
 */
package bd.quantum.quantapedia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.core.CollectionCache;
import bd.quantum.quantapedia.core.CollectionViewHolder;
import bd.quantum.quantapedia.core.UserData;

/**
 * One CollectionViewHolder row for each of the user's collections.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionViewHolder> {
    private Context context;
    private String[] uidArray;

    public CollectionAdapter(Context context) {
        this.context = context;
        reload();
    }

    /**
     * Reads the collection ids again, after one is added.
     */
    public void reload() {
        uidArray = new UserData(context).getUidArray();
        // Without this notice the list keeps its old count and rows after a collection is added.
        notifyDataSetChanged();
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_view, parent, false));
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        // The position indexes the same array that getItemCount measured, so both read one
        // snapshot of ids.
        holder.update(CollectionCache.getInstance(context).get(uidArray[position]));
    }

    @Override
    public int getItemCount() {
        return uidArray.length;
    }
}
