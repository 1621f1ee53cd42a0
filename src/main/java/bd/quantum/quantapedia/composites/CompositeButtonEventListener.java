/*
 * Turns a click on a view into one of three actions chosen by CompositeEventType: opening the
 * featured or all-articles filter through FilterListener, or starting AboutQuantumActivity.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.quantapedia.filter.FilterListener;
import bd.quantum.quantapedia.filter.NewsFilterType;

public class CompositeButtonEventListener {
	private Context context;

	public void setListener ( View view, final CompositeEventType  compositeEventType)
	{
		// The context is kept in a field for launchEvent to read at click time, so a later
		// setListener call on this instance replaces it for every view it has wired.
		context = view.getContext();

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchEvent(compositeEventType);
			}
		});

	}

	private void  launchEvent(CompositeEventType compositeEventType)
	{
		FilterListener filterListener = new FilterListener(context);
		switch (compositeEventType)
		{
			case SHOW_ALL_FEATURED:
				filterListener.Listen(NewsFilterType.FEATURED);
				break;
			case SHOW_ALL_ARTICLES:
				filterListener.Listen(NewsFilterType.ALL_ARTICLES);
				break;
			case ABOUT_US:
				Intent i = new Intent(context, AboutQuantumActivity.class);
				context.startActivity(i);
				break;
		}


	}

}
