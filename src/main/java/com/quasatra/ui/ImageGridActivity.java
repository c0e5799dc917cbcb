package com.quasatra.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbelix.editor.R;
import com.quasatra.ImagePicker;
import com.quasatra.bean.ImageFolder;
import com.quasatra.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

/** 图片网格：显示手机里的图片，点选后由“完成”返回 extra_result_items */
public class ImageGridActivity extends Activity {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private ImagePicker imagePicker;
    private ImageFolder allImages;
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private Button btnOk;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        allImages = loadImages();

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_ITEMS, selectedImages);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        adapter = new ImageGridAdapter();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> onImageClick(allImages.images.get(position)));
        updateOk();
    }

    /** 读取 MediaStore 中的图片，按时间倒序放进“全部图片” */
    private ImageFolder loadImages() {
        ImageFolder folder = new ImageFolder();
        folder.name = "全部图片";
        folder.path = "/";
        folder.images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(0);
                item.path = cursor.getString(1);
                item.addTime = cursor.getLong(2);
                if (item.path != null && new File(item.path).exists()) {
                    folder.images.add(item);
                }
            }
            cursor.close();
        }
        folder.cover = folder.images.isEmpty() ? null : folder.images.get(0);
        return folder;
    }

    private void onImageClick(ImageItem item) {
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (selectedImages.size() >= imagePicker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(item);
        }
        adapter.notifyDataSetChanged();
        updateOk();
    }

    private void updateOk() {
        btnOk.setText("完成(" + selectedImages.size() + "/" + imagePicker.getSelectLimit() + ")");
        btnOk.setEnabled(!selectedImages.isEmpty());
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allImages.images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return allImages.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_image_list_item, parent, false);
            }
            ImageItem item = getItem(position);
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_thumb);
            imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, image, size, size, position);
            ((CheckBox) convertView.findViewById(R.id.cb_check)).setChecked(selectedImages.contains(item));
            return convertView;
        }
    }
}
