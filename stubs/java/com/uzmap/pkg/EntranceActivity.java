/*
 * Stand-in for the hybrid-app engine that hosts this project's modules (the engine itself is not
 * rebuilt here). Only the members the modules and the WeChat entry screen use, plus what a host
 * needs to load a module and route its activity results.
 */
package com.uzmap.pkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

/** The engine's host screen: it loads modules and routes activity results back to the module that asked. */
public class EntranceActivity extends Activity {

    private UZWebView webView;
    private final SparseArray<UZModule> waiting = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new UZWebView(this);
    }

    /** Makes a module as the engine does when a script first names it. */
    public <T extends UZModule> T loadModule(Class<T> type) throws ReflectiveOperationException {
        return type.getConstructor(UZWebView.class).newInstance(webView);
    }

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        waiting.put(requestCode, module);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UZModule module = waiting.get(requestCode);
        if (module != null) {
            waiting.remove(requestCode);
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
