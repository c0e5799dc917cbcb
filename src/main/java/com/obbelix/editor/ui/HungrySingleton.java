package com.obbelix.editor.ui;

/**
 * RichEditorActivity 持有的字段类型，尚无成员被调用
 */
public class HungrySingleton {
}
