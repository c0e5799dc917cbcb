package com.quasatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

import testing.DeviceMedia;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    private List<String> images;
    private ActivityController<ImageGridActivity> controller;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        images = DeviceMedia.images(3);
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
