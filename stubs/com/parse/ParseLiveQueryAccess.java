// Part of the stand-in for the ParseLiveQuery client (com.parse.livequery): the few Parse SDK
// internals the client needs (app keys, server, query constraints, object decoding), which
// parse-android 1.17.3 keeps package-private, reached from inside package com.parse.
package com.parse;

import org.json.JSONObject;

public final class ParseLiveQueryAccess {

    private ParseLiveQueryAccess() {
    }

    private static Parse.Configuration configuration() {
        ParsePlugins plugins = ParsePlugins.get();
        if (plugins == null) {
            throw new IllegalStateException("Parse is not initialized");
        }
        return plugins.configuration();
    }

    public static String applicationId() {
        return configuration().applicationId;
    }

    public static String clientKey() {
        return configuration().clientKey;
    }

    /** The REST server URL given to Parse.initialize, e.g. http://127.0.0.1:1337/parse/. */
    public static String server() {
        return configuration().server;
    }

    /** {className, where} of the query, with objects encoded as pointers. */
    public static JSONObject queryToJSON(ParseQuery<?> query) {
        JSONObject state = query.getBuilder().build().toJSON(PointerEncoder.get());
        JSONObject json = new JSONObject();
        try {
            json.put("className", state.getString("className"));
            json.put("where", state.optJSONObject("where") != null ? state.optJSONObject("where") : new JSONObject());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The object a LiveQuery event carries, as a complete ParseObject. */
    public static <T extends ParseObject> T objectFromJSON(JSONObject json, String defaultClassName) {
        return ParseObject.fromJSON(json, defaultClassName, ParseDecoder.get());
    }
}
