/*
 * Exercises RichEditorActivity end to end under Robolectric: draft restore, toolbar scripts, the
 * link dialog, image and video upload, publishing and the exit dialog. Each test starts a fresh
 * backend and stops it afterwards, and the assertions read the backend's requests, posts and
 * fileNames. Editors.ScriptLog records every script the editor view evaluates, and count and
 * Editors.lastScript inspect it. Uploads and publishing are awaited with Idle.until rather than
 * asserted right after a tap.
 */
package com.obbelix.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;

import com.obbelix.editor.Editors;
import com.obbelix.editor.R;
import com.obbelix.editor.pictureselector.PictureSelectorActivity;
import com.obbelix.editor.view.RichEditorNew;
import com.ufo.imageselector.DWImages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import stubs.EditorBackendStandIn;
import testing.DeviceMedia;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Editors.ScriptLog.class)
public class RichEditorActivityTest {

    /**
     * Host expected in front of each uploaded image's path in the inserted scripts.
     */
    private static final String HOST = "http://app.sample-host.example";
    private EditorBackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test keeps requests and posts from leaking between tests.
        backend = EditorBackendStandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * token and circle_id are the two extras the screen checks on start; either may be null or
     * empty to test refusal.
     */
    static Intent open(String token, String circleId) {
        return new Intent(RuntimeEnvironment.getApplication(), RichEditorActivity.class)
                .putExtra("token", token).putExtra("circle_id", circleId);
    }

