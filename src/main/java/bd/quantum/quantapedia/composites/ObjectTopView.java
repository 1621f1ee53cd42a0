/*
 * Inflates the top view layout and passes it to FilterListener.setListener on a new FilterListener
 * built from the same context, then returns it.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.filter.FilterListener;

public class ObjectTopView {

	public View getView(Context context) {
		LayoutInflater layoutInflater
				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.composite_layout_topview, null);

		FilterListener filterListener = new FilterListener( context );
		filterListener.setListener(view );

		return view;
	}
}
