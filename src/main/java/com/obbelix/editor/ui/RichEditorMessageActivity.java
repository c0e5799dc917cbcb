/*
 * Hosts an HTML rich-text editor for writing a post body and returns the finished HTML to the
 * caller. Toolbar taps all go through onClick, which either calls a formatting method on the
 * editor or switches between the formatting toolbar and the color palette. Images chosen in the
 * picker are uploaded one at a time: onActivityResult starts the first upload, onSuccess inserts
 * each uploaded image into the editor, and onFinished starts the next one, with uploadIndex and
 * mImages shared between these steps. The confirm button puts the HTML in the "result" extra and
 * finishes with RESULT_OK.
 */
package com.obbelix.editor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quasatra.ImagePicker;
import com.quasatra.bean.ImageItem;
import com.quasatra.loader.GlideImageLoader;
import com.quasatra.ui.ImageGridActivity;
import com.obbelix.editor.R;
import com.obbelix.editor.base.BaseActivity;
import com.obbelix.editor.http.RequestPathConfig;
import com.obbelix.editor.http.http;
import com.obbelix.editor.pictureselector.PictureSelector;
import com.obbelix.editor.utils.AlertDialog;
import com.obbelix.editor.utils.AndroidBug5497Workaround;
import com.obbelix.editor.utils.KeyboardStateObserver;
import com.obbelix.editor.utils.StringUtils;
import com.obbelix.editor.utils.ValuesUtils;
import com.obbelix.editor.view.RichEditorNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

//用于帖子正文等
public class RichEditorMessageActivity extends BaseActivity {

    /**
     * The editor's getHtml output is what gets returned; image URLs and links are inserted into it
     * directly.
     */
    private RichEditorNew editor;

    /**
     * The formatting toolbar (tab_child) and the color palette (color_group) are swapped so that
     * at most one of them is visible.
     */
    private View tab_child;
    private View color_group;

    /**
     * A picker singleton set up in initView; ImageGridActivity, opened with request 1001, runs
     * with these settings.
     */
    private ImagePicker imagePicker;

    /**
     * File paths from the latest picker result; uploadIndex points into this list while the
     * uploads are chained.
     */
    private List<String> mImages;
    /**
     * Server-relative paths of successful uploads, added in the order the uploads succeed.
     */
    private List<String> iconPaths = new ArrayList<>();

    @Override
    protected int setContentView() {
        return R.layout.activity_richeditor_message;
    }

    @Override
    protected boolean isAutoHide() {
        return false;
    }

