/*
 * Asks the user to choose between two payment ways and reports the choice as a string code. The
 * title and message come from the arguments: an empty title keeps the layout's default, and an
 * empty message is hidden. OK dismisses and then passes "alipay" or "wx" to PayWaySelect, while
 * cancel only dismisses.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;

/**
 * 支付方式选择：支付宝（"alipay"）或微信（"wx"）
 */
public class PayWayDialog extends DialogFragment {

    /**
     * Only this button is read, so any other state, including no button checked, maps to "wx".
     */
    RadioButton zhifubao;
    PayWaySelect oklistener;

    /**
     * @param title 标题，为空时用布局中的默认标题
     * @param msg   说明，为空时不显示
     */
    public static PayWayDialog newInstance(String title, String msg) {
        PayWayDialog dialog = new PayWayDialog();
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
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_pay_way, null);
        // A null or empty title leaves the title the layout already shows.
        if (!TextUtils.isEmpty(b.getString("title"))) {
            ((TextView) rootView.findViewById(R.id.title)).setText(b.getString("title"));
        }
        TextView msg = (TextView) rootView.findViewById(R.id.msg);
        if (TextUtils.isEmpty(b.getString("msg"))) {
            // GONE rather than empty text, so the message takes no space in the layout.
            msg.setVisibility(View.GONE);
        } else {
            msg.setText(b.getString("msg"));
        }
        zhifubao = (RadioButton) rootView.findViewById(R.id.zhifubao);
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and the callback receives only
                // the code string.
                dismiss();
                if (oklistener != null) {
                    // For example, with the zhifubao button checked the callback gets "alipay";
                    // otherwise it gets "wx".
                    oklistener.onPayWaySelect(zhifubao.isChecked() ? "alipay" : "wx");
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
        // The width is the screen width minus 20dp, centered like the other dialogs.
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 确定后回调所选的支付方式
     */
    public PayWayDialog setOklistener(PayWaySelect oklistener) {
        this.oklistener = oklistener;
        return this;
    }

    public interface PayWaySelect {
        void onPayWaySelect(String payWay);
    }
}
