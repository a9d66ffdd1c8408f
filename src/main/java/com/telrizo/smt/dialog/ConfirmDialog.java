/*
 * Builds a centered dialog with a title, a message, OK and cancel. The title and message travel in
 * the arguments bundle, so they are available again when the view is recreated. The listeners are
 * held only in fields set by the chained setters. AlertDialog and ShareDialog reuse args and
 * onCreateView, then adjust the buttons of the inflated view.
 */
package com.telrizo.smt.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;

/**
 * 确认框，确定与取消两个按钮
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * When null, OK only closes the dialog; the same holds for cancellistener.
     */
    View.OnClickListener oklistener;
    View.OnClickListener cancellistener;

    /**
     * @param title 标题
     * @param msg   内容
     */
    public static ConfirmDialog newInstance(String title, String msg) {
        return args(new ConfirmDialog(), title, msg);
    }

    /**
     * Shared with subclasses. It writes the "title" and "msg" keys that onCreateView reads back,
     * then returns the same dialog so callers can cast it to their subclass.
     */
    static ConfirmDialog args(ConfirmDialog dialog, String title, String msg) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("msg", msg);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Has to come before the dialog's content view is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_confirm, null);
        ((TextView) rootView.findViewById(R.id.title)).setText(b.getString("title"));
        ((TextView) rootView.findViewById(R.id.msg)).setText(b.getString("msg"));
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls the listener, so the listener runs while this
                // dialog is already closing. The cancel button follows the same order.
                dismiss();
                if (oklistener != null) {
                    oklistener.onClick(v);
                }
            }
        });
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancellistener != null) {
                    cancellistener.onClick(v);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        // Same sizing as the other dialogs: screen width minus 20dp, centered, and as tall as its
        // content.
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 确定按钮的回调，点击后对话框关闭
     */
    public ConfirmDialog setOklistener(View.OnClickListener oklistener) {
        this.oklistener = oklistener;
        return this;
    }

    /**
     * 取消按钮的回调，点击后对话框关闭
     */
    public ConfirmDialog setCancellistener(View.OnClickListener cancellistener) {
        this.cancellistener = cancellistener;
        return this;
    }
}
