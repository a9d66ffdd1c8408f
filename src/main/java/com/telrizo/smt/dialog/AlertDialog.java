package com.telrizo.smt.dialog;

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
 * 提示框，只有一个确定按钮
 */
public class AlertDialog extends DialogFragment {

    View.OnClickListener okListener;

    /**
     * @param title 标题
     * @param msg   内容
     */
    public static AlertDialog newInstance(String title, String msg) {
        AlertDialog view = new AlertDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("msg", msg);
        view.setArguments(b);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_alert, null);
        ((TextView) rootView.findViewById(R.id.title)).setText(b.getString("title"));
        ((TextView) rootView.findViewById(R.id.msg)).setText(b.getString("msg"));
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 设置确定按钮的回调，点击后对话框关闭
     */
    public AlertDialog setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }
}
