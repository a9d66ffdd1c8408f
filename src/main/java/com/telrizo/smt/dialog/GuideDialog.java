/*
 * Shows a guide prompt whose text comes entirely from its layout, so it takes no arguments. OK
 * dismisses and then runs the caller's listener, while close only dismisses. The listener is held
 * in a field and set through the chained setOkListener.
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

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;

/**
 * 新手引导提示：确定后观看引导视频，关闭则下次再提示
 */
public class GuideDialog extends DialogFragment {

    /**
     * When null, OK behaves exactly like close.
     */
    View.OnClickListener okListener;

    public static GuideDialog newInstance() {
        return new GuideDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_guide, null);
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens the
                // guide video is not covered by this dialog.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing runs no callback, so the caller gets no signal and decides on its own
                // when to prompt again.
                dismiss();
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
        // The width is the screen width minus 20dp; with a 60 px margin on a 1080 px screen that
        // gives 1020 px.
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 设置确定按钮的回调，点击后对话框关闭
     */
    public GuideDialog setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }
}
