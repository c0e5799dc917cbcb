/*
 * Runs a post editor screen. It takes a token and a circle id from the launching intent, restores
 * a saved draft, and lets the user format HTML in a RichEditorNew, insert links, add images and
 * attach one video. Picked images are rotated upright if needed and uploaded one at a time; each
 * success inserts the image into the editor and records its server path in iconPaths. A video is
 * attached in two uploads: first a JPEG cover frame under tag 291, then the video file itself.
 * Publishing posts the title, HTML, used image paths and video fields as JSON, and every response
 * is routed through onSuccess, onFinished and onError by its request tag.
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

/**
 * 编辑界面
 */
public class RichEditorActivity extends BaseActivity {
    /**
     * Source of the HTML that save() stores as a draft and requestSetInvitation() publishes.
     */
    private RichEditorNew editor; //编辑视图
    private View delete; //删除
    private View tab_child;
    private EditText et_title;
    private View color_group;// 字体工具栏颜色
    private View look;//查看视频
    private HungrySingleton singleton;
    /**
     * Read from the "token" extra in setContentView and sent as "token" in the publish JSON.
     */
    private String token = "";
    /**
     * Read from the "circle_id" extra and sent unchanged as "circle_id" when publishing.
     */
    private String circle_id = "";
    /**
     * Server-relative paths returned by each successful image upload, in upload order. At publish
     * time only the paths still found in the HTML are sent, so images the user removed from the
     * text are dropped.
     */
    private List<String> iconPaths = new ArrayList<>();
    /**
     * Cover path returned by the tag 291 upload. It is cleared when a new cover upload starts and
     * when the video is deleted. The video fields are published only if both this and videoFileId
     * are non-empty.
     */
    private String void_icon = "";
    /**
     * The current batch of local image paths, already rotated by saveNewImg. uploadIndex points at
     * the entry being uploaded and is advanced in onFinished.
     */
    private List<String> mImages;
    private int uploadIndex = 0;
    /**
     * Local path of the chosen video. The look button and the second upload both use it, and it is
     * reset to "" when the cover step fails.
     */
    private String videoFilePath = "";
    /**
     * Taken from the "icon" field of the video upload response and published as "void_id".
     */
    private String videoFileId = "";
    String path;

