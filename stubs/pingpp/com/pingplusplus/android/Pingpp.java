// Stand-in for the Ping++ payment SDK's Pingpp: no payment channel is reachable here, so every payment
// comes back unpaid: PaymentActivity answers the caller's onActivityResult(REQUEST_CODE_PAYMENT,
// RESULT_OK, data) with data's "pay_result" = "fail".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1000;

    private static boolean debugLog;

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    public static void createPayment(Activity activity, String charge) {
        if (debugLog) {
            Log.d("Pingpp", "createPayment " + charge);
        }
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
