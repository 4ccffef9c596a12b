// Stand-in for the ParseLiveQuery client's SubscriptionHandling (com.parse.livequery): the
// handlers registered on one subscription.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Lacks the library's handlers for all events at once, subscribe and unsubscribe replies, and
 * errors.
 */
public interface SubscriptionHandling<T extends ParseObject> {

    /** The object events the LiveQuery server sends, named after its "op" values. */
    enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    /** Calls callback, on the main thread, with each object the server sends for event. */
    SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback);
}
