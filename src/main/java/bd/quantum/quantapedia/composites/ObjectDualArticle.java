/*
 * Shows two Quantapedia articles in one inflated layout. Each article is rendered by its own
 * QuantaPediaView and added to its own LinearLayout container.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.core.QuantaPediaView;
import bd.quantum.quantapedia.core.Quantapedia;

public class ObjectDualArticle {
	private Quantapedia quantapedia_one;
	private Quantapedia quantapedia_two;

	/**
	 * Both articles should be set before getView, which builds a QuantaPediaView from each field
	 * as it stands at that moment.
	 */
	public void setArticles ( Quantapedia one, Quantapedia two)
	{
		quantapedia_one = one;
		quantapedia_two = two;
	}

	public View getView(Context context)
	{
		LayoutInflater layoutInflater
				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's XML layout parameters are not applied until a
		// caller attaches the view.
		View view = layoutInflater.inflate(R.layout.composite_layout_dual, null);

		QuantaPediaView quantaPediaView_one = new QuantaPediaView(quantapedia_one);
		QuantaPediaView quantaPediaView_two = new QuantaPediaView(quantapedia_two);

		LinearLayout linearLayout_one = (LinearLayout)view.findViewById(R.id.composite_layout_dual_linearLayout_one);
		LinearLayout linearLayout_two = (LinearLayout)view.findViewById(R.id.composite_layout_dual_linearLayout_two);

		linearLayout_one.addView(quantaPediaView_one.getViewAndUpdate(context));
		linearLayout_two.addView(quantaPediaView_two.getViewAndUpdate(context));

		return view;
	}
}
