/*
 * Wraps one Quantapedia article and renders it by creating a new QuantaPediaView on each getView
 * call and returning its getViewAndUpdate result.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.view.View;

import bd.quantum.quantapedia.core.QuantaPediaView;
import bd.quantum.quantapedia.core.Quantapedia;

public class ObjectSingleQuantaPedia {
	private Quantapedia quantaPedia;

	public Quantapedia getQuantaPedia(){
		return this.quantaPedia;
	}

	public void setQuantaPedia ( Quantapedia quantaPedia) {
		this.quantaPedia =quantaPedia;
	}

	public View getView(Context context)
	{
		QuantaPediaView quantaPediaView = new QuantaPediaView (quantaPedia );
		return quantaPediaView.getViewAndUpdate(context);
	}
}
