/*
 * Inherits FileProvider unchanged, under a distinct class name.
 */
package com.obbelix.editor.pictureselector;

import android.support.v4.content.FileProvider;

public class HtmlEditorSdkProvider extends FileProvider {
}
