/*
 * Holds a caption for a text heading. getHolder wraps a new label in a TYPE_LABEL holder, whose
 * getView calls this class's getView to inflate the label layout and show the caption.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bd.quantum.quantapedia.R;

public class ObjectLabel {
	private String caption;

	public void setCaption ( String  caption )
	{
		this.caption = caption;
	}

	public String getCaption () {
		return this.caption;
	}

	public static CompositeObjectHolder getHolder(String caption)
	{
		CompositeObjectHolder holder = new CompositeObjectHolder();
		holder.setObjectType(CompositeObjectType.TYPE_LABEL);
		ObjectLabel label = new ObjectLabel ();
		label.setCaption(caption);
		holder.setObject(label);
		return holder;
	}

	public View getView(Context context)
	{
		LayoutInflater layoutInflater
				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated on each call with no parent, so nothing is reused between
		// calls.
		View view = layoutInflater.inflate(R.layout.comosite_layout_label, null);
		TextView textView = (TextView)view.findViewById(R.id.composite_layout_label_textView);
		textView.setText(getCaption());
		return view;
	}
}
