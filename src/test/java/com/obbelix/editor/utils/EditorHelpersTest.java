/*
 * Exercises editor helpers: TipsDialog's texts and buttons, the keyboard hiding BaseActivity does
 * on touches, BaseActivity.longToTime, and the SaveEdtiorData draft singleton. FormActivity gives
 * BaseActivity a layout with a text field and empty init hooks. The ActiveKeyboard shadow ties
 * InputMethodManager.isActive to the soft input's visibility, so showing and hiding the keyboard
 * can be observed.
 */
package com.obbelix.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.editor.R;
import com.obbelix.editor.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorHelpersTest {

    /** A screen built on BaseActivity with a text field and the default keyboard hiding. */
    public static class FormActivity extends BaseActivity {
        @Override
        protected int setContentView() {
            // BaseActivity inflates the layout whose id is returned here; it holds the edt_title
            // field used by the touch test.
            return R.layout.layout_link_input;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initListener() {
        }
    }

    @Test
    public void tipsDialogShowsItsTextsAndEitherButtonCallsThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both buttons run through the same checks, each on a new dialog with its own click list.
        for (int button : new int[]{R.id.tv_confirm, R.id.tv_cancel}) {
            List<Integer> clicks = new ArrayList<>();
            TipsDialog dialog = new TipsDialog(activity, v -> clicks.add(v.getId()));
            dialog.show();
            dialog.setTipsTitle("提示");
            dialog.setTips("确定删除吗");
            dialog.setConfirmText("删除");
            assertEquals("提示", ((TextView) dialog.findViewById(R.id.text_tip_title)).getText().toString());
            assertEquals("确定删除吗", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
            assertEquals("删除", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
            // The cancel text is never set, so this checks the dialog's default.
            assertEquals("取消", ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
            dialog.findViewById(button).performClick();
            // Either button passes its own view to the listener exactly once and dismisses the
            // dialog.
            assertEquals(List.of(button), clicks);
            assertFalse(dialog.isShowing());
        }
    }

    /** The device's input method: active while its keyboard shows. */
    @Implements(InputMethodManager.class)
    public static class ActiveKeyboard extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            // isActive reports true only while showSoftInput has left the keyboard visible and
            // nothing has hidden it since.
            return isSoftInputVisible();
        }
    }

    @Test
    @Config(shadows = ActiveKeyboard.class)
    public void aTouchOutsideTheFocusedFieldHidesTheKeyboard() {
        FormActivity screen = Robolectric.buildActivity(FormActivity.class).setup().visible().get();
        EditText field = screen.findViewById(R.id.edt_title);
        field.requestFocus();
        // Makes the activity's current focus the field regardless of window focus.
        shadowOf(screen).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(Activity.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager keyboard = shadowOf(imm);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        // Window coordinates of the field's top-left corner; both touches are placed relative to
        // it.
        field.getLocationInWindow(at);

        // One pixel inside the corner lands in the field, so the keyboard stays.
        screen.dispatchTouchEvent(touch(at[0] + 1, at[1] + 1));
        assertTrue("a touch in the field keeps it", keyboard.isSoftInputVisible());
        // Three field heights plus 200 pixels below the field's top is outside it, so the keyboard
        // is hidden.
        screen.dispatchTouchEvent(touch(at[0] + 1, at[1] + field.getHeight() * 3 + 200));
        assertFalse(keyboard.isSoftInputVisible());
    }

    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN with equal down and event times and no meta state.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void longToTimeAndDrafts() {
        // 1,000,000,000 read as seconds after the epoch falls in 2001, while read as milliseconds
        // it would still be 1970. So longToTime treats its argument as seconds.
        assertEquals("2001", BaseActivity.longToTime(1_000_000_000L, "yyyy"));
        // SaveEdtiorData is a singleton, so what is saved stays for later reads until it is
        // cleared.
        SaveEdtiorData drafts = SaveEdtiorData.getInstance();
        drafts.onSaveEditorAction("t", "/v.mp4", "/c.jpg", "9", "<p>x</p>");
        assertEquals("t /v.mp4 /c.jpg 9 <p>x</p>", drafts.getEditorTitle() + " " + drafts.getEditorVideoPath() + " "
                + drafts.getEditorVideoIcon() + " " + drafts.getEditorVideoId() + " " + drafts.getEditorContent());
        drafts.onClearEditorAction();
        // The concatenation is empty only if every getter returns an empty string; a null would
        // show up as the text "null".
        assertEquals("", drafts.getEditorTitle() + drafts.getEditorVideoPath() + drafts.getEditorVideoIcon()
                + drafts.getEditorVideoId() + drafts.getEditorContent());
    }
}
