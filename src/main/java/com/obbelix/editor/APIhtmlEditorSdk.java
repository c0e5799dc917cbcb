/*
 * Script-facing module that opens RichEditorActivity with the caller's token and circle_id, then
 * hands the editor's returned text back to the same script call. Both start methods store their
 * call context in mJsCallback before launching for result. onActivityResult answers that stored
 * context once with {"result": text} and then clears it.
 */
package com.obbelix.editor;

import android.app.Activity;
import android.content.Intent;

import com.obbelix.editor.ui.RichEditorActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class APIhtmlEditorSdk extends UZModule {

    /**
     * Holds only the latest pending call, so starting the editor again before a result arrives
     * replaces the earlier context, which then never receives an answer.
     */
    private UZModuleContext mJsCallback;

    final static int ACTIVITY_REQUEST_CODE_A = 100; // 便于请求识别
    public APIhtmlEditorSdk(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_startHtmlEditorSdk(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        Intent openAActivity = new Intent(context(), RichEditorActivity.class);
        openAActivity.putExtra("token",moduleContext.optString("token"));
        openAActivity.putExtra("circle_id",moduleContext.optString("circle_id"));


        startActivityForResult(openAActivity, ACTIVITY_REQUEST_CODE_A); // 便于请求答案
    }

    public void jsmethod_startHtmlEditor(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        Intent openAActivity = new Intent(context(), RichEditorActivity.class);
        openAActivity.putExtra("token",moduleContext.optString("token"));
        openAActivity.putExtra("circle_id",moduleContext.optString("circle_id"));


        startActivityForResult(openAActivity, ACTIVITY_REQUEST_CODE_A); // 便于请求答案
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A cancelled editor, an unmatched request code or a missing "result" extra sends nothing
        // and leaves the callback stored.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
            String result = data.getStringExtra("result");
            if (result != null && mJsCallback != null) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("result", result);
                    mJsCallback.success(ret, true);
                    mJsCallback = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
