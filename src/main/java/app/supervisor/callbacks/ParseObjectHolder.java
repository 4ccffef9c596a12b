/*
 * A mutable slot for one ParseObject, set and read by its holder.
 */
package app.supervisor.callbacks;

import com.parse.ParseObject;

public class ParseObjectHolder {
    public ParseObject objeto;
}
