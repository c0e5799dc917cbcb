/*
 * Stand-in for the hybrid-app engine that hosts this project's modules (the engine itself is not
 * rebuilt here). Only the members the modules and the WeChat entry screen use, plus what a host
 * needs to load a module and route its activity results.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

/** Base of a native module; scripts call its jsmethod_ methods. */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    public void startActivity(Intent intent) {
        context().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        webView.getHost().startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
