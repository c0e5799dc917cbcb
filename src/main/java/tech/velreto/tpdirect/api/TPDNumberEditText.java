/*
 * An EditText that hands its content back as a digit-only buffer, whatever separators the visible
 * text holds.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field whose value is read as its digits alone, without the spaces shown between groups.
 */
public class TPDNumberEditText extends EditText {

    public TPDNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps every character Character.isDigit accepts, in order, so 1234 5678 gives 12345678;
     * empty text gives an empty buffer, never null.
     */
    public StringBuffer getNumber() {
        StringBuffer number = new StringBuffer();
        CharSequence text = getText();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                number.append(text.charAt(i));
            }
        }
        return number;
    }

    public void addTPDTextChangedListener(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
