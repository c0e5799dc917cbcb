package com.quasatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.obbelix.editor.R;
import com.quasatra.ImagePicker;
import com.quasatra.bean.ImageItem;
import com.quasatra.loader.GlideImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    /** The device's media store, holding the test's images. */
    public static class DeviceMedia extends ContentProvider {
        static final List<String> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < images.size(); i++) {
                cursor.addRow(new Object[]{new File(images.get(i)).getName(), images.get(i), 1000 - i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts small PNG files on the device and in its media store. */
    public static List<String> deviceImages(int count) throws Exception {
        File dir = Files.createTempDirectory("DCIM").toFile();
        DeviceMedia.images.clear();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            DeviceMedia.images.add(file.getPath());
        }
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        return DeviceMedia.images;
    }

    private List<String> images;
    private ActivityController<ImageGridActivity> controller;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        images = deviceImages(3);
        ImagePicker picker = ImagePicker.getInstance();
        picker.setImageLoader(GlideImageLoader.getInstance());
        picker.setMultiMode(true);
        picker.setSelectLimit(2);
        controller = Robolectric.buildActivity(ImageGridActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        grid = controller.get().findViewById(R.id.gridview);
    }

    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void picksUpToTheLimitAndReturnsThemInOrder() {
        assertEquals(3, grid.getChildCount());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.iv_thumb);
        assertNotNull("loaded through the configured loader", thumb.getTag());

        tap(2);
        tap(0);
        tap(1);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) shadowOf(controller.get()).getResultIntent()
                .getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
        assertEquals(2, items.size());
        assertEquals(images.get(2), items.get(0).path);
        assertEquals(images.get(0), items.get(1).path);
    }

    @Test
    public void backCancels() {
        tap(0);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
