/*
 * Holds a recycled list item and rebinds that same itemView to another article through a
 * QuantaPediaView; the one-argument constructor makes its own.
 */
package bd.quantum.quantapedia.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class QuantaPediaViewHolder extends RecyclerView.ViewHolder{
    private QuantaPediaView quantaPediaView;
    public QuantaPediaViewHolder(View item){
        super(item);
        quantaPediaView = new QuantaPediaView();
    }
    public QuantaPediaViewHolder(View item, QuantaPediaView quantaPediaView){
        super(item);
        this.quantaPediaView = quantaPediaView;
    }

    public void updateView(Quantapedia quantapedia){
        quantaPediaView.updateView(quantapedia,itemView);
    }
}
