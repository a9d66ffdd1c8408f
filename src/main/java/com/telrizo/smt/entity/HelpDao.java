/*
 * Maps Help objects to the two-column HELP SQLite table for greenDAO. createTable and dropTable
 * issue the DDL, bindValues writes id and title into statement positions 1 and 2, and readEntity
 * reads them back from cursor offsets 0 and 1. The id is the key and is filled from the row id
 * after an insert.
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
 * DAO for table "HELP".
 */
public class HelpDao extends AbstractDao<Help, Long> {

    public static final String TABLENAME = "HELP";

    /**
     * Properties of entity Help.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the key column _id; ordinals match cursor offsets and are one below the
         * bind indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
    }


    public HelpDao(DaoConfig config) {
        super(config);
    }
    
    public HelpDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HELP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT);"); // 1: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HELP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Help entity) {
        // Clears values left from the previous row; a null id or title stays unbound and is
        // written as NULL, and a null id on insert lets SQLite assign the next row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Help entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Help readEntity(Cursor cursor, int offset) {
        Help entity = new Help();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Help entity, int offset) {
        // Reads at offset plus column ordinal: for offset 0, id is column 0 and title is column 1.
        // SQL NULL becomes null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Help entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, an alias for the SQLite row id, so the returned rowId is
        // the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Help entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Help entity) {
        // A Help with a null id counts as not yet stored, so greenDAO's save inserts it rather
        // than updating it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
