// Stand-in for the Ping++ SDK's page chrome client of a wap channel (c): a page's file input opens c's
// image chooser.
package com.pingplusplus.android.a;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class c$2 extends WebChromeClient {
    private final c target;

    c$2(c target, WebView view) {
        this.target = target;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        c.access$3400(target, callback);
        return true;
    }
}
