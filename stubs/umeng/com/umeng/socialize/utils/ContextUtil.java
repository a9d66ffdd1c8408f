// Stand-in for the Umeng social SDK's ContextUtil: the app's package name, from the context UMShareAPI.get
// was given, else from the running application.
package com.umeng.socialize.utils;

import android.app.ActivityThread;
import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static String getPackageName() {
        return (context != null ? context : ActivityThread.currentApplication()).getPackageName();
    }
}
