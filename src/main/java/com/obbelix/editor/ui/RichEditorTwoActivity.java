/*
 * Edits an article as rich HTML, then returns the HTML to the caller or posts it with a title,
 * image paths and an optional video. Button clicks in onClick drive formatting, link insertion,
 * image picking and video picking. Picked images are uploaded one after another: onActivityResult
 * starts the chain and onFinished advances it through mImages using uploadIndex. A picked video is
 * uploaded in two steps, first a thumbnail (request code 291) and then the file itself
 * (UPLOAD_FILE_CODE), chained from onSuccess. An unfinished draft is kept in the "data"
 * preferences under "name", written by save() and read back in initView.
 */
package com.obbelix.editor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbelix.editor.R;
import com.obbelix.editor.base.BaseActivity;
import com.obbelix.editor.http.RequestPathConfig;
import com.obbelix.editor.http.http;
import com.obbelix.editor.pictureselector.Constant;
import com.obbelix.editor.pictureselector.PictureSelectUtils;
import com.obbelix.editor.pictureselector.PictureSelector;
import com.obbelix.editor.utils.AlertDialog;
import com.obbelix.editor.utils.AndroidBug5497Workaround;
import com.obbelix.editor.utils.KeyboardStateObserver;
import com.obbelix.editor.utils.StringUtils;
import com.obbelix.editor.utils.ValuesUtils;
import com.obbelix.editor.view.RichEditorNew;
import com.ufo.imageselector.DWImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**文章编辑界面
 */
public class RichEditorTwoActivity extends BaseActivity {
    /**
     * WebView-based editor; all formatting calls and getHtml go through it.
     */
    private RichEditorNew editor;
    /**
     * Panel of color buttons; it is never visible at the same time as tab_child, since every
     * switch shows one and hides the other.
     */
    private View color_group;
    private View tab_child;
    /**
     * Sent unchanged as the "token" and "circle_id" fields of the post body in
     * requestSetInvitation.
     */
    private String token = "", circle_id = "";
    /**
     * Server-relative paths of every image uploaded in this session; at post time only those still
     * found in the HTML are sent as icons.
     */
    private List<String> iconPaths = new ArrayList<>();
    /**
     * Paths queued for sequential upload, possibly rotated copies from saveNewImg; replaced on
     * each new pick and read by onFinished with uploadIndex.
     */
    private List<String> mImages;

    private EditText et_title;

    private View look;
    private View delete;
    /**
     * Thumbnail path returned by the thumbnail upload; it is sent only when videoFileId is also
     * set.
     */
    private String void_icon = "";
    /**
     * Position in mImages of the image being uploaded; it is reset to 0 when a pick starts and
     * incremented in onFinished.
     */
    private int uploadIndex = 0;
    /**
     * Local path of the picked video, kept between the thumbnail upload and the video upload and
     * passed to the preview screen.
     */
    private String videoFilePath = "";
    /**
     * Value from the "icon" field of the video upload response, which is sent as "void_id".
     */
    private String videoFileId = "";

