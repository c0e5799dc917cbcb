/*
 * Confirmation dialog built on BaseDialog from the dialog_tips layout. initView binds the title,
 * the message and the two buttons, sets the default cancel and confirm labels and registers both
 * buttons for clicks. A press on either button reaches onViewClick, which passes the view to the
 * OnClick listener if one is set and then dismisses the dialog. Both buttons share one callback,
 * so the listener tells them apart by the view's id.
 */
package com.obbelix.editor.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obbelix.editor.R;
import com.obbelix.editor.base.BaseDialog;

//提示弹窗
public class TipsDialog extends BaseDialog {
    private OnClick mClick = null;

    private TextView tv_tips;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private TextView text_tip_title;

    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, OnClick click) {
        super(context);
        mClick = click;
    }

    /**
     * Replaces any listener given to the constructor. This overload takes an OnClick, unlike the
     * int-id form called in initView.
     */
    public void setOnClickListener(OnClick click) {
        mClick = click;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initWindow() {
        windowDeploy(-1f, -2f, Gravity.CENTER);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
    @Override
    protected void initView() {
        text_tip_title = (TextView) getView(R.id.text_tip_title);
        tv_tips = (TextView) getView(R.id.tv_tips);
        tv_cancel = (TextView) getView(R.id.tv_cancel);
        tv_confirm = (TextView) getView(R.id.tv_confirm);

        setCancelText("取消");
        setConfirmText("确定");
        setOnClickListener(R.id.tv_cancel);
        setOnClickListener(R.id.tv_confirm);

    }

    /**
     * The text setters use fields assigned in initView, so initView must run first; before that
     * these fields are null.
     */
    public void setTipsTitle(String title){
        text_tip_title.setText(title);
    }
    public void setTips(String tips){
        tv_tips.setText(tips);
    }

    public void setCancelText(String cancelText){
        tv_cancel.setText(cancelText);
    }

    public void setConfirmText(String confirmText){
        tv_confirm.setText(confirmText);
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        int vid = v.getId();
        // Clicks on any other view are ignored here and leave the dialog open.
        if (vid == R.id.tv_cancel || vid == R.id.tv_confirm) {
            if (mClick != null) {
                mClick.click(v);
            }
            dismiss();
        }
    }

    public interface OnClick {
        void click(View v);
    }
}
