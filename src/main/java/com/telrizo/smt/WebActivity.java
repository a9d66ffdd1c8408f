/*
 * Shows a single web page under a title bar with no right button. The back button closes the
 * screen instead of stepping back through page history.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.view.TitleBarView;

/**
 * 网页：标题取extra "title"，加载extra "url"
 */
public class WebActivity extends BaseActivity {

    TitleBarView titlebar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(getIntent().getStringExtra("title"));
        titlebar.setRightBtnVisable(false);
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        // 链接在本页内打开，不跳到外部浏览器
        webView.setWebViewClient(new WebViewClient());
        // The caller must supply the "url" extra. The page loads once, when the screen is created.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
