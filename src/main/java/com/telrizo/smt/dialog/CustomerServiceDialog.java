/*
 * Shows the customer service phone number taken from the servicePhone system configuration entry.
 * It first shows whatever configuration is already stored, then asks DbUtil.loadSysConfig to load
 * it again and passes a Runnable that redisplays the number. The call button opens the dialer
 * through ACTION_DIAL, and close only dismisses.
 */
package com.telrizo.smt.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.telrizo.smt.entity.SysConfig;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.LifeUtils;

import java.util.List;

/**
 * 客户服务：标题与客服电话（可拨打），一个关闭按钮
 */
public class CustomerServiceDialog extends DialogFragment {
    TextView msg;
    View call;
    /**
     * Stays null until showPhone finds a servicePhone entry.
     */
    String phone;

    public static CustomerServiceDialog newInstance() {
        return new CustomerServiceDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_customer_service, null);
        msg = (TextView) rootView.findViewById(R.id.msg);
        call = rootView.findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in, and the user still has
                // to press call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                dismiss();
            }
        });
        // The first pass uses the stored configuration, so a known number appears without waiting
        // for the load.
        showPhone();
        DbUtil.loadSysConfig(getActivity(), new Runnable() {
            @Override
            public void run() {
                // The Runnable may run after the dialog has been dismissed, so it redisplays only
                // when LifeUtils.isAlive reports this fragment alive.
                if (LifeUtils.isAlive(CustomerServiceDialog.this)) {
                    showPhone();
                }
            }
        });
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * 客服电话取自系统配置servicePhone，有时显示并可拨打
     */
    private void showPhone() {
        // With a null list nothing changes: the message keeps its layout text and the call button
        // keeps its layout visibility.
        List<SysConfig> list = DbUtil.getAllSysConfig();
        if (list != null) {
            for (SysConfig s : list) {
                // The loop does not stop at the first match, so when several servicePhone entries
                // exist, the last one's content is the one shown and dialed.
                if ("servicePhone".equals(s.getName())) {
                    phone = s.getContent();
                    msg.setText("客服电话：" + phone);
                    call.setVisibility(View.VISIBLE);
                }
            }
        }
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
        // Sized like the other dialogs: screen width minus 20dp, centered.
        win.setAttributes(params);
    }
}
