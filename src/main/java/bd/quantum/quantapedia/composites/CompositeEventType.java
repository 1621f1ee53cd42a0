/*
 * Names the actions a composite button can trigger when clicked.
 */
package bd.quantum.quantapedia.composites;

public enum  CompositeEventType {
	SHOW_ALL_FEATURED,
	SHOW_ALL_ARTICLES,
	ABOUT_US
}
