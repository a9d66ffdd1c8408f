/*
 * Maps Shop objects to rows of the SQLite table SHOP through greenDAO's AbstractDao. Properties
 * fixes each field's ordinal and column name, createTable and dropTable manage the table, and
 * bindValues and readEntity move data between a Shop and a statement or a cursor. Column position
 * is the shared contract: ordinal n in Properties is column n in the CREATE statement, bind
 * parameter n+1 in bindValues and cursor position offset+n in readEntity. A new field therefore
 * has to go in at the same position in all four places. The id column is the SQLite row key, and
 * it is copied back into the entity after an insert.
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
 * DAO for table "SHOP".
 */
public class ShopDao extends AbstractDao<Shop, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name as a quoted literal and does not read
     * this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "SHOP";

    /**
     * Properties of entity Shop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. Only Id is the primary key, and its column is "_id" rather than a name
         * built from the field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property AreaCode = new Property(3, String.class, "areaCode", false, "AREA_CODE");
        public final static Property Lat = new Property(4, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(5, Double.class, "lng", false, "LNG");
        public final static Property Type = new Property(6, Long.class, "type", false, "TYPE");
        public final static Property SubType = new Property(7, Long.class, "subType", false, "SUB_TYPE");
        public final static Property Radius = new Property(8, Integer.class, "radius", false, "RADIUS");
        public final static Property Score = new Property(9, Float.class, "score", false, "SCORE");
        public final static Property Benefit = new Property(10, String.class, "benefit", false, "BENEFIT");
        /**
         * Both dates are declared as java.util.Date but stored as INTEGER milliseconds; bindValues
         * and readEntity do the conversion.
         */
        public final static Property BenefitStartTime = new Property(11, java.util.Date.class, "benefitStartTime", false, "BENEFIT_START_TIME");
        public final static Property BenefitEndTime = new Property(12, java.util.Date.class, "benefitEndTime", false, "BENEFIT_END_TIME");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
        public final static Property Phone = new Property(14, String.class, "phone", false, "PHONE");
        /**
         * This is the only primitive property, and its column is NOT NULL, so it is always written
         * and never read back as null.
         */
        public final static Property DisPhone = new Property(15, boolean.class, "disPhone", false, "DIS_PHONE");
        public final static Property Sex = new Property(16, String.class, "sex", false, "SEX");
        public final static Property MinAge = new Property(17, Integer.class, "minAge", false, "MIN_AGE");
        public final static Property MaxAge = new Property(18, Integer.class, "maxAge", false, "MAX_AGE");
        public final static Property MinIncome = new Property(19, Integer.class, "minIncome", false, "MIN_INCOME");
        public final static Property MaxIncome = new Property(20, Integer.class, "maxIncome", false, "MAX_INCOME");
        public final static Property RegNo = new Property(21, String.class, "regNo", false, "REG_NO");
        public final static Property Video = new Property(22, String.class, "video", false, "VIDEO");
        public final static Property AliVideo = new Property(23, String.class, "aliVideo", false, "ALI_VIDEO");
        public final static Property Thumbnail = new Property(24, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Recruit = new Property(25, String.class, "recruit", false, "RECRUIT");
    }


    public ShopDao(DaoConfig config) {
        super(config);
    }
    
    public ShopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call leaves an existing SHOP table as it is. With false,
        // SQLite reports an error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column the SQLite rowid, so inserting with a null id
        // lets SQLite choose the key. Every column except DIS_PHONE accepts NULL, matching the
        // nullable wrapper types in Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"ADDRESS\" TEXT ," + // 2: address
                "\"AREA_CODE\" TEXT ," + // 3: areaCode
                "\"LAT\" REAL ," + // 4: lat
                "\"LNG\" REAL ," + // 5: lng
                "\"TYPE\" INTEGER ," + // 6: type
                "\"SUB_TYPE\" INTEGER ," + // 7: subType
                "\"RADIUS\" INTEGER ," + // 8: radius
                "\"SCORE\" REAL ," + // 9: score
                "\"BENEFIT\" TEXT ," + // 10: benefit
                "\"BENEFIT_START_TIME\" INTEGER ," + // 11: benefitStartTime
                "\"BENEFIT_END_TIME\" INTEGER ," + // 12: benefitEndTime
                "\"CONTENT\" TEXT ," + // 13: content
                "\"PHONE\" TEXT ," + // 14: phone
                "\"DIS_PHONE\" INTEGER NOT NULL ," + // 15: disPhone
                "\"SEX\" TEXT ," + // 16: sex
                "\"MIN_AGE\" INTEGER ," + // 17: minAge
                "\"MAX_AGE\" INTEGER ," + // 18: maxAge
                "\"MIN_INCOME\" INTEGER ," + // 19: minIncome
                "\"MAX_INCOME\" INTEGER ," + // 20: maxIncome
                "\"REG_NO\" TEXT ," + // 21: regNo
                "\"VIDEO\" TEXT ," + // 22: video
                "\"ALI_VIDEO\" TEXT ," + // 23: aliVideo
                "\"THUMBNAIL\" TEXT ," + // 24: thumbnail
                "\"RECRUIT\" TEXT);"); // 25: recruit
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error. Either way, all
        // rows of SHOP are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOP\"";
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement for one Shop. The bind index is the property ordinal
     * plus one because SQLite parameters start at 1; for example, phone has ordinal 14 and goes to
     * parameter 15.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Shop entity) {
        // The statement can be reused, and a null field is simply not bound. Without this clear, a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so SQLite assigns a rowid to the new row.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }

        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(4, areaCode);
        }

        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(5, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(6, lng);
        }

        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }

        Long subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(8, subType);
        }

        Integer radius = entity.getRadius();
        if (radius != null) {
            stmt.bindLong(9, radius);
        }

        Float score = entity.getScore();
        if (score != null) {
            // The Float is widened to double for the REAL column and read back with getFloat, so
            // the same float value comes back.
            stmt.bindDouble(10, score);
        }

        String benefit = entity.getBenefit();
        if (benefit != null) {
            stmt.bindString(11, benefit);
        }

        java.util.Date benefitStartTime = entity.getBenefitStartTime();
        if (benefitStartTime != null) {
            // Dates are stored as epoch milliseconds from getTime(). For example, a Date 1000 ms
            // after the epoch is stored as 1000 and rebuilt with new Date(1000) in readEntity; no
            // time zone is stored.
            stmt.bindLong(12, benefitStartTime.getTime());
        }

        java.util.Date benefitEndTime = entity.getBenefitEndTime();
        if (benefitEndTime != null) {
            stmt.bindLong(13, benefitEndTime.getTime());
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(15, phone);
        }

        // Always bound, as 1 or 0, which satisfies the NOT NULL constraint on DIS_PHONE.
        stmt.bindLong(16, entity.isDisPhone() ? 1L: 0L);

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(17, sex);
        }

        Integer minAge = entity.getMinAge();
        if (minAge != null) {
            stmt.bindLong(18, minAge);
        }

        Integer maxAge = entity.getMaxAge();
        if (maxAge != null) {
            stmt.bindLong(19, maxAge);
        }

        Integer minIncome = entity.getMinIncome();
        if (minIncome != null) {
            stmt.bindLong(20, minIncome);
        }

        Integer maxIncome = entity.getMaxIncome();
        if (maxIncome != null) {
            stmt.bindLong(21, maxIncome);
        }

        String regNo = entity.getRegNo();
        if (regNo != null) {
            stmt.bindString(22, regNo);
        }

        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(23, video);
        }

        String aliVideo = entity.getAliVideo();
        if (aliVideo != null) {
            stmt.bindString(24, aliVideo);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(25, thumbnail);
        }

        String recruit = entity.getRecruit();
        if (recruit != null) {
            // recruit has the last ordinal, 25, so the statement takes 26 parameters in all, one
            // per column of SHOP.
            stmt.bindString(26, recruit);
        }
    }

    /**
     * Wraps the Android statement so that this path reuses the DatabaseStatement overload, and the
     * binding rules live in one place.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Shop entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads the key from position offset + 0 and returns null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates an empty Shop and fills it through the three-argument readEntity, so both read paths
     * share one column mapping.
     */
    @Override
    public Shop readEntity(Cursor cursor, int offset) {
        Shop entity = new Shop();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * offset is the position of this entity's first column in the cursor, so the mapping still
     * works when other columns come before it. Each field is read at offset plus its ordinal and
     * is set to null when its column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, Shop entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAreaCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLat(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLng(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSubType(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setRadius(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setScore(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setBenefit(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBenefitStartTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setBenefitEndTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPhone(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // There is no isNull check because DIS_PHONE is NOT NULL. Any nonzero value reads as true,
        // and 0 reads as false.
        entity.setDisPhone(cursor.getShort(offset + 15) != 0);
        entity.setSex(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMinAge(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setMaxAge(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setMinIncome(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setMaxIncome(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setRegNo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVideo(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAliVideo(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setThumbnail(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setRecruit(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /**
     * After an insert, the row id is written into the entity and returned as its key. As a result,
     * a Shop inserted with a null id has one afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(Shop entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(Shop entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * entity must not be null, because getId is called on it directly. A Shop with a null id
     * counts as having no key.
     */
    @Override
    public boolean hasKey(Shop entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that Shop objects may be written to, as
     * updateKeyAfterInsert does with the id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
