/*
 * Edits a numeric range in two fields. The title and initial min and max come from the arguments,
 * and the ints are shown as text. OK passes both raw strings to OnInputCallback: a null or empty
 * reply closes the dialog, and any other reply is shown as a toast while the dialog stays open.
 * Cancel only dismisses.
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
 * 数字范围输入框（最小值、最大值）
 */
public class RangeInputDialog extends DialogFragment {

    TextView title;
    EditText min;
    EditText max;
    OnInputCallback callback;

    /**
     * @param title 标题
     * @param min   初始最小值
     * @param max   初始最大值
     */
    public static RangeInputDialog newInstance(String title, int min, int max) {
        RangeInputDialog dialog = new RangeInputDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        // Stored as ints, so the fields start as their decimal text; a missing key would read back
        // as 0.
        b.putInt("min", min);
        b.putInt("max", max);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_number_range, null);
        title = rootView.findViewById(R.id.title);
        min = rootView.findViewById(R.id.min);
        max = rootView.findViewById(R.id.max);
        title.setText(b.getString("title"));
        // For example, newInstance("Price", 10, 50) pre-fills "10" and "50".
        min.setText(String.valueOf(b.getInt("min")));
        max.setText(String.valueOf(b.getInt("max")));
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, OK does nothing, and only cancel can close the dialog.
                if (callback != null) {
                    // 回调返回错误信息：为空时关闭，否则提示并保持打开
                    String msg = callback.inputContent(min.getText().toString(), max.getText().toString());
                    if (TextUtils.isEmpty(msg)) {
                        dismiss();
                    } else {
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

    public RangeInputDialog setCallback(OnInputCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns a non-empty message to keep the dialog open and show that message as a toast.
     */
    public interface OnInputCallback {
        /**
         * 返回错误信息，为空或null表示接受输入
         */
        String inputContent(String min, String max);
    }
}
