/*
 * Holds a caption and an event type for a clickable composite item. getHolder wraps a new button
 * in a TYPE_BUTTON holder, and getView inflates the button layout, shows the caption and wires the
 * click through CompositeButtonEventListener.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bd.quantum.quantapedia.R;

public class ObjectButton {

	private String caption;
	private CompositeEventType compositeEventType;
	/**
	 * Each button has one listener, reused by every getView call, so its stored context becomes
	 * that of the most recently built view.
	 */
	private CompositeButtonEventListener compositeButtonEventListener = new CompositeButtonEventListener();

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setEventType ( CompositeEventType compositeEventType)
	{
		this.compositeEventType =compositeEventType;
	}

	public static CompositeObjectHolder getHolder(String caption, CompositeEventType compositeEventType )
	{
		CompositeObjectHolder holder = new CompositeObjectHolder();
		holder.setObjectType(CompositeObjectType.TYPE_BUTTON);
		ObjectButton objectButton = new ObjectButton();
		objectButton.setCaption(caption);
		objectButton.setEventType(compositeEventType);
		holder.setObject(objectButton);
		return holder;
	}
	public View getView(Context context)
	{
		LayoutInflater layoutInflater
				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.comosite_layout_button, null);
		TextView textView = (TextView)view.findViewById(R.id.composite_layout_button_textView);
		textView.setText(getCaption());

		// Only the text view gets the click listener, not the whole inflated view.
		compositeButtonEventListener.setListener(textView, compositeEventType);
		return view;
	}
}
