/*
 * Shows every image MediaStore lists in a grid, lets the user toggle images up to the ImagePicker
 * limit, and returns the chosen items under extra_result_items. The image list is loaded once in
 * onCreate. selectedImages is the single state that the adapter, the Done button label and the
 * result all read. With showCamera on, position 0 is a camera cell and every image position shifts
 * by one; a photo taken there is added like a tap and, if it gets in, returned at once.
 */
package com.quasatra.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbelix.editor.pictureselector.HtmlEditorSdkProvider;
import com.quasatra.ImagePicker;
import com.quasatra.R;
import com.quasatra.bean.ImageFolder;
import com.quasatra.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

/** 图片网格：显示手机里的图片，点选后由“完成”返回 extra_result_items；showCamera 时第一格拍照 */
public class ImageGridActivity extends Activity {

    /**
     * Key under which the result intent carries the ArrayList of ImageItem.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Request code for the camera; results under any other code are ignored.
     */
    private static final int REQUEST_CAMERA = 1;

    private ImagePicker imagePicker;
    private ImageFolder allImages;
    /**
     * Selection in tap order; matching is by reference, which works because every tapped item is
     * the same object held in allImages.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private Button btnOk;
    private ImageGridAdapter adapter;
    /**
     * Target file of the latest camera request, read back in onActivityResult.
     */
    private File takeImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        // Loaded before the adapter is created, since the adapter's count and items read
        // allImages.
        allImages = loadImages();

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The ArrayList of Serializable items goes in as a Serializable extra.
                data.putExtra(EXTRA_RESULT_ITEMS, selectedImages);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        adapter = new ImageGridAdapter();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the camera only when showCamera is on; otherwise it is the
                // first image.
                if (isCamera(position)) {
                    takePicture();
                } else {
                    onImageClick(adapter.getItem(position));
                }
            }
        });
        // Sets the first label, for example 完成(0/9) with the defaults, and keeps Done disabled
        // until something is picked.
        updateOk();
    }

    private boolean isCamera(int position) {
        return imagePicker.isShowCamera() && position == 0;
    }

    /** 拍照：相机把照片写进 HtmlEditorSdkProvider 给的地址 */
    private void takePicture() {
        // A new timestamped file in the app cache for each shot, so earlier photos are not
        // overwritten.
        takeImageFile = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name followed by .htmleditorsdk.fileprovider.
        Uri uri = HtmlEditorSdkProvider.getUriForFile(this, getPackageName() + ".htmleditorsdk.fileprovider", takeImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT has the camera write the full photo to that Uri, so the returned intent
        // itself is not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** 拍好的照片像点选一样加入，然后像“完成”一样返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture adds nothing to the selection.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ImageItem item = new ImageItem();
            item.path = takeImageFile.getAbsolutePath();
            // Goes through the same limit check as a tap, so when the selection is already full
            // the photo is refused with the toast and the screen stays open.
            onImageClick(item);
            // True only if the limit let the photo in; Done is then pressed for the user,
            // returning the whole selection including earlier picks.
            if (selectedImages.contains(item)) {
                btnOk.performClick();
            }
        }
    }

    /** 读取 MediaStore 中的图片，按时间倒序放进“全部图片” */
    private ImageFolder loadImages() {
        ImageFolder folder = new ImageFolder();
        folder.name = "全部图片";
        folder.path = "/";
        folder.images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Sorted newest first by DATE_ADDED; only the DATA column is requested, so index 0 is the
        // path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped.
                if (item.path != null && new File(item.path).exists()) {
                    folder.images.add(item);
                }
            }
            cursor.close();
        }
        // The cover is the newest image, or null when the list is empty.
        folder.cover = folder.images.isEmpty() ? null : folder.images.get(0);
        return folder;
    }

    private void onImageClick(ImageItem item) {
        // Tapping a selected item deselects it, even when the limit has been reached.
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (selectedImages.size() >= imagePicker.getSelectLimit()) {
            // At the limit a new item is refused and the grid and label stay as they were; with
            // the single-select limit of 1, for example, a second image is refused until the first
            // is tapped off.
            Toast.makeText(this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(item);
        }
        // Redraws the checkboxes and the Done label to match the new selection.
        adapter.notifyDataSetChanged();
        updateOk();
    }

    private void updateOk() {
        btnOk.setText("完成(" + selectedImages.size() + "/" + imagePicker.getSelectLimit() + ")");
        // Done is enabled only while at least one item is selected.
        btnOk.setEnabled(!selectedImages.isEmpty());
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Adds one cell for the camera when it is shown.
            return allImages.images.size() + (imagePicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public ImageItem getItem(int position) {
            // Shifts past the camera cell, so position 0 must not be passed here while the camera
            // is shown, as that would ask for index -1.
            return allImages.images.get(imagePicker.isShowCamera() ? position - 1 : position);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled camera cells and image cells apart, so convertView
            // always has the layout its position needs.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isCamera(position) ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(isCamera(position) ? R.layout.adapter_camera_item : R.layout.adapter_image_list_item, parent, false);
            }
            if (isCamera(position)) {
                // The camera cell has no thumbnail or checkbox to bind.
                return convertView;
            }
            ImageItem item = getItem(position);
            // Thumbnails are requested square at a third of the screen width, for example 360 px
            // on a 1080 px wide screen.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_thumb);
            // The thumbnail is drawn by the loader from ImagePicker, and the checkbox below then
            // shows whether this item is in selectedImages.
            imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, image, size, size, position);
            ((CheckBox) convertView.findViewById(R.id.cb_check)).setChecked(selectedImages.contains(item));
            return convertView;
        }
    }
}
