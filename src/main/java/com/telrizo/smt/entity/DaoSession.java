/*
 * Holds one greenDAO session over a database, together with the eight entity DAOs that share it.
 * The constructor takes the shared config map and gives each DAO its own cloned config, with an
 * identity scope of the requested type. It then builds each DAO on that config and registers it
 * under its entity class, so the session's generic methods can find it. clear() empties all eight
 * identity scopes, and the getters return the DAOs built once in the constructor.
 */
package com.telrizo.smt.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig activityDaoConfig;
    private final DaoConfig chatUserDaoConfig;
    private final DaoConfig helpDaoConfig;
    private final DaoConfig shopDaoConfig;
    private final DaoConfig shopTypeDaoConfig;
    private final DaoConfig sysConfigDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig videoInfoDaoConfig;

    private final ActivityDao activityDao;
    private final ChatUserDao chatUserDao;
    private final HelpDao helpDao;
    private final ShopDao shopDao;
    private final ShopTypeDao shopTypeDao;
    private final SysConfigDao sysConfigDao;
    private final UserDao userDao;
    private final VideoInfoDao videoInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the caller's map untouched, so sessions built from the same map each get
        // their own identity scope. If the map has no entry for any of the eight DAO classes, this
        // constructor throws NullPointerException.
        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        // With a scope type that caches, loading the same key twice in this session returns the
        // same object until clear() is called.
        activityDaoConfig.initIdentityScope(type);

        chatUserDaoConfig = daoConfigMap.get(ChatUserDao.class).clone();
        chatUserDaoConfig.initIdentityScope(type);

        helpDaoConfig = daoConfigMap.get(HelpDao.class).clone();
        helpDaoConfig.initIdentityScope(type);

        shopDaoConfig = daoConfigMap.get(ShopDao.class).clone();
        shopDaoConfig.initIdentityScope(type);

        shopTypeDaoConfig = daoConfigMap.get(ShopTypeDao.class).clone();
        shopTypeDaoConfig.initIdentityScope(type);

        sysConfigDaoConfig = daoConfigMap.get(SysConfigDao.class).clone();
        sysConfigDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        videoInfoDaoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoDaoConfig.initIdentityScope(type);

        activityDao = new ActivityDao(activityDaoConfig, this);
        chatUserDao = new ChatUserDao(chatUserDaoConfig, this);
        helpDao = new HelpDao(helpDaoConfig, this);
        shopDao = new ShopDao(shopDaoConfig, this);
        shopTypeDao = new ShopTypeDao(shopTypeDaoConfig, this);
        sysConfigDao = new SysConfigDao(sysConfigDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);

        // Activity here is this package's entity class, not the Android one. Registration maps
        // each entity class to its DAO, which calls such as insert or load on the session rely on.
        registerDao(Activity.class, activityDao);
        registerDao(ChatUser.class, chatUserDao);
        registerDao(Help.class, helpDao);
        registerDao(Shop.class, shopDao);
        registerDao(ShopType.class, shopTypeDao);
        registerDao(SysConfig.class, sysConfigDao);
        registerDao(User.class, userDao);
        registerDao(VideoInfo.class, videoInfoDao);
    }
    
    /**
     * Drops cached entities so later queries read rows from the database again. No stored data is
     * deleted.
     */
    public void clear() {
        activityDaoConfig.clearIdentityScope();
        chatUserDaoConfig.clearIdentityScope();
        helpDaoConfig.clearIdentityScope();
        shopDaoConfig.clearIdentityScope();
        shopTypeDaoConfig.clearIdentityScope();
        sysConfigDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        videoInfoDaoConfig.clearIdentityScope();
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public ChatUserDao getChatUserDao() {
        return chatUserDao;
    }

    public HelpDao getHelpDao() {
        return helpDao;
    }

    public ShopDao getShopDao() {
        return shopDao;
    }

    public ShopTypeDao getShopTypeDao() {
        return shopTypeDao;
    }

    public SysConfigDao getSysConfigDao() {
        return sysConfigDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

}
