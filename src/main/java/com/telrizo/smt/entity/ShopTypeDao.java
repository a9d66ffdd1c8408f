/*
 * Maps ShopType objects to the SQLite table SHOP_TYPE through greenDAO's AbstractDao. Properties
 * gives ordinals 0 to 4, and the same order is used by the CREATE statement, by bindValues at
 * parameter ordinal plus one and by readEntity at cursor offset plus ordinal. Every column is
 * nullable, and the id is the SQLite row key that is written back into the entity after an insert.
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
 * DAO for table "SHOP_TYPE".
 */
public class ShopTypeDao extends AbstractDao<ShopType, Long> {

    public static final String TABLENAME = "SHOP_TYPE";

    /**
     * Properties of entity ShopType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Sort = new Property(3, Integer.class, "sort", false, "SORT");
        /**
         * PARENT is a plain INTEGER column with no foreign key, so the database does not check
         * that it names an existing SHOP_TYPE row.
         */
        public final static Property Parent = new Property(4, Long.class, "parent", false, "PARENT");
    }


    public ShopTypeDao(DaoConfig config) {
        super(config);
    }
    
    public ShopTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid, so a null id on insert makes SQLite pick one.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOP_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"ICON\" TEXT ," + // 2: icon
                "\"SORT\" INTEGER ," + // 3: sort
                "\"PARENT\" INTEGER);"); // 4: parent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOP_TYPE\"";
        db.execSQL(sql);
    }

    /**
     * Clears old bindings first so that each null field ends up as NULL rather than the last bound
     * value. sort is an Integer and is widened to long for bindLong.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ShopType entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(4, sort);
        }

        Long parent = entity.getParent();
        if (parent != null) {
            stmt.bindLong(5, parent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShopType entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ShopType readEntity(Cursor cursor, int offset) {
        ShopType entity = new ShopType();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * Reads positions offset through offset+4 in property order, and a NULL column becomes a null
     * field. For example, a row with NULL PARENT reads back with parent set to null.
     */
    @Override
    public void readEntity(Cursor cursor, ShopType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSort(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setParent(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /**
     * Stores the row id from the insert as the entity's id and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(ShopType entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ShopType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * entity must not be null here. This differs from getKey, which returns null for a null
     * entity.
     */
    @Override
    public boolean hasKey(ShopType entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
