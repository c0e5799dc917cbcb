/*
 * Stand-in for the hybrid-app engine that hosts this project's modules (the engine itself is not
 * rebuilt here). Only the members the modules and the WeChat entry screen use, plus what a host
 * needs to load a module and route its activity results.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.EntranceActivity;

/** The page a script runs in; the host screen makes it, and it gives modules their context. */
public class UZWebView {
    private final EntranceActivity host;

    public UZWebView(EntranceActivity host) {
        this.host = host;
    }

    public Context getContext() {
        return host;
    }

    public EntranceActivity getHost() {
        return host;
    }
}