    @Override
    protected int setContentView() {
        // The activity needs both extras to run. A missing or empty extra shows a toast and calls
        // finish(), and the layout id is returned in every case.
        if (getIntent() != null) {
            if (StringUtils.isNotEmptyString(getIntent().getStringExtra("token"))) {
                this.token = getIntent().getStringExtra("token");
            } else {
                Toast.makeText(context, "打开SDK失败,获取token失败", Toast.LENGTH_SHORT).show();
                finish();
            }
            if (StringUtils.isNotEmptyString(getIntent().getStringExtra("circle_id"))) {
                this.circle_id = getIntent().getStringExtra("circle_id");
            } else {
                Toast.makeText(context, "打开SDK失败,获取圈子id失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(context, "打开SDK失败,获取参数失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        return R.layout.activity_richeditor;
    }

    @Override
    protected boolean isAutoHide() {
        return false;
    }

    @Override
    protected void initView() {
        // Initialises xUtils with the application. This has to happen before any RequestParams or
        // http.post call made from this screen.
        x.Ext.init(getApplication());
        AndroidBug5497Workaround.assistActivity(this);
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
        // Restores the draft from the "data" preferences using the same keys save() writes: name
        // (HTML), title, path, id and icon. The three video fields and the delete/look buttons are
        // restored only when a video path was saved. Any exception is swallowed, so a bad draft
        // just leaves the fields as they are.
        try {
            //获取本地存储的草稿
            SharedPreferences sharedPrefs;
            sharedPrefs = getSharedPreferences("data", MODE_PRIVATE);
            if (sharedPrefs.getString("name", null) != null) {
                editor.setHtml(sharedPrefs.getString("name", null));
            }
            et_title.setText(sharedPrefs.getString("title", null));
            if (StringUtils.isNotEmptyString(sharedPrefs.getString("path", null))) {
                videoFilePath = sharedPrefs.getString("path", null);
                delete.setVisibility(View.VISIBLE);
                look.setVisibility(View.VISIBLE);
                videoFileId = sharedPrefs.getString("id", null);
                void_icon = sharedPrefs.getString("icon", null);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Every toolbar view routes to onClick below, which dispatches on the view id.
        findViewById(R.id.upload).setOnClickListener(this);//上传视频
        delete.setOnClickListener(this);//删除视频
        look.setOnClickListener(this);//查看视频
        findViewById(R.id.img).setOnClickListener(this);//上传图片
        findViewById(R.id.fb).setOnClickListener(this);//发布
        findViewById(R.id.aa).setOnClickListener(this);//aa
        findViewById(R.id.lianjie).setOnClickListener(this);//添加链接
        findViewById(R.id.chexiao).setOnClickListener(this);//撤销
        findViewById(R.id.web_child_jiacu).setOnClickListener(this);//加粗
        findViewById(R.id.web_child_qingxie).setOnClickListener(this);//斜体
        findViewById(R.id.web_child_yinghao).setOnClickListener(this);//插入引号
        findViewById(R.id.web_child_heng).setOnClickListener(this);//添加横线
        findViewById(R.id.web_child_yanse).setOnClickListener(this);//字体颜色
        findViewById(R.id.web_child_h1).setOnClickListener(this);//h1
        findViewById(R.id.web_child_h2).setOnClickListener(this);//h2
        findViewById(R.id.web_child_h3).setOnClickListener(this);//h3
        findViewById(R.id.web_child_h4).setOnClickListener(this);//h4
        findViewById(R.id.color1).setOnClickListener(this);
        findViewById(R.id.color2).setOnClickListener(this);
        findViewById(R.id.color3).setOnClickListener(this);
        findViewById(R.id.color4).setOnClickListener(this);
        findViewById(R.id.color5).setOnClickListener(this);
        findViewById(R.id.color6).setOnClickListener(this);
        findViewById(R.id.color7).setOnClickListener(this);
        findViewById(R.id.color8).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // Keeps the formatting bar in step with the soft keyboard. When the colour palette is
        // open, neither callback touches the bars, so the palette stays until aa or color8 is
        // pressed.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // The bar is shown only when both bars are hidden. It also resets the text
                        // colour to text_dark, just as the aa handler does.
                        if (tab_child.getVisibility() == View.GONE && color_group.getVisibility() == View.GONE) {
                            tab_child.setVisibility(View.VISIBLE);
                            color_group.setVisibility(View.GONE);
                            editor.setTextColor(ValuesUtils.getColor(context, R.color.text_dark));
                        }
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The bar is hidden only when the palette is closed, so a keyboard hide
                        // never closes an open palette.
                        if (tab_child.getVisibility() == View.VISIBLE && color_group.getVisibility() == View.GONE) {
                            tab_child.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only on local views or the editor; uploads and publishing go out
        // through the request helpers further down.
        if (v.getId() == R.id.look) {
            //查看视频
            startActivity(new Intent(this, VideoViewActivity.class).putExtra("videoPath", videoFilePath));
        } else if (v.getId() == R.id.delete) {
            //删除
            Toast.makeText(context, "视频已删除", Toast.LENGTH_SHORT).show();
            // Deleting clears only local state and sends nothing to the server. Because publishing
            // needs both videoFileId and void_icon, the post then goes out without a video.
            look.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            videoFilePath = "";
            videoFileId = "";
            void_icon = "";
        } else if (v.getId() == R.id.upload) {
            //上传视频
            PictureSelector.create(this, 85)
                    .selectVideo();
        } else if (v.getId() == R.id.img) {
            //上传图片
            DWImages.getImages(this, 0, 6);
        } else if (v.getId() == R.id.aa || v.getId() == R.id.color8) {
            //aa
            tab_child.setVisibility(View.VISIBLE);
            color_group.setVisibility(View.GONE);
            editor.setTextColor(ValuesUtils.getColor(context, R.color.text_dark));
        } else if (v.getId() == R.id.lianjie) {
            //添加链接
            showLinkInputView();
        } else if (v.getId() == R.id.chexiao) {
            //撤销
            editor.undo();
        } else if (v.getId() == R.id.web_child_jiacu) {
            //加粗
            editor.setBold();
        } else if (v.getId() == R.id.web_child_qingxie) {
            //斜体
            editor.setItalic();
        } else if (v.getId() == R.id.web_child_yinghao) {
            //插入引号
            editor.setBlockquote();
        } else if (v.getId() == R.id.web_child_heng) {
            //添加横线
            editor.setStrikeThrough();
        } else if (v.getId() == R.id.web_child_yanse) {
            //字体颜色
            color_group.setVisibility(View.VISIBLE);
            tab_child.setVisibility(View.GONE);
        } else if (v.getId() == R.id.web_child_h1) {
            //h1
            editor.setHeading(1);
        } else if (v.getId() == R.id.web_child_h2) {
            //h2
            editor.setHeading(2);
        } else if (v.getId() == R.id.web_child_h3) {
            //h3
            editor.setHeading(3);
        } else if (v.getId() == R.id.web_child_h4) {
            //h4
            editor.setHeading(4);
        } else if (v.getId() == R.id.color1) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color1));
        } else if (v.getId() == R.id.color2) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color2));
        } else if (v.getId() == R.id.color3) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color3));
        } else if (v.getId() == R.id.color4) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color4));
        } else if (v.getId() == R.id.color5) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color5));
        } else if (v.getId() == R.id.color6) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color6));
        } else if (v.getId() == R.id.color7) {
            //颜色选择
            editor.setTextColor(ValuesUtils.getColor(context, R.color.web_text_color7));
        } else if (v.getId() == R.id.back) {
            // The on-screen back button goes through the same save dialog as the hardware back
            // key.
            save();
        } else if (v.getId() == R.id.fb) {
            //发布
            requestSetInvitation();
        }

    }

    /**
     * The back key never reaches super.onKeyDown, so it does not close the screen on its own. The
     * screen closes only through a button in the save dialog. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            save();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Asks whether to keep the draft. Either button finishes the activity: confirming writes all
     * five draft keys, and cancelling removes them.
     */
    private void save() {
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("是否保存尚未完成的编辑")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
                        sharedata.putString("name", editor.getHtml());
                        sharedata.putString("title", et_title.getText().toString());
                        sharedata.putString("path", videoFilePath);
                        sharedata.putString("id", videoFileId);
                        sharedata.putString("icon", void_icon);
                        // commit writes synchronously before finish(), so the draft is already
                        // stored when initView next reads it.
                        sharedata.commit();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes exactly the keys initView reads, so the next launch starts with
                        // an empty editor and no video.
                        SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
                        sharedata.remove("name");
                        sharedata.remove("title");
                        sharedata.remove("path");
                        sharedata.remove("id");
                        sharedata.remove("icon");
                        sharedata.apply();
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * 弹出链接输入框
     */
    private void showLinkInputView() {
        // The link name comes from edt_title and the address from edt. dismiss is called only
        // after a valid link has been inserted.
        final View v = LayoutInflater.from(context).inflate(R.layout.layout_link_input, null);
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("保存数据")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String t = ((EditText) v.findViewById(R.id.edt_title)).getText().toString().trim();
                        // The name is checked first, so an empty name shows its toast even when
                        // the address is empty too.
                        if (StringUtils.isEmptyWithTrim(t)) {
                            Toast.makeText(context, "请输入链接名称", Toast.LENGTH_SHORT).show();
                        } else {
                            String u = ((EditText) v.findViewById(R.id.edt)).getText().toString().trim();

                            if (StringUtils.isEmptyWithTrim(u)) {
                                Toast.makeText(context, "请输入链接地址", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!u.startsWith("http://") && !u.startsWith("https://")) {
                                    u = "https://" + u;
                                }
                                editor.insertLink(u, t);
                                dialogInterface.dismiss();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    //上传文章图片
    private void requestUpLoad(String path, Bitmap bitmap) {
        // Sends a multipart body with the image's width and height (using the key "imgHight" as
        // written) plus the file. A bitmap that failed to decode is sent as 0 by 0. The response
        // inserts the image in onSuccess, and onFinished chains the next image.
        loading.setMessage("正在加载...");
        loading.show();
        RequestParams params = new RequestParams("http://app.sample-host.example/api/uploads/upload");
        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("imgWidth", bitmap == null ? 0 : bitmap.getWidth()));
        fileList.add(new KeyValue("imgHight", bitmap == null ? 0 : bitmap.getHeight()));
        fileList.add(new KeyValue("file", new File(path)));
        MultipartBody body = new MultipartBody(fileList, "UTF-8");
        params.setRequestBody(body);
        params.setMultipart(true);
        http.post(RequestPathConfig.UPLOAD_CODE, params, this);
    }

    //上传视频封面
    private void requestUpLoad1(String path) {
        // The loading dialog opened here stays up through the video upload that follows, because
        // onFinished does not close it for tag 291.
        loading.setMessage("视频上传中,请稍候...");
        loading.show();
        // Cleared before uploading, so a cover from an earlier attempt is never published
        // alongside a failed new one.
        void_icon = "";
        RequestParams params = new RequestParams("http://app.sample-host.example/api/uploads/upload");
        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("file", new File(path)));
        MultipartBody body = new MultipartBody(fileList, "UTF-8");
        params.setRequestBody(body);
        params.setMultipart(true);
        http.post(291, params, this);
    }

    //上传视频
    private void requestUpLoadVideo(String path) {
        // Shows no dialog of its own. It reuses the one opened by the cover upload, which
        // onFinished closes for UPLOAD_FILE_CODE.
        RequestParams params = new RequestParams("http://app.sample-host.example/api/uploads/upload_file");
        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("file", new File(path)));
        MultipartBody body = new MultipartBody(fileList, "UTF-8");
        params.setRequestBody(body);
        params.setMultipart(true);
        http.post(RequestPathConfig.UPLOAD_FILE_CODE, params, this);
    }

    //发布请求
    private void requestSetInvitation() {
        // The request object is built before validation, but nothing is posted if the title or the
        // content is empty.
        RequestParams params = new RequestParams("https://app.sample-host.example/api/invitation/set_invitation");
        JSONObject json = new JSONObject();
        try {
            String title = et_title.getText().toString().trim();
            if (StringUtils.isEmptyWithTrim(title)) {
                Toast.makeText(context, "请输入帖子标题", Toast.LENGTH_SHORT).show();
                return;
            } else {
                json.put("title", title);
                String content = editor.getHtml();
                // Adds an inline style to every bare <blockquote> tag so quotes keep their look
                // outside the editor. Tags that already carry attributes do not match and are left
                // unchanged.
                content = content.replace("<blockquote>", "<blockquote style=\"padding:5px;margin: 0 20px;background-color: #f7f7f7;border-left: 6px solid #b4b4b4;word-break: break-word!important; word-break: break-all; font-size: 16px;\">");
                // Content that is exactly "<br>" counts as empty, just like blank text.
                if (StringUtils.isEmptyWithTrim(content) || "<br>".equals(content)) {
                    Toast.makeText(context, "请输入帖子内容", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    json.put("content", content);
                    JSONArray jsonArray = new JSONArray();
                    int index = 0;
                    // Sends only the uploaded paths still present in the HTML, keeping upload
                    // order. For example, if iconPaths is [a, b, c] and b was removed from the
                    // text, the array becomes ["a", "c"] at indexes 0 and 1.
                    for (String iconPath : iconPaths) {
                        if (content.contains(iconPath)) {
                            jsonArray.put(index, iconPath);
                            index++;
                        }
                    }
                    json.put("icons", jsonArray);
                    json.put("type", "2");
                    // The video is attached only when both its id and its cover path are set,
                    // which also leaves out half-finished uploads.
                    if (StringUtils.isNotEmptyString(videoFileId) && StringUtils.isNotEmptyString(void_icon)) {
                        json.put("void_id", videoFileId);
                        json.put("void_icon", void_icon);
                    }
                    json.put("circle_id", circle_id);
                    json.put("token", token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());
        http.post(RequestPathConfig.SET_INVITATION_CODE, params, this);
        // The dialog is closed in onFinished once the publish request ends.
        loading.setMessage("正在发布,请稍候...");
        loading.show();
    }

    @Override
    public void onSuccess(int what, String result) {
        // Tag 291 is the cover upload. Its success starts the video upload, and its failure clears
        // the video path and closes the dialog here, because onFinished skips 291.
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
                if (code == 200) {
                    // The editor receives the host prefix plus the returned relative path, while
                    // iconPaths keeps only the relative path. The publish filter's contains()
                    // still matches, because the full URL contains the relative path.
                    editor.setNewLine();
                    editor.insertImage("http://app.sample-host.example" + json.optString("path"));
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
                // The video now counts as attached: delete and look are shown, and the id is taken
                // from the response's "icon" field.
                if (code == 200) {
                    delete.setVisibility(View.VISIBLE);
                    look.setVisibility(View.VISIBLE);
                    videoFileId = json.optString("icon");
                    path = json.optString("icon");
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
                // A publish response is judged by "status" rather than "code". On success the
                // caller gets RESULT_OK with result="1"; otherwise the server's "msg" is shown.
                int code = json.optInt("status");
                if (code == 200) {
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                    Intent resultData = new Intent();
                    resultData.putExtra("result", "1");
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
        // Closes the dialog for every tag except the cover upload, which hands off to the video
        // upload, and image uploads, which may have more images queued.
        if (what != 291 && what != RequestPathConfig.UPLOAD_CODE)
            loading.cancel();
        // Advances through the batch here rather than in onSuccess, so the next image is requested
        // whether or not the previous response reported code 200. For example, with 3 images:
        // index 0 is uploaded from onActivityResult, then onFinished moves to 1 and 2, and at 3,
        // which equals the size, the dialog is closed.
        if (what == RequestPathConfig.UPLOAD_CODE) {
            ++uploadIndex;
            if (uploadIndex < mImages.size()) {
                requestUpLoad(mImages.get(uploadIndex), BitmapFactory.decodeFile(mImages.get(uploadIndex)));
            } else {
                loading.cancel();
            }
        }
    }

    @Override
    public void onError(int what, Throwable t) {
        // Image and video errors only show a toast. A cover error also closes the dialog itself,
        // because onFinished leaves it open for tag 291.
        if (what == RequestPathConfig.UPLOAD_CODE) {
            Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
        } else if (what == RequestPathConfig.UPLOAD_FILE_CODE) {
            Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
        } else if (what == 291) {
            if (loading.isShowing())
                loading.cancel();
            Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理图片、视频选择的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to DWImages. When it reports images, each one is rotated through
        // saveNewImg, stored as the new batch with uploadIndex reset, and the first is uploaded;
        // the rest follow from onFinished.
        DWImages.parserResult(requestCode, data, new DWImages.GetImagesCallback() {
            @Override
            public void onResult(List<String> images) {
                if (images != null && images.size() > 0) {
                    List<String> newImgs = new ArrayList<>();
                    for (String p : images)
                        newImgs.add(saveNewImg(p));
                    mImages = newImgs;
                    uploadIndex = 0;
                    requestUpLoad(newImgs.get(0), BitmapFactory.decodeFile(newImgs.get(0)));
                } else {
                    Toast.makeText(context, "加载照片失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A code 21 result holds a single path in "image_Path", which is uploaded directly without
        // rotation or batching.
        if (requestCode == 21) {
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                requestUpLoad(picturePath, bitmap);
            }
        } else if (requestCode == 85) {
            // 选择视频返回
            if (data != null) {
                videoFilePath = data.getStringExtra("image_Path");
                Bitmap bitmap = getVideoThumb(videoFilePath);
                File file = saveBitmapAsFile(bitmap);
                if (file != null) {
                    requestUpLoad1(file.getPath());
                } else {
                    Toast.makeText(context, "获取视频失败,请重新上传!", Toast.LENGTH_SHORT).show();
                    videoFilePath = "";
                }
            }
        }
    }

    /**
     * 获取视频的缩略图
     *
     * @param videoPath 视频的路径
     * @return 视频中的一帧
     */
    public static Bitmap getVideoThumb(String videoPath) {
        // getFrameAtTime() with no time argument lets the retriever choose a representative frame.
        // The retriever is released before the frame is returned.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap frame = media.getFrameAtTime();
        // release() is wrapped because it is declared to throw IOException; the frame is returned
        // either way.
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG in the root of external storage. The file is named
     * with a 14-digit yyyyMMddHHmmss timestamp, so two saves within the same second use the same
     * file name. Returns null on any failure.
     */
    public static File saveBitmapAsFile(Bitmap bitmap) {
        // 路径
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // 将要保存图片的名称
        Calendar now = new GregorianCalendar();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = simpleDate.format(now.getTime());
        File file = null;
        FileOutputStream out = null;
        try {
            // 打开一个输出流 等待存入
            file = new File(path + fileName + ".jpg");
            out = new FileOutputStream(file);
            // 压缩图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted only when the stream had been opened. In every
            // failure case the caller receives null.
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
     * 照片翻转
     */
    public String saveNewImg(String picturePath) {
        // Images with no rotation, a degree of 0, are returned unchanged. Any positive degree
        // produces a rotated copy.
        int r = PictureSelectUtils.getRotateDegree(picturePath);
        if (r > 0) {
            StringBuffer buffer = new StringBuffer();
            // The copy is named "PictureSelector.<current millis>.jpg" under Constant.DIR_ROOT.
            String pathName = buffer.append(Constant.DIR_ROOT)
                    .append("PictureSelector")
                    .append('.')
                    .append(System.currentTimeMillis())
                    .append(".jpg").toString();
            File takePictureFile = new File(pathName);
            FileOutputStream fos = null;
            try {
                // Creates the parent directories when the file does not exist yet, so the first
                // write into DIR_ROOT succeeds.
                if (!takePictureFile.exists()) {
                    takePictureFile.getParentFile().mkdirs();
                    takePictureFile.createNewFile();
                }
                fos = new FileOutputStream(takePictureFile);
                Bitmap bitmap = PictureSelectUtils.toturn(picturePath, r);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The rotated copy's path replaces the original only after a successful write. On
                // failure the copy is deleted and the original path is returned.
                picturePath = takePictureFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                takePictureFile.delete();
            }
        }
        return picturePath;
    }

}
