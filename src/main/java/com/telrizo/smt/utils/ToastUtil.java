/*
 * Shows msg as a short toast, and does nothing when msg is null or empty.
 */
package com.telrizo.smt.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void Toasts(Context context,String msg){
        if (!TextUtils.isEmpty(msg)){
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
