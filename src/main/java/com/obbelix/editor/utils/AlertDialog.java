/*
 * Wraps the platform AlertDialog.Builder so positive and negative button clicks reach the caller's
 * listener without the dialog closing by itself. The listeners are held back while building and
 * the buttons are created with none. After show, each button's click handler is replaced with one
 * that calls the held listener with the dialog and the button id.
 */
package com.obbelix.editor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 按钮点击不会自动关闭弹窗，由按钮的监听决定何时 dismiss
 */
public class AlertDialog {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;

        private Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Passing null still creates the button; the real listener is attached only in show.
            builder.setPositiveButton(text, null);
            positive = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, null);
            negative = listener;
            return this;
        }

        public android.app.AlertDialog show() {
            // getButton returns the buttons only once the dialog has been shown, which is why bind
            // runs after show.
            android.app.AlertDialog dialog = builder.show();
            bind(dialog, DialogInterface.BUTTON_POSITIVE, positive);
            bind(dialog, DialogInterface.BUTTON_NEGATIVE, negative);
            return dialog;
        }

        /**
         * Replacing the button's own click listener removes the platform step that closes the
         * dialog, so the listener has to call dismiss itself. A button whose listener is null is
         * left alone and keeps the platform behaviour of closing the dialog when tapped.
         */
        private static void bind(final android.app.AlertDialog dialog, final int which, final DialogInterface.OnClickListener listener) {
            if (listener != null) {
                dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}
