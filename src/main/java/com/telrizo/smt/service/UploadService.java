/*
 * Bound service that gives local clients a direct reference to itself through LocalBinder.
 * onCreate builds a Notification with ticker text, the default sound and the auto-cancel flag, and
 * stores it in a field along with the system NotificationManager.
 */
package com.telrizo.smt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class UploadService extends Service {

    Notification notification;
    NotificationManager notificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * getService has package access, so only callers in this package can reach the instance.
     */
    public class LocalBinder extends Binder {
        UploadService getService(){
            return UploadService.this;
        }
    }

    @Override
    public void onCreate() {
        notification = new Notification();
        notification.tickerText = "视频上传";
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    private void showNotification(String text){

    }
}
