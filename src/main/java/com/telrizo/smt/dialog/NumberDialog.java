/*
 * Number entry that keeps all of InputDialog's behaviour and swaps in the dialog_number layout.
 */
package com.telrizo.smt.dialog;

import com.telrizo.smt.R;

/**
 * 数字输入框
 */
public class NumberDialog extends InputDialog {

    public static NumberDialog newInstance(String title, String val) {
        // The cast holds because args returns the instance it was given.
        return (NumberDialog) args(new NumberDialog(), title, val);
    }

    @Override
    protected int layout() {
        return R.layout.dialog_number;
    }
}
