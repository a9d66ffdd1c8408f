// Stand-in for the Ping++ payment SDK's payment screen: no payment channel is reachable here, so it
// returns at once with RESULT_OK and "pay_result" = "fail" (never "success"); a wap channel's charge
// shows its page (com.pingplusplus.android.a.c) first, and leaving it returns the same result.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingplusplus.android.a.c;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "charge";

    private e page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        setResult(RESULT_OK, result);
        try {
            JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
            if (charge.optString("channel").endsWith("_wap")) {
                page = new c(this, charge);
                page.pay();
                return;
            }
        } catch (JSONException ex) {
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && page != null) {
            page.fileChosen(resultCode, data);
        }
    }
}
