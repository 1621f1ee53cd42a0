/*
 * Pairs a command string with the collection it targets; both fields are final and set once in the
 * constructor.
 */
package bd.quantum.quantapedia.events;

import bd.quantum.quantapedia.core.XCollection;

public class EventCollectionCommand {
    public static final String COMMAND_EDIT="_command_edit";

    public final String command;
    public final XCollection collection;

    public EventCollectionCommand(String command, XCollection collection){
        this.command=command;
        this.collection = collection;
    }
}
