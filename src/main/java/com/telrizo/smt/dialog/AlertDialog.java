/*
 * Shows a ConfirmDialog with its cancel button hidden, so the user can only acknowledge the
 * message; the title and message use the same argument bundle that ConfirmDialog builds.
 */
package com.telrizo.smt.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrizo.smt.R;

/**
 * 提示框，只有一个确定按钮
 */
public class AlertDialog extends ConfirmDialog {

    /**
     * @param title 标题
     * @param msg   内容
     */
    public static AlertDialog newInstance(String title, String msg) {
        // The cast holds because args returns the same instance it was given.
        return (AlertDialog) args(new AlertDialog(), title, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the parent has inflated the layout and wired both buttons, so this only
        // removes cancel from view.
        rootView.findViewById(R.id.cancel).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * 设置确定按钮的回调，点击后对话框关闭
     */
    public AlertDialog setOkListener(View.OnClickListener okListener) {
        setOklistener(okListener);
        return this;
    }
}
