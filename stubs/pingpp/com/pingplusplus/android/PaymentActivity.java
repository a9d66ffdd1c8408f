// Stand-in for the Ping++ payment SDK's payment screen: no payment channel is reachable here, so it
// returns at once with RESULT_OK and "pay_result" = "fail" (never "success").
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "charge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        setResult(RESULT_OK, result);
        finish();
    }
}
