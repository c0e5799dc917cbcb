/*
 * Reports soft keyboard show and hide by watching the window insets applied to the decor view, and
 * calls the listener only when the state flips.
 */
package com.obbelix.editor.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

/**
 * 监听软键盘的显示和隐藏：窗口底部被占去四分之一以上的高度即为键盘显示
 */
public class KeyboardStateObserver {

    private OnKeyboardVisibilityListener listener;
    /**
     * Starts false, so a first insets pass with no keyboard calls nothing.
     */
    private boolean keyboardShown;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Replaces any insets listener already set on the decor view.
        decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Example: a view 2000 px tall with a 900 px bottom inset counts as shown, since
                // 900 > 500, while a 120 px navigation bar inset does not.
                boolean shown = insets.getSystemWindowInsetBottom() > v.getHeight() / 4;
                if (shown != keyboardShown && listener != null) {
                    if (shown) {
                        listener.onKeyboardShow();
                    } else {
                        listener.onKeyboardHide();
                    }
                }
                // Updated even with no listener, so a listener set later hears only the next
                // change.
                keyboardShown = shown;
                // Passes the insets on to the view's default handling.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
