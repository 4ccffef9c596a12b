// Stand-in for the ParseLiveQuery client's implementation (com.parse.livequery): an OkHttp
// websocket speaking the LiveQuery protocol (connect, subscribe, unsubscribe; create, enter,
// update, leave and delete events) to the Parse server.
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.ParseLiveQueryAccess;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class ParseLiveQueryClientImpl implements ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQuery";

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Subscription<?>> subscriptions = new LinkedHashMap<>();
    private WebSocket webSocket;
    private boolean connected;
    private int nextRequestId = 1;

    /** The websocket URL: Parse's server URL with ws(s) and no trailing slash. */
    private String url() {
        String server = ParseLiveQueryAccess.server();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server.replaceFirst("^http", "ws");
    }

    @Override
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        Subscription<T> subscription = new Subscription<>(nextRequestId++, query);
        subscriptions.put(subscription.requestId, subscription);
        if (connected) {
            sendSubscribe(subscription);
        } else if (webSocket == null) {
            webSocket = httpClient.newWebSocket(new Request.Builder().url(url()).build(), new Listener());
        }
        return subscription;
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        if (query == null) {
            return;
        }
        for (Subscription<?> subscription : new ArrayList<>(subscriptions.values())) {
            if (subscription.query == query) {
                subscriptions.remove(subscription.requestId);
                if (connected) {
                    send(message("unsubscribe", subscription.requestId));
                }
            }
        }
    }

    private JSONObject message(String op, int requestId) {
        try {
            JSONObject json = new JSONObject().put("op", op);
            if (requestId > 0) {
                json.put("requestId", requestId);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(JSONObject json) {
        if (webSocket != null) {
            webSocket.send(json.toString());
        }
    }

    private void sendSubscribe(Subscription<?> subscription) {
        try {
            JSONObject json = message("subscribe", subscription.requestId)
                    .put("query", ParseLiveQueryAccess.queryToJSON(subscription.query));
            putSessionToken(json);
            send(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putSessionToken(JSONObject json) throws JSONException {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            json.put("sessionToken", user.getSessionToken());
        }
    }

    private synchronized void onConnected(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        connected = true;
        for (Subscription<?> subscription : subscriptions.values()) {
            sendSubscribe(subscription);
        }
    }

    private synchronized void onClosed(WebSocket socket) {
        if (socket == webSocket) {
            webSocket = null;
            connected = false;
        }
    }

    private synchronized Subscription<?> subscription(int requestId) {
        return subscriptions.get(requestId);
    }

    private void onEventMessage(Subscription<?> subscription, SubscriptionHandling.Event event, JSONObject objectJson) {
        ParseObject object = ParseLiveQueryAccess.objectFromJSON(objectJson, subscription.query.getClassName());
        mainHandler.post(() -> subscription.didReceive(event, object));
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            try {
                JSONObject json = message("connect", 0)
                        .put("applicationId", ParseLiveQueryAccess.applicationId());
                if (ParseLiveQueryAccess.clientKey() != null) {
                    json.put("clientKey", ParseLiveQueryAccess.clientKey());
                }
                putSessionToken(json);
                socket.send(json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONObject json = new JSONObject(text);
                String op = json.getString("op");
                switch (op) {
                    case "connected":
                        onConnected(socket);
                        break;
                    case "create":
                    case "enter":
                    case "update":
                    case "leave":
                    case "delete":
                        Subscription<?> subscription = subscription(json.getInt("requestId"));
                        if (subscription != null) {
                            onEventMessage(subscription, SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US)),
                                    json.getJSONObject("object"));
                        }
                        break;
                    case "error":
                        // Errors are only logged here; the library passes them to the
                        // subscription's error handlers.
                        Log.w(TAG, "LiveQuery error: " + text);
                        break;
                    default:
                        // subscribed / unsubscribed need nothing
                        break;
                }
            } catch (JSONException e) {
                Log.w(TAG, "Bad LiveQuery message: " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            ParseLiveQueryClientImpl.this.onClosed(socket);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            ParseLiveQueryClientImpl.this.onClosed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.w(TAG, "LiveQuery connection failed", t);
            ParseLiveQueryClientImpl.this.onClosed(socket);
        }
    }

    /** One subscribed query and its handlers (used on the main thread). */
    private static class Subscription<T extends ParseObject> implements SubscriptionHandling<T> {

        final int requestId;
        final ParseQuery<T> query;
        private final Map<Event, List<HandleEventCallback<T>>> handlers = new EnumMap<>(Event.class);

        Subscription(int requestId, ParseQuery<T> query) {
            this.requestId = requestId;
            this.query = query;
        }

        @Override
        public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
            List<HandleEventCallback<T>> list = handlers.get(event);
            if (list == null) {
                list = new ArrayList<>();
                handlers.put(event, list);
            }
            list.add(callback);
            return this;
        }

        @SuppressWarnings("unchecked")
        void didReceive(Event event, ParseObject object) {
            List<HandleEventCallback<T>> list = handlers.get(event);
            if (list != null) {
                for (HandleEventCallback<T> callback : new ArrayList<>(list)) {
                    callback.onEvent(query, (T) object);
                }
            }
        }
    }
}
