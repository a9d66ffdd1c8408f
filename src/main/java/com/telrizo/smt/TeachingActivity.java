/*
 * Shows the usage tutorial served at the /teaching path under BASE_URL in a WebView, reusing the
 * help-detail layout. The title bar's back button closes the screen.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.view.TitleBarView;

/**
 * 使用教程
 */
public class TeachingActivity extends BaseActivity {
    TitleBarView titleBar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("使用教程");
        titleBar.setRightBtnVisable(false);
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page loads once, when the screen is created.
        webView.loadUrl(HttpConfig.BASE_URL + "/teaching");
    }
}
