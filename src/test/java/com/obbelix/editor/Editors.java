/*
 * Lets tests run the editor view without a real page. A WebView shadow logs every script the
 * editor view evaluates, and the helpers fire the view's own WebViewClient to fake a page load and
 * typing, so tests can assert on the scripts the view sends.
 */
package com.obbelix.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.obbelix.editor.view.RichEditorNew;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: plays the WebView's part for the rich-text editor. */
public final class Editors {

    /** Keeps every script the editor view runs, as a WebView runs them in turn. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * A copy-on-write list lets tests stream over it while scripts are being added, without
         * ConcurrentModificationException; it is static, so it spans every WebView in a test.
         */
        public static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passes the call on to ShadowWebView so its own handling still runs.
            super.evaluateJavascript(script, callback);
        }
    }

    /** The editor page has loaded, so the view runs its scripts. */
    public static RichEditorNew ready(Activity screen) {
        // Clears scripts from earlier screens so assertions see only what follows this page load.
        ScriptLog.scripts.clear();
        RichEditorNew editor = screen.findViewById(R.id.editor);
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        return editor;
    }

    /** The user typed: the page reports its new html. */
    public static void type(RichEditorNew editor, String html) {
        // Uri.encode escapes the html so tags and spaces survive inside the re-callback address
        // the view receives.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    public static String lastScript() {
        // Returns an empty string when nothing ran, so callers can test contains without a null
        // check.
        return ScriptLog.scripts.isEmpty() ? "" : ScriptLog.scripts.get(ScriptLog.scripts.size() - 1);
    }
}