    private static RichEditorActivity screen() {
        return Robolectric.buildActivity(RichEditorActivity.class, open("tok", "7")).setup().get();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void title(Activity screen, String title) {
        ((EditText) screen.findViewById(R.id.et_title)).setText(title);
    }

    /**
     * Counts logged scripts containing part; an image URL counted once proves it was inserted
     * once.
     */
    private static long count(String part) {
        return Editors.ScriptLog.scripts.stream().filter(s -> s.contains(part)).count();
    }

    @Test
    public void missingTokenOrCircleClosesAndADraftIsRestored() {
        // A null token refuses to open, with a toast, and finishes; an empty circle_id does the
        // same with its own message.
        RichEditorActivity screen = Robolectric.buildActivity(RichEditorActivity.class, open(null, "7")).setup().get();
        assertEquals("打开SDK失败,获取token失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(RichEditorActivity.class, open("tok", "")).setup().get();
        assertEquals("打开SDK失败,获取圈子id失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Draft keys: name holds the body html, title the title and path the video path, with id
        // and icon also set; commit writes them before the next screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("name", "<b>draft</b>")
                .putString("title", "Saved").putString("path", "/v.mp4").putString("id", "9").putString("icon", "/c.jpg").commit();
        screen = screen();
        assertFalse(screen.isFinishing());
        assertEquals("Saved", ((EditText) screen.findViewById(R.id.et_title)).getText().toString());
        assertEquals("<b>draft</b>", ((RichEditorNew) screen.findViewById(R.id.editor)).getHtml());
        // A saved video path makes the view and delete buttons visible on restore.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.look).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void toolbarReachesTheEditorAndSwitchesRows() {
        RichEditorActivity screen = screen();
        Editors.ready(screen);
        // ids and scripts are parallel: tapping ids[i] must leave a last script containing
        // scripts[i], compared in lower case so colour hex digits match in either case.
        int[] ids = {R.id.web_child_jiacu, R.id.web_child_qingxie, R.id.web_child_yinghao, R.id.web_child_heng,
                R.id.web_child_h1, R.id.web_child_h4, R.id.chexiao, R.id.color1, R.id.color7};
        String[] scripts = {"RE.setBold()", "RE.setItalic()", "RE.setBlockquote()", "RE.setStrikeThrough()",
                "RE.setHeading('1')", "RE.setHeading('4')", "RE.undo()", "e53935", "757575"};
        for (int i = 0; i < ids.length; i++) {
            tap(screen, ids[i]);
            assertTrue(scripts[i], Editors.lastScript().toLowerCase().contains(scripts[i].toLowerCase()));
        }

        View tools = screen.findViewById(R.id.tab_child);
        View colours = screen.findViewById(R.id.color_group);
        View decor = screen.getWindow().getDecorView();
        // A 2000-pixel bottom inset counts as the soft keyboard being shown, which reveals the
        // tool row.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 2000)).build());
        assertEquals("keyboard shown", View.VISIBLE, tools.getVisibility());
        // The colour button swaps the tool row for the colour row.
        tap(screen, R.id.web_child_yanse);
        assertEquals(View.GONE, tools.getVisibility());
        assertEquals(View.VISIBLE, colours.getVisibility());
        // Picking a colour applies it and swaps the rows back.
        tap(screen, R.id.color8);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(View.GONE, colours.getVisibility());
        assertTrue(Editors.lastScript().contains("333333"));
        // A zero bottom inset counts as keyboard hidden and hides the tool row again.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 0)).build());
        assertEquals("keyboard hidden", View.GONE, tools.getVisibility());
    }

    @Test
    public void linkNeedsANameAndAnAddress() {
        RichEditorActivity screen = screen();
        Editors.ready(screen);
        tap(screen, R.id.lianjie);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // With both fields empty, the name is checked first.
        ok.performClick();
        assertEquals("请输入链接名称", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_title)).setText("Docs");
        ok.performClick();
        assertEquals("请输入链接地址", ShadowToast.getTextOfLatestToast());
        // A rejected entry keeps the dialog open.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt)).setText("docs.example/a");
        ok.performClick();
        // An address typed without a scheme gets https prepended, and the name becomes the second
        // argument of insertLink.
        assertEquals("javascript:RE.insertLink('https://docs.example/a', 'Docs');", Editors.lastScript());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imagesAreUploadedInTurnInsertedAndTheUsedOnesPublished() throws Exception {
        List<String> images = DeviceMedia.images(2);
        RichEditorActivity screen = screen();
        RichEditorNew editor = Editors.ready(screen);
        tap(screen, R.id.img);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DWImages.REQUEST_CODE, pick.requestCode);
        Intent picked = new Intent();
        // Both images go in one ClipData, as a multi-pick returns them.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(images.get(0))));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(images.get(1)))));
        picked.setClipData(clip);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // Waits until both insertImage scripts have run; each image costs one upload request, and
        // the test expects them in pick order.
        Idle.until(() -> count("RE.insertImage(") == 2);
        assertEquals(List.of("/api/uploads/upload", "/api/uploads/upload"), backend.requests);
        String first = HOST + "/uploads/1-photo0.png";
        String second = HOST + "/uploads/2-photo1.png";
        assertTrue(count(first) == 1 && count(second) == 1);
        // The first image must be inserted before the second, matching pick order.
        assertTrue(Editors.ScriptLog.scripts.toString().indexOf(first) < Editors.ScriptLog.scripts.toString().indexOf(second));

        title(screen, "With image");
        // The body keeps only the second image, so only that one is expected in the post.
        Editors.type(editor, "<img src=\"" + second + "\">");
        tap(screen, R.id.fb);
        Idle.until(screen::isFinishing);
        JSONObject post = backend.posts.get(0);
        // icons lists the used image by its path without the host; the first image, absent from
        // the body, is left out.
        assertEquals("[\"\\/uploads\\/2-photo1.png\"]", post.getJSONArray("icons").toString());
    }

    @Test
    public void aFailedUploadToasts() throws Exception {
        List<String> images = DeviceMedia.images(1);
        RichEditorActivity screen = screen();
        // Stopping the backend before picking makes the upload fail.
        backend.stop();
        tap(screen, R.id.img);
        // A single pick arrives as the intent's data rather than as ClipData.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(images.get(0)))));
        Idle.until(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onlyARotatedImageIsTurnedBeforeUpload() throws Exception {
        RichEditorActivity screen = screen();
        File dir = Files.createTempDirectory("photos").toFile();
        File upright = new File(dir, "upright.jpg");
        File rotated = new File(dir, "rotated.jpg");
        for (File file : new File[]{upright, rotated}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes two identical 40 by 30 JPEGs; only one later gets an EXIF orientation.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ExifInterface exif = new ExifInterface(rotated.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // An upright file comes back with its own path, unchanged.
        assertEquals(upright.getPath(), screen.saveNewImg(upright.getPath()));
        String turned = screen.saveNewImg(rotated.getPath());
        // The rotated file yields a new path whose bitmap is 30 by 40, its width and height
        // swapped by the quarter turn.
        assertNotEquals(rotated.getPath(), turned);
        Bitmap copy = BitmapFactory.decodeFile(turned);
        assertEquals(30, copy.getWidth());
        assertEquals(40, copy.getHeight());
    }

    @Test
    public void aPickedVideoUploadsCoverThenVideoAndCanBeViewedOrDeleted() throws Exception {
        File video = new File(Files.createTempDirectory("movies").toFile(), "clip.mp4");
        // Writes the start of an MP4 ftyp box so the file exists with video content.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Gives the retriever a frame for this path, so a cover image can be taken from the video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        RichEditorActivity screen = screen();
        tap(screen, R.id.upload);
        ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(85, select.requestCode);

        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, select.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(selector).getNextStartedActivityForResult();
        // The selector in turn asks the system picker with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, system.intent.getAction());
        shadowOf(selector).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(selector.isFinishing());
        // The selector's result is forwarded to the editor screen by hand, since Robolectric does
        // not deliver results between activities.
        shadowOf(screen).receiveResult(select.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        View look = screen.findViewById(R.id.look);
        // The view button appears once both uploads are done.
        Idle.until(() -> look.getVisibility() == View.VISIBLE);
        // The cover image goes first, then the video file.
        assertEquals(List.of("/api/uploads/upload", "/api/uploads/upload_file"), backend.requests);
        // The backend records the uploaded file name under key 2; it must be the picked file's own
        // name.
        assertEquals("clip.mp4", backend.fileNames.get("2"));

        tap(screen, R.id.look);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the local video path, not an uploaded address.
        assertEquals(video.getPath(), play.getStringExtra("videoPath"));
        tap(screen, R.id.delete);
        assertEquals(View.GONE, look.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.delete).getVisibility());
        // Deleting hides both buttons and confirms with a toast.
        assertEquals("视频已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishSendsThePostAndReturnsOk() throws Exception {
        RichEditorActivity screen = screen();
        RichEditorNew editor = Editors.ready(screen);
        title(screen, "Title");
        Editors.type(editor, "<blockquote>quote</blockquote>body");
        tap(screen, R.id.fb);

        Idle.until(screen::isFinishing);
        // Success shows a toast, returns RESULT_OK with result 1 and finishes.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("result"));
        // Exactly one request, to the set_invitation endpoint, is expected.
        assertEquals(List.of("https /api/invitation/set_invitation"), backend.requests);
        JSONObject post = backend.posts.get(0);
        assertEquals("Title", post.getString("title"));
        // The blockquote is sent with an inline padding style added.
        assertTrue(post.getString("content").startsWith("<blockquote style=\"padding:5px;"));
        // type 2, circle_id and token are sent along with the title and content.
        assertEquals("2", post.getString("type"));
        assertEquals("7", post.getString("circle_id"));
        assertEquals("tok", post.getString("token"));
    }

    @Test
    public void publishRules() throws Exception {
        RichEditorActivity screen = screen();
        RichEditorNew editor = Editors.ready(screen);
        Editors.type(editor, "body");
        tap(screen, R.id.fb);
        // A body without a title is refused before any request.
        assertEquals("请输入帖子标题", ShadowToast.getTextOfLatestToast());
        title(screen, "Title");
        // A body holding only a line break counts as empty.
        Editors.type(editor, "<br>");
        tap(screen, R.id.fb);
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.posts.isEmpty());

        // A blank token passes the start checks and the post is sent; the test waits for a toast
        // starting with 标题 and expects the screen to stay open.
        screen = Robolectric.buildActivity(RichEditorActivity.class, open(" ", "7")).setup().get();
        editor = Editors.ready(screen);
        title(screen, "Title");
        Editors.type(editor, "body");
        tap(screen, R.id.fb);
        Idle.until(() -> !backend.posts.isEmpty() && ShadowToast.getTextOfLatestToast().startsWith("标题"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backAsksWhetherToKeepTheDraft() throws Exception {
        RichEditorActivity screen = screen();
        Editors.type(Editors.ready(screen), "<i>draft</i>");
        title(screen, "Draft");
        tap(screen, R.id.back);
        // The positive button saves the body and title under name and title, then closes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        SharedPreferences saved = screen.getSharedPreferences("data", Activity.MODE_PRIVATE);
        assertEquals("<i>draft</i>", saved.getString("name", null));
        assertEquals("Draft", saved.getString("title", null));

        screen = screen();
        // A draft saved without a video keeps both video buttons hidden.
        assertEquals("a draft without a video", View.GONE, screen.findViewById(R.id.look).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.delete).getVisibility());
        // The hardware back key raises the same dialog as the back button.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(screen.isFinishing());
        // The negative button closes without a draft: name and title are removed.
        assertFalse(saved.contains("name") || saved.contains("title"));
    }
}
