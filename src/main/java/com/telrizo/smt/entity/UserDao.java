/*
 * Maps User objects to the SQLite table USER through greenDAO's AbstractDao. Properties lists
 * twenty fields with ordinals 0 to 19. The same order is shared by the CREATE statement, by
 * bindValues at parameter ordinal plus one and by readEntity at cursor offset plus ordinal, so a
 * field added in one place but not the others would shift every later value. All columns accept
 * NULL, Dates are stored as epoch milliseconds, and the id is the SQLite row key copied into the
 * entity after an insert.
 */
package com.telrizo.smt.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * The SQL below repeats the name as a quoted literal rather than reading this constant, so a
     * rename must change both.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. Id alone is the key, and it maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property IdCard = new Property(7, String.class, "idCard", false, "ID_CARD");
        public final static Property Income = new Property(8, Integer.class, "income", false, "INCOME");
        public final static Property Leve = new Property(9, Integer.class, "leve", false, "LEVE");
        public final static Property Point = new Property(10, Integer.class, "point", false, "POINT");
        public final static Property AdFee = new Property(11, Integer.class, "adFee", false, "AD_FEE");
        public final static Property Profit = new Property(12, Integer.class, "profit", false, "PROFIT");
        public final static Property UserType = new Property(13, Integer.class, "userType", false, "USER_TYPE");
        public final static Property VideoFee = new Property(14, Integer.class, "videoFee", false, "VIDEO_FEE");
        /**
         * Declared as Date but kept in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property CreateDate = new Property(15, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property QqName = new Property(16, String.class, "qqName", false, "QQ_NAME");
        public final static Property QqOpenId = new Property(17, String.class, "qqOpenId", false, "QQ_OPEN_ID");
        public final static Property WeixinName = new Property(18, String.class, "weixinName", false, "WEIXIN_NAME");
        public final static Property WeixinOpenId = new Property(19, String.class, "weixinOpenId", false, "WEIXIN_OPEN_ID");
    }


    /**
     * Creates the DAO without a DaoSession; the other constructor also hands a session to
     * AbstractDao.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call is harmless when USER already exists. Without it, SQLite
        // reports an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column here is nullable, unlike SHOP, which has one NOT NULL column. _id as
        // INTEGER PRIMARY KEY is the rowid, so inserting a User with a null id lets SQLite assign
        // one.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERNAME\" TEXT ," + // 1: username
                "\"PASSWORD\" TEXT ," + // 2: password
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"NAME\" TEXT ," + // 4: name
                "\"AVATAR\" TEXT ," + // 5: avatar
                "\"ADDRESS\" TEXT ," + // 6: address
                "\"ID_CARD\" TEXT ," + // 7: idCard
                "\"INCOME\" INTEGER ," + // 8: income
                "\"LEVE\" INTEGER ," + // 9: leve
                "\"POINT\" INTEGER ," + // 10: point
                "\"AD_FEE\" INTEGER ," + // 11: adFee
                "\"PROFIT\" INTEGER ," + // 12: profit
                "\"USER_TYPE\" INTEGER ," + // 13: userType
                "\"VIDEO_FEE\" INTEGER ," + // 14: videoFee
                "\"CREATE_DATE\" INTEGER ," + // 15: createDate
                "\"QQ_NAME\" TEXT ," + // 16: qqName
                "\"QQ_OPEN_ID\" TEXT ," + // 17: qqOpenId
                "\"WEIXIN_NAME\" TEXT ," + // 18: weixinName
                "\"WEIXIN_OPEN_ID\" TEXT);"); // 19: weixinOpenId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQL error; with true,
        // the call does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Binds each non-null field at its ordinal plus one, because SQLite parameters start at 1. For
     * example, id goes to 1, createDate (ordinal 15) to 16, and weixinOpenId (ordinal 19) to 20.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement may be reused across entities. Clearing first makes every field that is
        // null now bind as NULL instead of keeping the previous User's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite picks a rowid, and updateKeyAfterInsert
        // copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }

        String idCard = entity.getIdCard();
        if (idCard != null) {
            stmt.bindString(8, idCard);
        }

        Integer income = entity.getIncome();
        if (income != null) {
            // Integer values are widened to long for bindLong and narrowed back with getInt in
            // readEntity, so any int value round-trips unchanged.
            stmt.bindLong(9, income);
        }

        Integer leve = entity.getLeve();
        if (leve != null) {
            stmt.bindLong(10, leve);
        }

        Integer point = entity.getPoint();
        if (point != null) {
            stmt.bindLong(11, point);
        }

        Integer adFee = entity.getAdFee();
        if (adFee != null) {
            stmt.bindLong(12, adFee);
        }

        Integer profit = entity.getProfit();
        if (profit != null) {
            stmt.bindLong(13, profit);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(14, userType);
        }

        Integer videoFee = entity.getVideoFee();
        if (videoFee != null) {
            stmt.bindLong(15, videoFee);
        }

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Stores the Date as getTime() milliseconds. For example, 86400000 (one day after the
            // epoch) is stored as that number and read back as new Date(86400000).
            stmt.bindLong(16, createDate.getTime());
        }

        String qqName = entity.getQqName();
        if (qqName != null) {
            stmt.bindString(17, qqName);
        }

        String qqOpenId = entity.getQqOpenId();
        if (qqOpenId != null) {
            stmt.bindString(18, qqOpenId);
        }

        String weixinName = entity.getWeixinName();
        if (weixinName != null) {
            stmt.bindString(19, weixinName);
        }

        String weixinOpenId = entity.getWeixinOpenId();
        if (weixinOpenId != null) {
            stmt.bindString(20, weixinOpenId);
        }
    }

    /**
     * Wraps the Android statement so that this path uses the same binding code as the
     * DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the _id column at offset + 0 and returns null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds an empty User and delegates to the three-argument readEntity, which holds the column
     * mapping.
     */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * offset marks where this entity's columns begin in the cursor, so the mapping still works
     * when other columns come before them. Each field is read at offset plus its ordinal, and a
     * NULL column sets the field to null.
     */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIdCard(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIncome(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLeve(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPoint(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAdFee(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setProfit(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setUserType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setVideoFee(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCreateDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setQqName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setQqOpenId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWeixinName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWeixinOpenId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /**
     * After an insert, stores the assigned row id as the entity's id and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(User entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Calls getId on entity directly, so entity must not be null; a User whose id is null reports
     * no key.
     */
    @Override
    public boolean hasKey(User entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that User objects may be written to, which lets
     * updateKeyAfterInsert set the id after an insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
