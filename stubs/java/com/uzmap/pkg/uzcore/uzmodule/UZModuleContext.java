/*
 * Stand-in for the hybrid-app engine that hosts this project's modules (the engine itself is not
 * rebuilt here). Only the members the modules and the WeChat entry screen use, plus what a host
 * needs to load a module and route its activity results.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/** One script call: its JSON arguments and its callback. */
public class UZModuleContext {

    /** The script's callback, as the host hands it in. */
    public interface Callback {
        void onAnswer(JSONObject answer);
    }

    private final JSONObject arguments;
    private Callback callback;

    public UZModuleContext(JSONObject arguments, Callback callback) {
        this.arguments = arguments;
        this.callback = callback;
    }

    public String optString(String name) {
        return arguments.optString(name);
    }

    /** Answers the script; with delete the callback is dropped and later answers go nowhere. */
    public void success(JSONObject answer, boolean delete) {
        if (callback != null) {
            callback.onAnswer(answer);
        }
        if (delete) {
            callback = null;
        }
    }
}
