/*
 * Carries one chosen collection in a final field set by the constructor.
 */
package bd.quantum.quantapedia.events;

import bd.quantum.quantapedia.core.XCollection;

public class EventCollectionSelected {
    public final XCollection resultCollection;

    public EventCollectionSelected(XCollection resultCollection){
        this.resultCollection = resultCollection;
    }
}
