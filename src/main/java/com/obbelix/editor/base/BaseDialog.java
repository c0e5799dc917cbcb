/*
 * Base for dialogs that build their content from a layout id given by a subclass and send clicks
 * on chosen child views to one handler. onCreate runs a fixed sequence: drop the title, inflate
 * and set the layout, then call initWindow, initView and initData, so views can be looked up from
 * initView onward. setOnClickListener registers the dialog itself, and onClick forwards every
 * click to onViewClick.
 */
package com.obbelix.editor.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗基类：onCreate 时依次 initLayoutId、initWindow、initView、initData
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    private View view;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content has
        // been set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflated root is kept so getView can search it.
        view = LayoutInflater.from(getContext()).inflate(initLayoutId(), null);
        setContentView(view);
        initWindow();
        initView();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    protected View getView(int id) {
        // view is null until onCreate has run, so this and setOnClickListener only work from
        // initView onward.
        return view.findViewById(id);
    }

    protected void setOnClickListener(int id) {
        getView(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * 宽高大于 0 时为屏幕宽高的比例，否则为 LayoutParams 的值（-1 MATCH_PARENT，-2 WRAP_CONTENT）
     */
    protected void windowDeploy(float width, float height, int gravity) {
        Window window = getWindow();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: width 0.8 on a 1080 px wide screen gives 864 px, width -2 stays -2
        // (WRAP_CONTENT), and width 0 gives a width of 0.
        params.width = width > 0 ? (int) (metrics.widthPixels * width) : (int) width;
        params.height = height > 0 ? (int) (metrics.heightPixels * height) : (int) height;
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
