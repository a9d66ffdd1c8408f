/*
 * A ConfirmDialog whose OK button shows a caller-given label. It keeps the parent's cancel button,
 * listeners and dismiss-then-callback order.
 */
package com.telrizo.smt.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrizo.smt.R;

/**
 * 分享提示框，确定按钮的文字由调用者给出
 */
public class ShareDialog extends ConfirmDialog {

    /**
     * @param title 标题
     * @param msg   内容
     * @param ok    确定按钮的文字
     */
    public static ShareDialog newInstance(String title, String msg, String ok) {
        ShareDialog dialog = (ShareDialog) args(new ShareDialog(), title, msg);
        // Adds the "ok" key to the same bundle args attached, alongside "title" and "msg".
        dialog.getArguments().putString("ok", ok);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(R.id.ok)).setText(getArguments().getString("ok"));
        return rootView;
    }
}
