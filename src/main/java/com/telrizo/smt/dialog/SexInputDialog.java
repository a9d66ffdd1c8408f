/*
 * Lets the user pick male, female or no limit, and hands the choice to a callback supplied by the
 * caller. newInstance stores the title and the current value; onCreateView checks the matching
 * radio button and wires OK and cancel; onStart sizes the window. On OK, the checked button's
 * label is mapped back to a code and passed to OnInputCallback.inputContent. An empty reply closes
 * the dialog, while any other reply is shown as a toast and the dialog stays open for another
 * choice.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.ToastUtil;

/**
 * 性别选择输入框
 *
 */
public class SexInputDialog extends DialogFragment {

    TextView title;
    RadioGroup sex_group;
    RadioButton radioMale;
    RadioButton radioFemale;
    RadioButton nolimit;
    View inputlayout;
    OnInputCallback callback;

    /**
     * 生成输入框
     *
     * @param title   标题
     * @param sex     当前的值："1" 男，"2" 女，其他为不限
     * @return SexInputDialog
     */
    public static SexInputDialog newInstance(String title, String sex) {
        SexInputDialog dialog = new SexInputDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("val", sex);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater
                .inflate(R.layout.dialog_sex, null);

        title = rootView.findViewById(R.id.title);
        nolimit = rootView.findViewById(R.id.nolimit);
        radioMale = rootView.findViewById(R.id.radioMale);
        radioFemale = rootView.findViewById(R.id.radioFemale);

        title.setText(b.getString("title"));

        inputlayout = rootView.findViewById(R.id.inputlayout);
        sex_group = rootView.findViewById(R.id.sex_group);
        // Only "1" and "2" select a sex. Null, "0" or any other string falls back to the no-limit
        // button, so one button always starts checked.
        if ("1".equals(b.getString("val"))) {
            radioMale.setChecked(true);
        } else if ("2".equals(b.getString("val"))) {
            radioFemale.setChecked(true);
        } else {
            nolimit.setChecked(true);
        }

        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the OK button does nothing and the dialog stays open. It must
                // be set through setCallback before the user presses OK.
                if (callback != null && getDialog().isShowing()) {
                    int id = sex_group.getCheckedRadioButtonId();
                    RadioButton rb = sex_group.findViewById(id);
                    // The code comes from the label text, not the button id. "男" gives "1", "女"
                    // gives "2", and any other label, such as the no-limit button's, gives "0", so
                    // changing the labels in the layout changes the result.
                    String val = rb.getText().toString();
                    String sex = "0";
                    if ("男".equals(val)) {
                        sex = "1";
                    } else if ("女".equals(val)) {
                        sex = "2";
                    }
                    String msg = callback.inputContent(sex);
                    // TextUtils.isEmpty treats both null and "" as acceptance.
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
                // Cancel closes the dialog without calling the callback.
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

        // The window spans the screen width less 20 dp, converted by DisplayUtils.dip2px. If that
        // conversion gives 60 px on a screen 1080 px wide, the window is 1020 px wide. Its height
        // follows the content.
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);

        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 获取回调函数
     *
     * @return OnInputCallback
     */
    public OnInputCallback getCallback() {
        return callback;
    }

    /**
     * 设置回调函数
     *
     * @param callback 回调函数
     * @return this
     */
    public SexInputDialog setCallback(OnInputCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 接口回调函数
     *
     */
    public interface OnInputCallback {
        /**
         * Returns null or an empty string to accept val and close the dialog, or a message to show
         * the user and keep it open.
         */
        String inputContent(String val);
    }

}
