/*
 * Extends e to set up its web view clients, open a system image chooser when a file is requested,
 * and read a target URL out of a JSON object before passing it to a(url, null). The URL comes from
 * credential keyed by the "channel" value, which is also kept in h, and the URL is stored in c_3.
 */
package com.pingplusplus.android.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.Objects;

import org.json.JSONObject;

public class c extends com.pingplusplus.android.e{

    boolean o = true;

    public c(Activity activity, JSONObject jobj) {
        super(activity, jobj);
    }

    @Override
    protected void a() {
        a_3.setWebViewClient(new c$1(this, Objects.requireNonNull(a_3)));

        a_3.setWebChromeClient(new c$2(this, Objects.requireNonNull(a_3)));

     }

    /**
     * Keeps the callback in l so the chooser result can be delivered later; the chooser is started
     * with request code 2 and offers only openable image content.
     */
    private void a(ValueCallback<Uri[]> filePathCallback) {
        this.l = filePathCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        Intent intent2 = new Intent("android.intent.action.CHOOSER");
        intent2.putExtra("android.intent.extra.INTENT", intent);
        intent2.putExtra("android.intent.extra.TITLE", "Image Chooser");
        b_3.startActivityForResult(intent2, 2);
    }

    /**
     * Static package-level entry that forwards to the private a(ValueCallback), so other classes
     * in this package can open the chooser.
     */
    static void access$3400(c target, ValueCallback callback) {
        target.a(callback);
    }

    @Override
    protected void a(JSONObject jobj) {
        h = jobj.optString("channel");
        JSONObject credential = jobj.optJSONObject("credential");
        String url = "";
        // For most channels credential maps the channel name straight to a URL string, e.g.
        // channel "x" reads credential.x; for "qgbc_wap" it holds an object whose "url" field is
        // used instead.
        if (! "qgbc_wap".equals(h)) {
            url = credential.optString(h);
        }else{
            JSONObject channelCredential = credential.optJSONObject(h);
            url = channelCredential.optString("url");
        }

        c_3 = url;
        a(url, null);
    }
}
