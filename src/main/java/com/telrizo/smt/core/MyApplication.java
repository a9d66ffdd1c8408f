package com.telrizo.smt.core;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.telrizo.smt.entity.DaoMaster;
import com.telrizo.smt.entity.DaoSession;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.SysInfoUtil;

/**
 * 应用入口：打开数据库，恢复登录的用户和商铺
 */
public class MyApplication extends Application {

    public static boolean debug = false;
    /** Set at login: the launcher then checks for a new version once. */
    public static boolean update = false;

    private static MyApplication instance;
    private static DaoSession daoSession;
    private static User user;
    private static Shop shop;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "smt-db").getWritableDb()).newSession();
        user = DbUtil.getLoginUser();
        if (user != null) {
            shop = DbUtil.getShop(user.getId());
        }
        DbUtil.init();
        new Handler().post(new SysInfoUtil(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static User getLoginUser() {
        return user;
    }

    public static void setUser(User user) {
        MyApplication.user = user;
    }

    public static Shop getShop() {
        return shop;
    }

    public static void setShop(Shop shop) {
        MyApplication.shop = shop;
    }

    /**
     * The push alias is the logged-in user's name, or none after logout. No push service is part of
     * the app, so it is only logged.
     */
    public static void registerPushAlias() {
        Log.i("MyApplication", "push alias: " + (user == null ? "" : user.getUsername()));
    }
}
