/*
 * Abstract activity base that fixes the setup order, adds status-bar helpers, and hides the soft
 * keyboard when a touch lands outside the focused EditText. onCreate stores the context and
 * inflates the layout id returned by setContentView(). It then builds the progress dialog and
 * calls initView, initData and initListener in that order. The http.ResultHandler and click
 * callbacks are empty defaults. Touch dispatch reads isAutoHide, captured once at construction, to
 * decide whether the keyboard logic runs.
 */
package com.obbelix.editor.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obbelix.editor.R;
import com.obbelix.editor.http.http;
import com.obbelix.editor.utils.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity implements http.ResultHandler, View.OnClickListener {
    protected ProgressDialog loading;
    protected Context context;
    protected Bundle savedInstanceStateMain;
    private boolean isAutoHide;

    {
        // Runs in the instance initializer, during construction and before any subclass
        // constructor body, so an override of isAutoHide must not depend on subclass fields.
        isAutoHide = isAutoHide();   //判断点击非编辑框自动关闭键盘
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        savedInstanceStateMain = savedInstanceState;
        setContentView(setContentView());
        loading = new ProgressDialog(this);
        loading.setCancelable(true);
        // The dialog can be dismissed with back but not by touching outside it.
        loading.setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    //时间戳（秒）转为字符串,l代表时间戳
    public static String longToTime(long l, String type) {
        // The argument is in seconds, so it is multiplied by 1000 for Date: l = 90 becomes
        // Date(90000), 90 seconds after the epoch, formatted in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(type, Locale.CHINA);
        return sdf.format(new Date(l * 1000));
    }

    /**
     * 设置statusbar
     */
    protected void setStatusBar() {
        // The dark status-bar icon flag exists only from API 23, so older versions get a black bar
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android 6.0
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.titlebar_color), 0);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//字体变黑
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black), 68);
        }
    }

    public void setStatusBarColorChild(View topView) {
        StatusBarUtil.setTranslucentForImageView(this, 0, topView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // Below API 23 the light-status-bar flag is unavailable, so the parent of topView gets
            // a translucent black #33000000 backdrop instead.
            View parent = (View) topView.getParent();
            if (parent != null) {
                parent.setBackgroundColor(Color.parseColor("#33000000"));
            }
        }
    }

    /**
     * 内容布局是否侵入statusBar
     */
    protected void setTranslucentForImageView(boolean isTranslucent, View topView) {
        // True draws content under a transparent status bar, with dark icons on API 23 and above.
        // False gives a solid bar in titlebar_color, or in colorMain on older versions.
        if (isTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setTranslucentForImageView(this, 0, topView);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                StatusBarUtil.setTranslucentForImageView(this, 84, topView);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.titlebar_color), 0);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//字体变黑
            } else {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorMain), 84);
            }
        }
    }

    /**
     * Empty defaults, so subclasses override only the callbacks they use.
     */
    @Override
    public void onSuccess(int what, String result) {

    }

    @Override
    public void onFinished(int what) {

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onNoNetwork(int what) {

    }

    @Override
    public void onError(int what, Throwable e) {

    }

    @Override
    protected void onDestroy() {
        http.cancel();
        super.onDestroy();
    }

    public BaseActivity() {

    }

    protected boolean isAutoHide() {
        return true;
    }

    /**
     * 读取相册需要存储权限：已有时返回 true，否则请求权限并返回 false
     */
    protected boolean onRequestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1; the user's answer arrives later in onRequestPermissionsResult, so
        // callers must act there after this returns false.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;
        if (isAutoHide) {
            View view;
            // On finger down the keyboard may be hidden, then the normal dispatch runs unchanged.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {    //把操作放在用户点击的时候
                view = getCurrentFocus();
                hideSoftInput(view, ev);  // 隐藏软件盘
                return super.dispatchTouchEvent(ev);
            }
            // Other actions follow the usual activity order: the window's views get the event
            // first, and onTouchEvent runs only if none consumed it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            isDispatch = onTouchEvent(ev);
        } else {
            isDispatch = super.dispatchTouchEvent(ev);
        }
        return isDispatch;
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftInput(View view, MotionEvent ev) {
        InputMethodManager imm = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (imm != null && imm.isActive() && isShouldHideInput(view, ev)) {
            // With no focused view, the decor view supplies the window token, so the keyboard
            // still closes.
            if (view == null) {
                view = getWindow().getDecorView();
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否隐藏键盘（点中内容布局外自动关闭键盘）
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null or non-EditText focus always hides the keyboard. An EditText hides it only when
        // the touch falls outside its bounds, so tapping inside the field keeps the keyboard open.
        if (!(v instanceof EditText) || !isPointInView(v, (int) event.getX(), (int) event.getY())) {
            return true;
        }
        return false;
    }

    /**
     * 触摸位置 是否在控件内
     */
    public boolean isPointInView(View v, int x, int y) {
        // Compares against window coordinates from getLocationInWindow, edges included: for a view
        // at (100, 200) measuring 300 by 50, the point (150, 220) is inside and (150, 260) is
        // outside.
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 设置资源引入
     */
    protected abstract int setContentView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件监听
     */
    protected abstract void initListener();

    /**
     * 打开Activity
     */
    protected void openActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 打开Activity
     *
     * @param cls
     * @param intentName  意图名
     * @param intentValue 意图参数
     */
    protected void openActivity(Class cls, String intentName, String intentValue) {
        // Adds a single string extra; intentName is the key the opened activity must read.
        startActivity(new Intent(this, cls).putExtra(intentName, intentValue));
    }
}
