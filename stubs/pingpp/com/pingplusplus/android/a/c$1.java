// Stand-in for the Ping++ SDK's page client of a wap channel (c): the page's links open in its WebView.
package com.pingplusplus.android.a;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class c$1 extends WebViewClient {
    c$1(c target, WebView view) {
    }
}
