// Stand-in for the Umeng social SDK's ShareAction: shares a web page. There is no share board or
// QQ/WeChat here: open() shares to the first platform of the display list and reports it to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        SHARE_MEDIA platform = displayList[0];
        callback.onStart(platform);
        Log.i("ShareAction", activity.getClass().getSimpleName() + " shares " + media + " to " + platform);
        callback.onResult(platform);
    }
}
