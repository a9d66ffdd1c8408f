/*
 * Static access layer over the DAOs from MyApplication's DAO session. It reads and writes shops,
 * users, chat users, system config, shop types and activities, and refreshes some of these tables
 * from server responses. Each method that reads or writes one table locks on that table's DAO, so
 * calls here on the same table run one at a time; clearDb locks on the class instead. The network
 * loaders post through HttpConfig. On a success flag they write rows inside that lock and then run
 * an optional callback. init copies stored chat users into UserUtils and, when a user is logged
 * in, starts the config and shop type refreshes.
 */
package com.telrizo.smt.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Activity;
import com.telrizo.smt.entity.ActivityDao;
import com.telrizo.smt.entity.ChatUser;
import com.telrizo.smt.entity.ChatUserDao;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopDao;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.ShopTypeDao;
import com.telrizo.smt.entity.SysConfig;
import com.telrizo.smt.entity.SysConfigDao;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.entity.UserDao;
import com.telrizo.smt.entity.VideoInfoDao;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class DbUtil {

    /**
     * These fields are set when the class loads, so MyApplication.getDaoSession() must already
     * return a session before any DbUtil member is first used.
     */
    private static ShopDao shopDao = MyApplication.getDaoSession().getShopDao();

    private static UserDao userDao = MyApplication.getDaoSession().getUserDao();

    private static SysConfigDao sysConfigDao = MyApplication.getDaoSession()
            .getSysConfigDao();

    private static ActivityDao activityDao = MyApplication.getDaoSession().getActivityDao();

    private static ShopTypeDao shopTypeDao = MyApplication.getDaoSession().getShopTypeDao();
    public static VideoInfoDao videoDao = MyApplication.getDaoSession()
            .getVideoInfoDao();
    public static com.telrizo.smt.entity.ChatUserDao chatUserDao = MyApplication.getDaoSession()
            .getChatUserDao();

    /**
     * Returns the first row with that id, or null when the query finds none.
     */
    public static Shop getShop(Long shopId) {
        synchronized (shopDao) {
            List<Shop> shops = shopDao.queryBuilder()
                    .where(ShopDao.Properties.Id.eq(shopId)).list();
            return shops != null && shops.size() > 0 ? shops.get(0) : null;
        }
    }

    public static User getUserById(Long uid) {
        synchronized (userDao) {
            List<User> users = userDao.queryBuilder()
                    .where(UserDao.Properties.Id.eq(uid)).list();
            return users != null && users.size() > 0 ? users.get(0) : null;
        }
    }

    /**
     * Matches by username, not by id. An existing row keeps its own id and receives only shop
     * name, nick name, name and avatar; other fields of chatUser are dropped. When no row has that
     * username, the given object is inserted as it is.
     */
    public static void saveOrUpdate(ChatUser chatUser) {
        synchronized (chatUserDao) {
            List<ChatUser> users = chatUserDao
                    .queryBuilder()
                    .where(ChatUserDao.Properties.Username
                            .eq(chatUser.getUsername())).list();
            if (users != null && users.size() > 0) {
                ChatUser user = users.get(0);
                user.setShopName(chatUser.getShopName());
                user.setNickName(chatUser.getNickName());
                user.setName(chatUser.getName());
                user.setAvatar(chatUser.getAvatar());
                chatUserDao.updateInTx(user);
            }
            else {
                chatUserDao.insertInTx(chatUser);
            }
        }
    }

    /**
     * The in-memory copy in UserUtils is filled from the database first, so stored chat users are
     * available before any network reply. The two loads are asynchronous and pass no callback.
     */
    public static void init() {
        synchronized (chatUserDao) {
            //初始用户
            List<ChatUser> chatUsers = chatUserDao.loadAll();
            //同步到内存
            for(ChatUser u:chatUsers) {
                UserUtils.add(u);
            }
        }
        if (MyApplication.getLoginUser()!=null) {
            UserUtils.getChatUser(MyApplication.getLoginUser(), MyApplication.getShop());
            loadSysConfig(MyApplication.getInstance(), null);
            loadShopTypes(MyApplication.getInstance(), null);
        }
    }
    /**
     * Fetches one chat user from the server. The result goes into UserUtils, and it is written to
     * the database only if no row has that username, so an already stored row is left unchanged.
     */
    public static void loadChatUser(String username) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        HttpConfig.post(MyApplication.getInstance(), "/api/loadChatUser", params,
                new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            ChatUser chat = JSON.parseObject(res.getString("result"), ChatUser.class);
                            UserUtils.add(chat);
                            // Clearing the id keeps the server's id out of the insert below.
                            // UserUtils has already received the object before this point.
                            chat.setId(null);
                            synchronized (chatUserDao) {
                                List<ChatUser> list = chatUserDao.queryBuilder().where(ChatUserDao.Properties.Username.eq(chat.getUsername())).list();
                                if (list == null || list.size() == 0) {
                                    chatUserDao.insertInTx(chat);
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Replaces the whole config table with the server's list by deleting and then inserting under
     * one lock, so getAllSysConfig, which takes the same lock, cannot run between the two steps.
     * onLoaded runs only after a success response.
     */
    public static void loadSysConfig(Context context, final Runnable onLoaded) {
        RequestParams params = new RequestParams();
        HttpConfig.post(context, "/api/sys/upgradeNotes", params,
                new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            List<SysConfig> configs = JSON.parseArray(res.getString("result"), SysConfig.class);

                            synchronized (sysConfigDao) {
                                sysConfigDao.deleteAll();
                                sysConfigDao.insertOrReplaceInTx(configs);
                            }
                            if (onLoaded != null) {
                                onLoaded.run();
                            }
                        }
                    }
                });
    }
    /**
     * Same replace-all pattern as loadSysConfig, applied to shop types. The shop type getters wait
     * on the same lock.
     */
    public static void loadShopTypes(Context context, final Runnable onLoaded) {
        RequestParams params = new RequestParams();

        HttpConfig.post(context, "/api/shopAllTypes", params,
                new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            List<ShopType> types = JSON.parseArray(res.getString("result"), ShopType.class);
                            synchronized (shopTypeDao) {
                                shopTypeDao.deleteAll();
                                shopTypeDao.insertOrReplaceInTx(types);
                            }
                            if (onLoaded != null) {
                                onLoaded.run();
                            }
                        }
                    }
                });
    }

    /**
     * Returns the first row of the user table, or null when the table is empty.
     */
    public static User getLoginUser() {
        synchronized (userDao) {
            List<User> users = userDao.loadAll();
            return users != null && users.size() > 0 ? users.get(0) : null;
        }
    }

    /**
     * Local tables are cleared, and the in-memory shop and user are set to null, before
     * registerPushAlias is called.
     */
    public static void exit() {
        DbUtil.clearDb();
        MyApplication.setShop(null);
        MyApplication.setUser(null);
        MyApplication.registerPushAlias();
    }

    /**
     * Does nothing for a null user or a user without id. Deleting the rows with that id and then
     * inserting leaves exactly one user row for the id.
     */
    public static void saveUser(User user, Shop shop) {
        if (user == null || user.getId() == null) {
            return;
        }
        synchronized (userDao) {
            List<User> users = userDao.queryBuilder().where(UserDao.Properties.Id.eq(user.getId())).list();
            if (users != null && users.size() > 0) {
                userDao.deleteInTx(users);
            }
            userDao.insertOrReplaceInTx(user);
        }
        synchronized (shopDao) {
            List<Shop> shops = shopDao.queryBuilder().where(ShopDao.Properties.Id.eq(user.getId())).list();
            if (shops != null && shops.size() > 0) {
                shopDao.deleteInTx(shops);
            }
            // The shop is stored only when both it and its id are non-null.
            if (shop != null && shop.getId() != null) {
                shopDao.insertOrReplaceInTx(shop);
            }
        }
    }

    /**
     * Same user replacement as the two-argument form, with no change to shops.
     */
    public static void saveUser(User user) {
        if (user == null || user.getId() == null) {
            return;
        }
        synchronized (userDao) {
            List<User> users = userDao.queryBuilder().where(UserDao.Properties.Id.eq(user.getId())).list();
            userDao.deleteInTx(users);
            userDao.insertOrReplaceInTx(user);
        }
    }

    /**
     * Rows with the shop's id are deleted first. A shop with a null id is then not inserted.
     */
    public static void saveShop(Shop shop) {
        if (shop == null) {
            return;
        }
        synchronized (shopDao) {
            List<Shop> shops = shopDao.queryBuilder().where(ShopDao.Properties.Id.eq(shop.getId())).list();
            shopDao.deleteInTx(shops);
            if (shop != null && shop.getId() != null) {
                shopDao.insertOrReplaceInTx(shop);
            }
        }
    }

    public static List<SysConfig> getAllSysConfig() {
        synchronized (sysConfigDao) {
            return sysConfigDao.loadAll();
        }
    }

    /**
     * Returns all shop types sorted ascending by the Sort column.
     */
    public static List<ShopType> getAllShopType() {
        synchronized (shopTypeDao) {
            return shopTypeDao.queryBuilder().orderAsc(ShopTypeDao.Properties.Sort).list();
        }
    }

    /**
     * Root types are those whose Parent column is null, sorted by Sort.
     */
    public static List<ShopType> getRootShopType() {
        synchronized (shopTypeDao) {
            return shopTypeDao.queryBuilder().where(ShopTypeDao.Properties.Parent.isNull()).orderAsc(ShopTypeDao.Properties.Sort).list();
        }
    }

    /**
     * Returns the one type with that id, or null when none matches.
     */
    public static ShopType getShopTypeById(Long type) {
        synchronized (shopTypeDao) {
            return shopTypeDao.queryBuilder().where(ShopTypeDao.Properties.Id.eq(type)).unique();
        }
    }

    public static List<Activity> getAllActivity() {
        synchronized (activityDao) {
            return activityDao.loadAll();
        }
    }

    /**
     * Replaces all stored activities with the given list under the activity DAO lock.
     */
    public static void saveActivity(List<Activity> list) {
        synchronized (activityDao) {
            activityDao.deleteAll();
            activityDao.insertInTx(list);
        }
    }

    /**
     * Deletes shops, users, shop types, videos and chat users; system config and activity rows are
     * kept.
     */
    public static synchronized void clearDb() {
        shopDao.deleteAll();
        userDao.deleteAll();
        shopTypeDao.deleteAll();
        videoDao.deleteAll();
        DbUtil.chatUserDao.deleteAll();
    }

    /**
     * A root of 0 matches both parent 0 and a null parent, so top-level types are found either way
     * they are stored. Any other value matches only that parent id. Both branches sort by Sort.
     */
    public static List<ShopType> getShopTypeByParent(Long root) {
        synchronized (shopTypeDao) {
            List<ShopType> list = null;
            if (root == 0) {
                list = shopTypeDao.queryBuilder()
                        .whereOr(ShopTypeDao.Properties.Parent.eq(root), ShopTypeDao.Properties.Parent.isNull())
                        .orderAsc(ShopTypeDao.Properties.Sort).list();
            } else {
                list = shopTypeDao.queryBuilder().where(ShopTypeDao.Properties.Parent.eq(root))
                        .orderAsc(ShopTypeDao.Properties.Sort).list();
            }
            return list;
        }
    }
}
