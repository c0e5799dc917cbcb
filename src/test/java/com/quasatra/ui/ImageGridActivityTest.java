/*
 * Tests the multi-select image grid with the camera cell off and on. setUp creates three device
 * images and configures the shared ImagePicker singleton with the Glide loader, multi mode and a
 * limit of two. open then sets the camera flag, builds and shows the screen, and drains the main
 * looper so the grid is laid out. tap clicks a grid position, and result reads the item list from
 * the RESULT_OK intent.
 */
package com.quasatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatra.ImagePicker;
import com.quasatra.R;
import com.quasatra.bean.ImageItem;
import com.quasatra.loader.GlideImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import testing.DeviceMedia;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    /**
     * Paths in DeviceMedia's order; with the camera off, grid positions follow this order.
     */
    private List<String> images;
    private ActivityController<ImageGridActivity> controller;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        images = DeviceMedia.images(3);
        // ImagePicker is a process-wide singleton, so each setting made here holds for the screen
        // built later in open.
        ImagePicker picker = ImagePicker.getInstance();
        picker.setImageLoader(GlideImageLoader.getInstance());
        picker.setMultiMode(true);
        picker.setSelectLimit(2);
    }

    private void open(boolean showCamera) {
        ImagePicker.getInstance().setShowCamera(showCamera);
        controller = Robolectric.buildActivity(ImageGridActivity.class).setup().visible();
        // Idling the main looper runs the pending grid work before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid = controller.get().findViewById(R.id.gridview);
    }

    private void tap(int position) {
        // The position doubles as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ImageItem> result() {
        // Fails unless the screen set RESULT_OK before its result is read.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        return (ArrayList<ImageItem>) shadowOf(controller.get()).getResultIntent()
                .getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
    }

    @Test
    public void showsThumbnailsAndPicksUpToTheLimitInOrder() throws Exception {
        open(false);
        assertEquals(3, grid.getChildCount());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.iv_thumb);
        // Thumbnails load asynchronously, so the test waits for a drawable before checking its
        // size.
        Idle.until(() -> thumb.getDrawable() != null);
        assertTrue("a picture from the configured loader", thumb.getDrawable().getIntrinsicWidth() > 0);

        tap(2);
        tap(0);
        tap(1);
        // Taps pick positions 2 then 0. The third tap would exceed the limit of two, so it only
        // shows the limit toast.
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.btn_ok).performClick();

        ArrayList<ImageItem> items = result();
        assertEquals(2, items.size());
        // Items come back in tap order, not grid order.
        assertEquals(images.get(2), items.get(0).path);
        assertEquals(images.get(0), items.get(1).path);
    }

    @Test
    public void cameraCellReturnsThePhotoWithThePickedImages() throws Exception {
        open(true);
        // With the camera on, position 0 is the camera cell, so image i sits at position i + 1.
        assertEquals(4, grid.getChildCount());
        assertEquals("拍照", ((TextView) grid.getChildAt(0)).getText().toString());
        // One image is picked first, then the camera cell launches image capture.
        tap(1);
        tap(0);

        Activity screen = controller.get();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.synotia.wt.htmleditorsdk.fileprovider", output.getAuthority());
        // Writes a small JPEG to the output URI, as the camera app would.
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data; the photo is taken from the output URI given
        // earlier.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ArrayList<ImageItem> items = result();
        assertEquals(2, items.size());
        // The earlier pick comes first, and the captured photo follows as a non-empty .jpg file.
        assertEquals(images.get(0), items.get(0).path);
        File photo = new File(items.get(1).path);
        assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
    }
}
