// Stand-in for Capacitor's PluginCall (not served by any registry here): the call's data, and the way its answer goes back.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

public class PluginCall {
    private final JSObject data;
    private final Consumer<JSObject> caller;

    public PluginCall(JSObject data, Consumer<JSObject> caller) {
        this.data = data;
        this.caller = caller;
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Long getLong(String key, Long defaultValue) {
        Object value = data.opt(key);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : defaultValue;
    }

    public JSObject getObject(String key) {
        JSONObject value = data.optJSONObject(key);
        try {
            return value == null ? null : new JSObject(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Hands the result to the constructor's consumer, where Capacitor's resolve sends it to web
     * code.
     */
    public void resolve(JSObject result) {
        caller.accept(result);
    }
}
