/*
 * Pairs one client record with the user it is assigned to, as a list item.
 */
package app.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;

public class ClientAssignment implements Serializable {

    public ParseObject client;

    public ParseUser user;


    public ParseObject getClient(){
        return client;
    }
}
