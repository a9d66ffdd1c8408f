// Stand-in for the Umeng social SDK's UMShareAPI: QQ/WeChat sign-in. There is no QQ or WeChat here:
// the signed-in account is the one the system properties umeng.<platform>.uid / .name / .gender /
// .iconurl name (platform in lower case, e.g. umeng.qq.uid, umeng.weixin.uid), read at each call.
// Without a uid the platform counts as not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        ContextUtil.setContext(context.getApplicationContext());
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String key = "umeng." + platform.name().toLowerCase() + ".";
        String uid = System.getProperty(key + "uid");
        listener.onStart(platform);
        if (uid == null || uid.isEmpty()) {
            listener.onError(platform, 0, new Throwable("没有安装应用: " + platform + " (no " + key + "uid set)"));
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("name", System.getProperty(key + "name"));
        map.put("gender", System.getProperty(key + "gender"));
        map.put("iconurl", System.getProperty(key + "iconurl"));
        listener.onComplete(platform, 0, map);
    }

    // Sign-in answers at once in getPlatformInfo: no result is pending here.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
