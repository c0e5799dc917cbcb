/*
 * Drives the message editor screen through picture insertion and confirmation. The picture test
 * clicks the image button twice: the first click only asks for storage permission, and the second,
 * after the grant, starts ImageGridActivity for a result. The picker's selection is handed back
 * with receiveResult, and the uploads are then checked in the scripts recorded by the
 * Editors.ScriptLog shadow. The confirm test types into the editor that Editors.ready returns,
 * then reads the screen's result code and result extra.
 */
package com.obbelix.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.GridView;

import com.obbelix.editor.Editors;
import com.obbelix.editor.R;
import com.obbelix.editor.view.RichEditorNew;
import com.quasatra.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.EditorBackendStandIn;
import testing.DeviceMedia;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Editors.ScriptLog.class)
public class RichEditorMessageActivityTest {

    @Test
    public void picturesNeedStoragePermissionThenAreUploadedAndInserted() throws Exception {
        // The first pick is no image that the device can decode; it goes up all the same.
        Files.write(Paths.get(DeviceMedia.images(2).get(0)), "not an image".getBytes());
        // Makes BitmapFactory return null for data it cannot decode, so the text written above
        // really is unreadable as a picture to the app.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The backend is started before the screen is built and stopped as the last step of the
        // test.
        EditorBackendStandIn backend = EditorBackendStandIn.start();
        RichEditorMessageActivity screen = Robolectric.buildActivity(RichEditorMessageActivity.class).setup().get();
        Editors.ready(screen);
        screen.findViewById(R.id.img).performClick();
        // Without the permission, the click only requests it. Robolectric records that request
        // both as the last requested permission and as a started activity with the
        // request-permissions action.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());

        // Once granted, the same click opens the picker instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.img).performClick();
        ShadowActivity.IntentForResult grid = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), grid.intent.getComponent().getClassName());
        // The picker is built from the exact intent the screen started, so it sees the screen's
        // extras.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, grid.intent).setup().visible().get();
        // The grid fills in asynchronously, so the test waits for three cells before clicking
        // positions 1 and 2.
        Idle.until(() -> ((GridView) picker.findViewById(R.id.gridview)).getChildCount() == 3);
        GridView cells = picker.findViewById(R.id.gridview);
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        picker.findViewById(R.id.btn_ok).performClick();
        // Hands the picker's result code and intent back to the editor screen, as the system would
        // deliver them.
        shadowOf(screen).receiveResult(grid.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Uploads finish asynchronously. The test waits for the second upload's address in the
        // recorded scripts and then checks the first, so both picks, including the undecodable
        // file, reach the editor.
        Idle.until(() -> Editors.ScriptLog.scripts.toString().contains("http://app.example/uploads/2-photo1.png"));
        assertTrue(Editors.ScriptLog.scripts.toString().contains("http://app.example/uploads/1-photo0.png"));
        backend.stop();
    }

    @Test
    public void confirmReturnsTheStyledHtmlOrAsksForContent() throws Exception {
        RichEditorMessageActivity screen = Robolectric.buildActivity(RichEditorMessageActivity.class).setup().get();
        RichEditorNew editor = Editors.ready(screen);
        // With nothing typed, confirming shows a toast asking for the post content.
        screen.findViewById(R.id.text_confirm).performClick();
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
        // Content that is only a space still leaves the result code at RESULT_CANCELED.
        Editors.type(editor, " ");
        screen.findViewById(R.id.text_confirm).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        Editors.type(editor, "<blockquote>hi</blockquote>");
        screen.findViewById(R.id.text_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The blockquote comes back in the result extra with an inline padding style added, and
        // the screen finishes.
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("result").startsWith("<blockquote style=\"padding:5px;"));
        assertTrue(screen.isFinishing());
    }
}
