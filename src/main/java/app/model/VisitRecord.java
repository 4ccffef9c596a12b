/*
 * Wraps one visit record so that a list can hold it as a typed item.
 */
package app.model;

import com.parse.ParseObject;

public class VisitRecord {

    public ParseObject visit;

}
