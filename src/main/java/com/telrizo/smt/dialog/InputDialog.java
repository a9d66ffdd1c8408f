/*
 * Collects one line of text. The title and initial value come from the arguments bundle, and OK
 * hands the current text to OnInputCallback for validation. A null or empty reply closes the
 * dialog; any other reply is shown as a toast and the dialog stays open. Subclasses only swap the
 * layout through layout(), so every layout they return needs views with the ids title, content, ok
 * and cancel.
 */
package com.telrizo.smt.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.ToastUtil;

/**
 * 单行文字输入框
 */
public class InputDialog extends DialogFragment {

    TextView title;
    EditText content;
    OnInputCallback callback;

    /**
     * @param title 标题
     * @param val   初始内容
     */
    public static InputDialog newInstance(String title, String val) {
        return args(new InputDialog(), title, val);
    }

    /**
     * Static and package-private so NumberDialog and TextAreaDialog can pass their own instance
     * and cast the result.
     */
    static InputDialog args(InputDialog dialog, String title, String val) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("val", val);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // NumberDialog returns dialog_number here and TextAreaDialog returns dialog_text_area.
        // Everything else in this method is shared.
        View rootView = inflater.inflate(layout(), null);
        title = rootView.findViewById(R.id.title);
        content = rootView.findViewById(R.id.content);
        title.setText(b.getString("title"));
        // A null "val" is passed to setText, which the platform shows as an empty field.
        content.setText(b.getString("val"));
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, OK does nothing, and only cancel can close the dialog.
                if (callback != null) {
                    // 回调返回错误信息：为空时关闭，否则提示并保持打开
                    String msg = callback.inputContent(content.getText().toString());
                    if (TextUtils.isEmpty(msg)) {
                        dismiss();
                    } else {
                        // For example, if the callback returns "required" for empty text, that
                        // word is toasted and the typed input stays in place for correction.
                        ToastUtil.Toasts(getActivity(), msg);
                    }
                }
            }
        });
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /** 输入框的布局，子类换成自己的 */
    protected int layout() {
        return R.layout.dialog_input;
    }

    public InputDialog setCallback(OnInputCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The text is passed as typed, untrimmed, so any trimming or parsing is left to the
     * implementation.
     */
    public interface OnInputCallback {
        /**
         * 返回错误信息，为空或null表示接受输入
         */
        String inputContent(String content);
    }
}
