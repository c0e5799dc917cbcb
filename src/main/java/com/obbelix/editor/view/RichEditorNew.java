/*
 * RichEditor view with shortcuts to insert an image by URL with empty alt text and to add a blank
 * line at the cursor.
 */
package com.obbelix.editor.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 富文本编辑视图，加上插入网络图片和换行
 */
public class RichEditorNew extends RichEditor {

    public RichEditorNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertImage(String url) {
        insertImage(url, "");
    }

    public void setNewLine() {
        // prepareInsert runs before insertHTML so the two breaks land at the editor's saved cursor
        // position.
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('<br><br>');");
    }
}
