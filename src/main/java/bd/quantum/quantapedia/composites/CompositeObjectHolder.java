/*
 * Pairs a CompositeObjectType tag with an untyped object so that mixed items can be kept together.
 * getView builds each item's view by casting the object to the class that the tag names.
 */
package bd.quantum.quantapedia.composites;

import android.content.Context;
import android.view.View;

public class CompositeObjectHolder {
	private CompositeObjectType compositeObjectType;
	private Object object;

	/*
	************************************************************************
	* ****************** Getters & Setters  ******************************
	************************************************************************
	 */
	public void setObjectType ( CompositeObjectType  objectType )
	{
		this.compositeObjectType = objectType;
	}

	public CompositeObjectType getObjectType () { return compositeObjectType; }

	public void setObject ( Object object )
	{
		this.object = object;
	}

	public Object getObject () { return object; }

	public View getView ( Context context )
	{
		View view=null;

		// The tag must match the object's class, or the cast throws ClassCastException; an unset
		// tag makes this switch throw NullPointerException. Every enum value has a case.
		switch (compositeObjectType)
		{
			case TYPE_TOP_VIEW:
				view = ((ObjectTopView) getObject()).getView( context);
				break;
			case TYPE_LABEL:
				view = ((ObjectLabel)getObject()).getView(context );
				break;
			case TYPE_ARTICLE_SINGLE:

				view = ((ObjectSingleQuantaPedia)getObject()).getView( context);
				break;
			case TYPE_ARTICLE_DUAL:
				view = ((ObjectDualArticle)getObject()).getView(context );
				break;
			case TYPE_BUTTON:
				view = ((ObjectButton)getObject()).getView( context );
				break;
		}

		return view;
	}
}
