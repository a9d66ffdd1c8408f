// Stand-in for the Ping++ SDK's base of a channel that pays in a web page (a wap channel, handled by
// com.pingplusplus.android.a.c): PaymentActivity shows the channel's page in a WebView. No payment
// completes here: the activity's result stays "pay_result" = "fail" until the user leaves the page.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

public abstract class e {
    /** The page's WebView, b_3 the payment activity, c_3 the page's url, h the channel. */
    protected final WebView a_3;
    protected final Activity b_3;
    protected String c_3;
    protected String h;
    /** The page's file chooser, waiting for the activity result of request code 2. */
    protected ValueCallback<Uri[]> l;
    private final JSONObject charge;

    public e(Activity activity, JSONObject jobj) {
        b_3 = activity;
        charge = jobj;
        a_3 = new WebView(activity);
    }

    /** Sets up the WebView's clients. */
    protected abstract void a();

    /** Reads the charge's channel and page, then opens it. */
    protected abstract void a(JSONObject jobj);

    protected void a(String url, Map<String, String> headers) {
        a_3.loadUrl(url, headers);
    }

    void pay() {
        a();
        b_3.setContentView(a_3);
        a(charge);
    }

    void fileChosen(int resultCode, Intent data) {
        if (l != null) {
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            l.onReceiveValue(uri == null ? null : new Uri[]{uri});
            l = null;
        }
    }
}