    @Override
    protected int setContentView() {
        // With no intent, a toast is shown and finish is requested, but the layout is still
        // returned so the base class can continue setting up.
        if (getIntent() == null) {
            Toast.makeText(context, "打开SDK失败,获取参数失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        return R.layout.activity_richeditor_two;
    }

    @Override
    protected boolean isAutoHide() {
        return false;
    }

    @Override
    protected void initView() {
        // xUtils must be initialised before any http.post call in this screen.
        x.Ext.init(getApplication());
        AndroidBug5497Workaround.assistActivity(RichEditorTwoActivity.this);

        setStatusBarColorChild(findViewById(R.id.mytitle));

        editor = (RichEditorNew) findViewById(R.id.editor);
        delete = findViewById(R.id.delete);
        look = findViewById(R.id.look);
        tab_child = findViewById(R.id.tab_child);
        et_title = (EditText) findViewById(R.id.et_title);
        color_group = findViewById(R.id.color_group);
        editor.setPlaceholder("输入正文内容");
        editor.setBackgroundColor(ValuesUtils.getColor(context, R.color.white));
        editor.setTextColor(ValuesUtils.getColor(context, R.color.text_dark));
        // Restores a saved draft; a draft cleared by the cancel button is an empty string, not
        // null, so setHtml("") is still called in that case.
        try {
            SharedPreferences sharedatap = getSharedPreferences("data", MODE_PRIVATE);
            if (sharedatap.getString("name", null) != null) {
                editor.setHtml(sharedatap.getString("name", null));
            }
        } catch (Exception e) {

        }


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        findViewById(R.id.upload).setOnClickListener(this);
        delete.setOnClickListener(this);
        look.setOnClickListener(this);
        findViewById(R.id.img).setOnClickListener(this);
        findViewById(R.id.fb).setOnClickListener(this);
        findViewById(R.id.aa).setOnClickListener(this);
        findViewById(R.id.lianjie).setOnClickListener(this);
        findViewById(R.id.chexiao).setOnClickListener(this);
        findViewById(R.id.web_child_jiacu).setOnClickListener(this);
        findViewById(R.id.web_child_qingxie).setOnClickListener(this);
        findViewById(R.id.web_child_yinghao).setOnClickListener(this);
        findViewById(R.id.web_child_heng).setOnClickListener(this);
        findViewById(R.id.web_child_yanse).setOnClickListener(this);

        findViewById(R.id.web_child_h1).setOnClickListener(this);
        findViewById(R.id.web_child_h2).setOnClickListener(this);
        findViewById(R.id.web_child_h3).setOnClickListener(this);
        findViewById(R.id.web_child_h4).setOnClickListener(this);

        findViewById(R.id.color1).setOnClickListener(this);
        findViewById(R.id.color2).setOnClickListener(this);
        findViewById(R.id.color3).setOnClickListener(this);
        findViewById(R.id.color4).setOnClickListener(this);
        findViewById(R.id.color5).setOnClickListener(this);
        findViewById(R.id.color6).setOnClickListener(this);
        findViewById(R.id.color7).setOnClickListener(this);
        findViewById(R.id.color8).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Ties the formatting tab to the soft keyboard: it appears with the keyboard when no panel
        // is open and disappears when it hides, unless the color panel is open.
        KeyboardStateObserver.getKeyboardStateObserver(RichEditorTwoActivity.this)
                .setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        if (tab_child.getVisibility() == View.GONE && color_group.getVisibility() == View.GONE) {
                            tab_child.setVisibility(View.VISIBLE);
                            color_group.setVisibility(View.GONE);
                            // Showing the tab this way also resets the typing color to the default
                            // dark text.
                            editor.setTextColor(ValuesUtils.getColor(context, R.color.text_dark));
                        }
                    }

                    @Override
                    public void onKeyboardHide() {
                        // When color_group is visible the tab is already hidden, so a hidden
                        // keyboard leaves the color panel open.
                        if (tab_child.getVisibility() == View.VISIBLE && color_group.getVisibility() == View.GONE) {
                            tab_child.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // Opens the preview with the local video path; this button is only made visible after the
        // video upload succeeds.
        if (v.getId() == R.id.look) {
            startActivity(new Intent(this, VideoViewActivity.class).putExtra("videoPath", videoFilePath));
        } else if (v.getId() == R.id.delete) {
            // Clears only local state; no request is sent. The next post then omits the video
            // fields because videoFileId and void_icon are empty.
            Toast.makeText(context, "视频已删除", Toast.LENGTH_SHORT).show();
            look.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            videoFilePath = "";
            videoFileId = "";
            void_icon = "";
        } else if (v.getId() == R.id.upload) {
            // Request code 85 is matched in onActivityResult, which starts the thumbnail and video
            // upload chain.
            PictureSelector
                    .create(RichEditorTwoActivity.this, 85)
                    .selectVideo();
        } else if (v.getId() == R.id.img) {
            DWImages.getImages(this, 0, 6);
        } else if (v.getId() == R.id.aa || v.getId() == R.id.color8) {

            tab_child.setVisibility(View.VISIBLE);
            color_group.setVisibility(View.GONE);
            editor.setTextColor(ValuesUtils.getColor(context, R.color.text_dark));
        } else if (v.getId() == R.id.lianjie) {
            showLinkInputView();
        } else if (v.getId() == R.id.chexiao) {
            editor.undo();
        } else if (v.getId() == R.id.web_child_jiacu) {
            editor.setBold();
        } else if (v.getId() == R.id.web_child_qingxie) {
            editor.setItalic();
        } else if (v.getId() == R.id.web_child_yinghao) {
            editor.setBlockquote();
        } else if (v.getId() == R.id.web_child_heng) {
            editor.setStrikeThrough();
        } else if (v.getId() == R.id.web_child_yanse) {
            // Swaps the formatting tab for the color panel; the color1–color7 buttons then apply
            // their color and leave the panel open.
            color_group.setVisibility(View.VISIBLE);
            tab_child.setVisibility(View.GONE);
        } else if (v.getId() == R.id.web_child_h1) {
            editor.setHeading(1);
        } else if (v.getId() == R.id.web_child_h2) {
            editor.setHeading(2);
        } else if (v.getId() == R.id.web_child_h3) {
            editor.setHeading(3);
        } else if (v.getId() == R.id.web_child_h4) {
            editor.setHeading(4);
        } else if (v.getId() == R.id.color1) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color1));
        } else if (v.getId() == R.id.color2) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color2));
        } else if (v.getId() == R.id.color3) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color3));
        } else if (v.getId() == R.id.color4) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color4));
        } else if (v.getId() == R.id.color5) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color5));
        } else if (v.getId() == R.id.color6) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color6));
        } else if (v.getId() == R.id.color7) {
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color7));
        }else if (v.getId() == R.id.back) {
            save();
        }else if (v.getId() == R.id.fb) {
            // Hands the current HTML back to the caller with result code 100; no request is sent
            // and the draft is not written.
            Intent intent = new Intent();
            intent.putExtra("result", editor.getHtml());
            setResult(100, intent);
            finish();
        }


    }

    /**
     * The back key skips super.onKeyDown and only shows the save dialog, so the activity closes
     * only from a dialog button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            save();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 系统返回，添加确认退出对话框
     */
    private void save() {
        // Confirm stores the current HTML as the draft and closes; cancel overwrites the draft
        // with an empty string and closes, so both buttons end the activity. Dismissing the dialog
        // any other way keeps editing.
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("是否保存尚未完成的编辑")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        SharedPreferences.Editor sharedata = RichEditorTwoActivity.this.getSharedPreferences("data", MODE_PRIVATE).edit();
                        sharedata.putString("name", editor.getHtml());
                        sharedata.commit();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RichEditorTwoActivity.this.getSharedPreferences("data", MODE_PRIVATE).edit().putString("name", "").commit();
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .show();

    }

    /**
     * 请求链接添加
     */
    private void showLinkInputView() {
        // Collects a link name and address from an inflated layout and inserts them at the
        // editor's cursor.
        final View v = LayoutInflater.from(context).inflate(R.layout.layout_link_input, null);
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("添加链接")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String t = ((EditText) v.findViewById(R.id.edt_title)).getText().toString().trim();
                        if (StringUtils.isEmptyWithTrim(t)) {
                            Toast.makeText(context, "请输入链接名称", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String s = ((EditText) v.findViewById(R.id.edt)).getText().toString().trim();
                        if (StringUtils.isEmptyWithTrim(s)) {
                            Toast.makeText(context, "请输入链接地址", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!s.startsWith("http://") && !s.startsWith("https://")) {
                            s = "https://" + s;
                        }
                        editor.insertLink(s, t);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * 上传图片
     */
    private void requestUpLoad(String path, Bitmap bitmap) {
        // Posts one image as multipart data with its pixel size; the reply comes back through
        // onSuccess and onFinished under UPLOAD_CODE.
        loading.setMessage("正在加载...");
        loading.show();
        RequestParams params = new RequestParams("http://editor-backend.example/api/uploads/upload");
        List<KeyValue> fileList = new ArrayList<>();
        // A file BitmapFactory could not decode is still uploaded, with a width and height of 0.
        fileList.add(new KeyValue("imgWidth", bitmap == null ? 0 : bitmap.getWidth()));
        fileList.add(new KeyValue("imgHight", bitmap == null ? 0 : bitmap.getHeight()));
        fileList.add(new KeyValue("file", new File(path)));
        MultipartBody body = new MultipartBody(fileList, "UTF-8");
        params.setRequestBody(body);
        params.setMultipart(true);
        http.post(RequestPathConfig.UPLOAD_CODE, params, this);
    }

    /**
     * 上传视频图片
     */
    private void requestUpLoad1(String path) {
        loading.setMessage("视频上传中,请稍候...");
        loading.show();
        // The thumbnail URL from any earlier video is cleared first, so a failed thumbnail upload
        // cannot pair a new video with the old icon.
        void_icon = "";
        RequestParams params = new RequestParams("http://editor-backend.example/api/uploads/upload");
        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("file", new File(path)));
        MultipartBody body = new MultipartBody(fileList, "UTF-8");
        params.setRequestBody(body);
        params.setMultipart(true);
        // The loading dialog shown here stays up through the following video upload because
        // onFinished does not cancel it for 291.
        http.post(291, params, this);
    }

    /**
     * 上传视频
     */
    private void requestUpLoadVideo(String path) {
        // Started only from a successful thumbnail reply; the server's "icon" field in its reply
        // becomes videoFileId.
        RequestParams params = new RequestParams("http://editor-backend.example/api/uploads/upload_file");
        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("file", new File(path)));
        MultipartBody body = new MultipartBody(fileList, "UTF-8");
        params.setRequestBody(body);
        params.setMultipart(true);
        http.post(RequestPathConfig.UPLOAD_FILE_CODE, params, this);
    }

    /**
     * 帖子添加
     */
    private void requestSetInvitation() {
        // Builds a JSON post body and sends it; a missing title or empty content stops it with a
        // toast before any request is made.
        RequestParams params = new RequestParams("https://editor-backend.example/api/invitation/set_invitation");
        JSONObject json = new JSONObject();
        try {
            String title = et_title.getText().toString().trim();
            if (StringUtils.isEmptyWithTrim(title)) {
                Toast.makeText(context, "请输入帖子标题", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("title", title);
            // Adds an inline style to every blockquote tag so the quote keeps its look outside
            // this editor; the empty check below runs on the styled HTML.
            String content = editor.getHtml().replace("<blockquote>", "<blockquote style=\"padding:5px;margin: 0 20px;background-color: #f7f7f7;border-left: 6px solid #b4b4b4;word-break: break-word!important; word-break: break-all; font-size: 16px;\">");
            // An editor whose only content is a single line break returns "<br>", which counts as
            // empty here.
            if (StringUtils.isEmptyWithTrim(content) || "<br>".equals(content)) {
                Toast.makeText(context, "请输入帖子内容", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("content", content);
            JSONArray jsonArray = new JSONArray();
            int index = 0;
            // Only images still in the text are listed: an uploaded path that was later deleted
            // from the HTML is left out, and the indices stay dense, for example 0 and 1 when the
            // first of three paths was removed.
            for (String path : iconPaths) {
                if (content.contains(path)) {
                    jsonArray.put(index, path);
                    index++;
                }
            }

            json.put("icons", jsonArray);
            json.put("type", "2");
            if (StringUtils.isNotEmptyString(videoFileId) && StringUtils.isNotEmptyString(void_icon)) {
                json.put("void_id", videoFileId);
                json.put("void_icon", void_icon);
            }
            json.put("circle_id", circle_id);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());
        http.post(RequestPathConfig.SET_INVITATION_CODE, params, this);
        loading.setMessage("正在发布,请稍候...");
        loading.show();
    }

    @Override
    public void onSuccess(int what, String result) {
        // Thumbnail reply: on code 200 the video upload starts and the returned icon is kept; on
        // any failure the picked video path is dropped and the loading dialog is closed.
        if (what == 291) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code == 200) {
                    requestUpLoadVideo(videoFilePath);
                    void_icon = json.optString("icon");
                } else {
                    Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                    videoFilePath = "";
                    loading.cancel();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                videoFilePath = "";
                loading.cancel();
                e.printStackTrace();
            }
        } else if (what == RequestPathConfig.UPLOAD_CODE) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                // The editor gets the server host plus the returned path, while iconPaths keeps
                // the bare path; requestSetInvitation finds it later because the full URL contains
                // it.
                if (code == 200) {
                    editor.setNewLine();
                    editor.insertImage("http://editor-backend.example" + json.optString("path"));
                    iconPaths.add(json.optString("path"));
                } else {
                    Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (what == RequestPathConfig.UPLOAD_FILE_CODE) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                // Only a successful video upload shows the preview and delete buttons.
                if (code == 200) {
                    delete.setVisibility(View.VISIBLE);
                    look.setVisibility(View.VISIBLE);
                    videoFileId = json.optString("icon");
                } else {
                    Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (what == RequestPathConfig.SET_INVITATION_CODE) {
            try {
                JSONObject json = new JSONObject(result);
                // The post reply is checked through its "status" field, not "code"; on failure the
                // server's "msg" text is shown.
                int code = json.optInt("status");
                if (code == 200) {
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                    Intent resultData = new Intent();
                    resultData.putExtra("result", "1");
                    // Unlike the fb button, a successful post returns RESULT_OK with "1" as the
                    // result.
                    setResult(RESULT_OK, resultData);
                    finish();
                } else {
                    Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinished(int what) {
        // Image and thumbnail requests leave the loading dialog open, because another request
        // follows them; every other request closes it here.
        if (what != 291 && what != RequestPathConfig.UPLOAD_CODE) {
            loading.cancel();
        }
        // Advances the image chain whether the last upload succeeded or failed. For example, with
        // three picked images, finishes at index 0 and 1 start the next upload and the finish at
        // index 2 closes the dialog.
        if (what == RequestPathConfig.UPLOAD_CODE) {
            uploadIndex++;
            if (uploadIndex < mImages.size()) {
                requestUpLoad(mImages.get(uploadIndex), BitmapFactory.decodeFile(mImages.get(uploadIndex)));
            } else {
                loading.cancel();
            }
        }
    }

    /**
     * Only reports the error; the loading dialog is closed in onFinished, except for 291, which
     * onFinished skips and so is closed here.
     */
    @Override
    public void onError(int what, Throwable t) {
        if (what == RequestPathConfig.UPLOAD_CODE) {
            Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
        } else if (what == RequestPathConfig.UPLOAD_FILE_CODE) {
            Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
        } else if (what == 291) {
            if (loading.isShowing()) {
                loading.cancel();
            }
            Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the image picker's result. Each picked image goes through saveNewImg, and the
        // queue is uploaded starting at index 0; the rest follow from onFinished.
        DWImages.parserResult(requestCode, data, new DWImages.GetImagesCallback() {
            @Override
            public void onResult(List<String> images) {
                if (null != images && images.size() > 0) {
                    List<String> newImgs = new ArrayList<>();
                    for (String p : images)
                        newImgs.add(saveNewImg(p));
                    mImages = newImgs;
                    RichEditorTwoActivity.this.uploadIndex = 0;
                    requestUpLoad(newImgs.get(0), BitmapFactory.decodeFile(newImgs.get(0)));
                } else {
                    Toast.makeText(RichEditorTwoActivity.this.context, "加载照片失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Result code 21 uploads a single image directly, without changing mImages or uploadIndex.
        if (requestCode == 21) {
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);// 解析图片
                requestUpLoad(picturePath, bitmap);
            }
        } else if (requestCode == 85) { //视频选择
            if (data != null) {
                videoFilePath = data.getStringExtra("image_Path");
                // A video thumbnail is saved as a JPEG and uploaded first; if the frame or the
                // file cannot be produced, the video is dropped and nothing is sent.
                Bitmap bitmap = getVideoThumb(videoFilePath);
                File thumbFile = saveBitmapAsFile(bitmap);
                if (thumbFile != null) {
                    requestUpLoad1(thumbFile.getPath());
                } else {
                    Toast.makeText(context, "获取视频失败,请重新上传!", Toast.LENGTH_SHORT).show();
                    videoFilePath = "";
                }
            }
        }
    }

    /**
     * Reads one frame with the platform retriever and releases it before returning; the frame can
     * be null, which saveBitmapAsFile turns into a null file.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        Bitmap frame = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * Writes the bitmap as a full-quality JPEG at the root of external storage and returns that
     * file, or null on any failure.
     */
    public static File saveBitmapAsFile(Bitmap bitmap) {
        // 首先保存图片
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        File file = null;
        Calendar now = new GregorianCalendar();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Names the file after the current time to the second, as 14 digits, so two saves within
        // the same second write to the same file.
        String fileName = simpleDate.format(now.getTime());

        FileOutputStream out = null;
        try {
            file = new File(dir + fileName + ".jpg");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A null bitmap fails at compress after the stream is open, so this branch closes the
            // stream and deletes the partial file before returning null.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
            file = null;
        }

        return file;

    }

    /**
     * Returns a path whose image is upright. Only a positive rotation makes a rotated JPEG copy
     * under Constant.DIR_ROOT, named with the current milliseconds; otherwise, or if writing
     * fails, the original path is returned.
     */
    public String saveNewImg(String picturePath) {
        int rotateDegree = PictureSelectUtils.getRotateDegree(picturePath);
        if (rotateDegree > 0) {
            StringBuffer buffer = new StringBuffer();
            String pathName = buffer.append(Constant.DIR_ROOT)
                    .append("PictureSelector").append(".").append(System.currentTimeMillis()).append(".jpg")
                    .toString();
            File takePictureFile = new File(pathName);
            FileOutputStream fos = null;
            try {
                if (!takePictureFile.exists()) {
                    takePictureFile.getParentFile().mkdirs();
                    takePictureFile.createNewFile();
                }
                fos = new FileOutputStream(takePictureFile);
                Bitmap bm = PictureSelectUtils.toturn(picturePath, rotateDegree);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                picturePath = takePictureFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                // The partial copy is removed and picturePath still holds the original, so the
                // upload falls back to the unrotated file.
                takePictureFile.delete();
            }
        }
        return picturePath;
    }
}
