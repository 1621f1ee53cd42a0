/*
 * Tags the kind of object a CompositeObjectHolder carries, which selects the view builder used for
 * it.
 */
package bd.quantum.quantapedia.composites;

public enum  CompositeObjectType {
	TYPE_ARTICLE_SINGLE,
	TYPE_ARTICLE_DUAL,
	TYPE_BUTTON,
	TYPE_LABEL,
	TYPE_TOP_VIEW
}
