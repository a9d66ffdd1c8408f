/*
 * Multi-line text entry that keeps all of InputDialog's behaviour and swaps in the
 * dialog_text_area layout.
 */
package com.telrizo.smt.dialog;

import com.telrizo.smt.R;

/**
 * 多行文字输入框
 */
public class TextAreaDialog extends InputDialog {

    public static TextAreaDialog newInstance(String title, String val) {
        // The cast holds because args returns the instance it was given.
        return (TextAreaDialog) args(new TextAreaDialog(), title, val);
    }

    @Override
    protected int layout() {
        return R.layout.dialog_text_area;
    }
}
