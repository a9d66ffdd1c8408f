/*
 * Maps SysConfig objects to the SQLite table SYS_CONFIG through greenDAO's AbstractDao. The three
 * properties, with ordinals 0 to 2, match the CREATE column order, the bind parameters 1 to 3 and
 * the cursor positions offset to offset+2. Adding a field means changing all of these together.
 * The id is the SQLite row key and is copied into the entity after an insert.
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
 * DAO for table "SYS_CONFIG".
 */
public class SysConfigDao extends AbstractDao<SysConfig, Long> {

    public static final String TABLENAME = "SYS_CONFIG";

    /**
     * Properties of entity SysConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * CONTENT is a TEXT column with no length limit set here, so the whole HTML string is
         * bound and read back as a single value.
         */
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }


    public SysConfigDao(DaoConfig config) {
        super(config);
    }
    
    public SysConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME has no UNIQUE constraint, so two rows may share a name, and a lookup by name can
        // return several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"SYS_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYS_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SysConfig entity) {
        // Cleared so that a null name or content is stored as NULL rather than the value left from
        // the previous use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SysConfig entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SysConfig readEntity(Cursor cursor, int offset) {
        SysConfig entity = new SysConfig();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * offset is where this entity's columns begin in the cursor, and NULL columns become null
     * fields.
     */
    @Override
    public void readEntity(Cursor cursor, SysConfig entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * Copies the row id of the new row into the entity, so the entity can later be updated or
     * deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(SysConfig entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SysConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity; an entity whose id is null is treated as having no key.
     */
    @Override
    public boolean hasKey(SysConfig entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
