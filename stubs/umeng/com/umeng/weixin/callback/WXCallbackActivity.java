// Stand-in for the Umeng social SDK's WXCallbackActivity: the screen WeChat returns to. No WeChat
// answers here, so it just closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
