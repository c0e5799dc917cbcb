/*
 * Drives the editor module from a script call to a finished post. The module opens
 * RichEditorActivity with the call's token and circle_id, the test fills in and publishes the post
 * against the local backend, and then hands the editor's result back. A published post must
 * produce exactly one success answer, and a cancelled editor must add none.
 */
package com.obbelix.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obbelix.editor.ui.RichEditorActivity;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.EditorBackendStandIn;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Editors.ScriptLog.class)
public class APIhtmlEditorSdkTest {

    /** A script call that records every answer the module gives, whatever the engine keeps of its callback. */
    private static UZModuleContext call(List<String> answers) throws Exception {
        // delete is ignored, so answers sent with or without deleting the callback are both
        // counted.
        return new UZModuleContext(new JSONObject("{\"token\":\"tok\",\"circle_id\":\"7\"}"), null) {
            @Override
            public void success(JSONObject answer, boolean delete) {
                answers.add(answer.toString());
            }
        };
    }

    @Test
    public void theScriptHearsOfAPublishOnceAndOfACancelNothing() throws Exception {
        // The backend must run while publishing and is stopped only after the editor has finished.
        EditorBackendStandIn backend = EditorBackendStandIn.start();
        EntranceActivity host = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        APIhtmlEditorSdk module = host.loadModule(APIhtmlEditorSdk.class);
        List<String> answers = new ArrayList<>();
        module.jsmethod_startHtmlEditorSdk(call(answers));

        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RichEditorActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("tok", opened.intent.getStringExtra("token"));
        assertEquals("7", opened.intent.getStringExtra("circle_id"));
        RichEditorActivity editor = Robolectric.buildActivity(RichEditorActivity.class, opened.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_title)).setText("Title");
        Editors.type(Editors.ready(editor), "body");
        editor.findViewById(R.id.fb).performClick();
        // Waits until the editor has closed itself, which a successful publish does.
        Idle.until(editor::isFinishing);
        backend.stop();

        // The result is handed to the host and also straight to the module; after both, the
        // answers list must still hold a single entry.
        shadowOf(host).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        module.onActivityResult(opened.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("[{\"result\":\"1\"}]", answers.toString());

        module.jsmethod_startHtmlEditor(call(answers));
        // A cancelled result with no data must not add an answer.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
    }
}
