package com.obbelix.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obbelix.editor.Editors;
import com.obbelix.editor.R;
import com.obbelix.editor.view.RichEditorNew;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.EditorBackendStandIn;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Editors.ScriptLog.class)
public class RichEditorActivityTest {

    private EditorBackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = EditorBackendStandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static Intent open(String token, String circleId) {
        return new Intent(RuntimeEnvironment.getApplication(), RichEditorActivity.class)
                .putExtra("token", token).putExtra("circle_id", circleId);
    }

    @Test
    public void publishSendsThePostAndReturnsOk() throws Exception {
        RichEditorActivity screen = Robolectric.buildActivity(RichEditorActivity.class, open("tok", "7")).setup().get();
        RichEditorNew editor = Editors.ready(screen);
        ((EditText) screen.findViewById(R.id.et_title)).setText("Title");
        Editors.type(editor, "<blockquote>quote</blockquote>body");
        screen.findViewById(R.id.fb).performClick();

        Idle.until(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RichEditorActivity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("result"));
        JSONObject post = backend.posts.get(0);
        assertEquals("Title", post.getString("title"));
        assertTrue(post.getString("content").startsWith("<blockquote style=\"padding:5px;"));
        assertEquals("2", post.getString("type"));
        assertEquals("7", post.getString("circle_id"));
        assertEquals("tok", post.getString("token"));
        assertEquals(0, post.getJSONArray("icons").length());
    }
}
