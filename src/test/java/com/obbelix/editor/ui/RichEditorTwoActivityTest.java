/*
 * Checks the second editor screen in two flows. The fb button returns the typed HTML unchanged
 * under the result extra with result code 100. Leaving through back and the dialog's positive
 * button keeps the draft, so a newly built screen shows it in its editor.
 */
package com.obbelix.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.obbelix.editor.Editors;
import com.obbelix.editor.R;
import com.obbelix.editor.view.RichEditorNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Editors.ScriptLog.class)
public class RichEditorTwoActivityTest {

    @Test
    public void fbReturnsTheHtmlAndBackKeepsTheDraft() throws Exception {
        RichEditorTwoActivity screen = Robolectric.buildActivity(RichEditorTwoActivity.class).setup().get();
        RichEditorNew editor = Editors.ready(screen);
        Editors.type(editor, "<h1>Article</h1>");
        screen.findViewById(R.id.fb).performClick();
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals("<h1>Article</h1>", shadowOf(screen).getResultIntent().getStringExtra("result"));

        // The back flow uses a fresh screen, and the draft must survive into a third instance
        // built afterwards.
        screen = Robolectric.buildActivity(RichEditorTwoActivity.class).setup().get();
        Editors.type(Editors.ready(screen), "<p>draft</p>");
        screen.findViewById(R.id.back).performClick();
        // Back first shows a dialog; the screen finishes only after its positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(RichEditorTwoActivity.class).setup().get();
        assertEquals("<p>draft</p>", ((RichEditorNew) screen.findViewById(R.id.editor)).getHtml());
    }
}
