// Stand-in for the ParseLiveQuery client (com.parse.livequery.ParseLiveQueryClient): subscribes
// ParseQueries on the LiveQuery server through a websocket.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Lacks the library's reconnect, disconnect, connection listeners and unsubscribe of a single
 * handling.
 */
public interface ParseLiveQueryClient {

    /** Subscribes the query (connecting first if needed); events reach the returned handling. */
    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    /** Ends every subscription made with this query object; a null query does nothing. */
    <T extends ParseObject> void unsubscribe(ParseQuery<T> query);

    class Factory {

        /** A client for the server Parse was initialized with (http(s)://host/path -> ws(s)://host/path). */
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClientImpl();
        }
    }
}