    @Override
    protected void initView() {

        // xUtils has to be initialised before requestUpLoad builds RequestParams and
        // MultipartBody.
        x.Ext.init(getApplication());

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(GlideImageLoader.getInstance());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSelectLimit(9);    //选中数量限制

        AndroidBug5497Workaround.assistActivity(this);

        setStatusBarColorChild(findViewById(R.id.mytitle));

        editor = (RichEditorNew) findViewById(R.id.editor);

        tab_child = findViewById(R.id.tab_child);
        color_group = findViewById(R.id.color_group);

        editor.setPlaceholder("说点儿什么吧~");
        editor.setBackgroundColor(ValuesUtils.getColor(context,R.color.white));
        editor.setTextColor(ValuesUtils.getColor(context,R.color.text_dark));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        findViewById(R.id.text_confirm).setOnClickListener(this);

        findViewById(R.id.img).setOnClickListener(this);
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

        // When the keyboard opens with both panels hidden, the toolbar comes back and the text
        // color is reset to dark. When it closes, only the toolbar is hidden, so an open palette
        // stays open.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                if(tab_child.getVisibility() == View.GONE && color_group.getVisibility() == View.GONE){
                    tab_child.setVisibility(View.VISIBLE);
                    color_group.setVisibility(View.GONE);
                    editor.setTextColor(ValuesUtils.getColor(context,R.color.text_dark));
                }
            }
            @Override
            public void onKeyboardHide() {
                if(tab_child.getVisibility() == View.VISIBLE && color_group.getVisibility() == View.GONE){
                    tab_child.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // A null HTML result is rejected at once. Otherwise blockquotes are styled first, and then
        // blank text or a lone "<br>" also counts as no content.
        if (v.getId() == R.id.text_confirm) {//发送
            String content = editor.getHtml();
            if(content ==null){
                Toast.makeText(context,"请输入帖子内容",Toast.LENGTH_SHORT).show();
            }else {
                // Only opening tags change. For example "<blockquote>hi</blockquote>" keeps its
                // text and closing tag and gains an inline style attribute, so the quote shows
                // styled wherever this HTML is displayed.
                content = content.replace("<blockquote>","" +
                        "<blockquote style=\"padding:5px;margin: 0 20px;background-color: #f7f7f7;border-left: 6px solid #b4b4b4;word-break: break-word!important; word-break: break-all; font-size: 16px;\">");
                if(StringUtils.isEmptyWithTrim(content) || "<br>".equals(content)){
                    Toast.makeText(context,"请输入帖子内容",Toast.LENGTH_SHORT).show();
                }else {
                    Log.w("TAG", "发布内容>>>>>>>>>>>" + content);
                    Intent data = new Intent();
                    data.putExtra("result", content);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
        else if (v.getId() == R.id.upload) {
            PictureSelector.create(this, 85)
                    .selectVideo();
        }
        else if (v.getId() == R.id.img) {

            // onRequestPermissions comes from BaseActivity, and the picker opens only when it
            // returns true.
            if(onRequestPermissions()){
                Intent intent = new Intent(RichEditorMessageActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 1001);
            }

        }
        else if (v.getId() == R.id.aa || v.getId() == R.id.color8) {
            tab_child.setVisibility(View.VISIBLE);
            color_group.setVisibility(View.GONE);
            editor.setTextColor(ValuesUtils.getColor(context,R.color.text_dark));
        }
        else if (v.getId() == R.id.lianjie) {
            showLinkInputView();
        }
        else if (v.getId() == R.id.chexiao) {
            editor.undo();
        }
        else if (v.getId() == R.id.web_child_jiacu) {
            editor.setBold();
        }
        else if (v.getId() == R.id.web_child_qingxie) {
            editor.setItalic();
        }
        else if (v.getId() == R.id.web_child_yinghao) {
            editor.setBlockquote();
        }
        else if (v.getId() == R.id.web_child_heng) {
            editor.setStrikeThrough();
        }
        else if (v.getId() == R.id.web_child_yanse) {
            color_group.setVisibility(View.VISIBLE);
            tab_child.setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.web_child_h1) {
            editor.setHeading(1);
        }
        else if (v.getId() == R.id.web_child_h2) {
            editor.setHeading(2);
        }
        else if (v.getId() == R.id.web_child_h3) {
            editor.setHeading(3);
        }
        else if (v.getId() == R.id.web_child_h4) {
            editor.setHeading(4);
        }
        else if (v.getId() == R.id.color1) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color1));
        }
        else if (v.getId() == R.id.color2) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color2));
        }
        else if (v.getId() == R.id.color3) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color3));
        }
        else if (v.getId() == R.id.color4) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color4));
        }
        else if (v.getId() == R.id.color5) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color5));
        }
        else if (v.getId() == R.id.color6) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color6));
        }
        else if (v.getId() == R.id.color7) {
            editor.setTextColor(ValuesUtils.getColor(context,R.color.web_text_color7));
        }
        else if (v.getId() == R.id.back) {
            finish();
        }
    }


    private void showLinkInputView(){
        final View v = LayoutInflater.from(context).inflate(R.layout.layout_link_input,null);
        // setCancelable is called twice, and the later setCancelable(true) is the one that
        // applies.
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("添加链接")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String t = ((EditText)v.findViewById(R.id.edt_title)).getText().toString().trim();
                        if(StringUtils.isEmptyWithTrim(t)){
                            Toast.makeText(context,"请输入链接名称",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            String s = ((EditText)v.findViewById(R.id.edt)).getText().toString().trim();
                            if(StringUtils.isEmptyWithTrim(s)){
                                Toast.makeText(context,"请输入链接地址",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if(!(s.startsWith("http://") || s.startsWith("https://"))){
                                    s = "https://"+s;
                                }
                                editor.insertLink(s,t);
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * The position in mImages of the upload currently running; onActivityResult resets it to 0 and
     * onFinished increments it.
     */
    private int uploadIndex = 0;
    /**
     * Shows the loading dialog and posts one multipart request with the image width, the image
     * height and the file, tagged UPLOAD_CODE. Because this activity is the callback, the result
     * comes back through onSuccess, onError and onFinished.
     */
    private void requestUpLoad(String path,Bitmap bitmap){
        loading.setMessage("正在加载...");
        loading.show();
        RequestParams params = new RequestParams("http://app.example/api/uploads/upload");

        List<KeyValue> list = new ArrayList<KeyValue>();
        // When decoding fails and the bitmap is null, both dimensions are sent as 0.
        list.add(new KeyValue("imgWidth",bitmap == null ? 0 : bitmap.getWidth()));
        list.add(new KeyValue("imgHight",bitmap == null ? 0 : bitmap.getHeight()));
        list.add(new KeyValue("file",new File(path)));

        MultipartBody body = new MultipartBody(list, "UTF-8");

        params.setRequestBody(body);
        params.setMultipart(true);

        // Moving on to the next file happens in onFinished, not in onSuccess, so a failed file
        // does not stop the chain as long as onFinished is still reported for it.
        http.post(RequestPathConfig.UPLOAD_CODE,params,this);
    }

    @Override
    public void onSuccess(int what,String result) {
        Log.e("TAG",">>>>> http request ："+result);
        if(what== RequestPathConfig.UPLOAD_CODE){
            try {
                JSONObject json = new JSONObject(result);
                if(json.optInt("code")==200){
                    editor.setNewLine();
                    editor.insertImage("http://app.example"+json.optString("path"));
                    iconPaths.add(json.optString("path"));
                }
                else {
                    Toast.makeText(context,"图片上传失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context,"图片上传失败",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinished(int what) {
        if(what== RequestPathConfig.UPLOAD_CODE){
            uploadIndex ++;
            if(uploadIndex < mImages.size()){
                requestUpLoad(mImages.get(uploadIndex),BitmapFactory.decodeFile(mImages.get(uploadIndex)));
            }else {
                loading.cancel();
            }
        }
    }

    @Override
    public void onError(int what, Throwable ex) {
        Log.e("TAG",">>>>> http request error："+ex);
        if(what== RequestPathConfig.UPLOAD_CODE){
            Toast.makeText(context,"图片上传失败",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && data != null) {

            if(mImages==null){
                mImages = new ArrayList<>();
            }

            mImages.clear();

            ArrayList<ImageItem> imgItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (ImageItem item : imgItems){
                Log.e("TAG",">>>>选择的图片路径>>>>>>>>>>>>"+item.path);
                mImages.add(item.path);
            }

            uploadIndex=0;
            requestUpLoad(mImages.get(0),BitmapFactory.decodeFile(mImages.get(0)));

        }

        // Request 21 uploads one image, whose path comes from the "image_Path" extra, and leaves
        // mImages and uploadIndex unchanged.
        if (requestCode == 21 && data != null) {
            String picturePath = data.getStringExtra("image_Path");
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            requestUpLoad(picturePath,bitmap);
        }
    }
}
