/*
 * Maps HonerDetail objects to rows of a SQLite table for greenDAO. The Properties indexes fix each
 * field's column position; createTable and dropTable manage the table; the two bindValues methods
 * write an entity into a statement; and the readEntity methods turn a cursor row back into an
 * entity. All of these share one column order, so Properties index n, statement position n+1 and
 * cursor offset+n always name the same column. After an insert, the new row id is written back
 * into the entity.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.HonerDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps HonerDetail to GREENDAO_HONER_DETAIL, keyed by the Long _id column.
 */
public class HonerDetailDao extends AbstractDao<HonerDetail, Long> {

    /**
     * The table name also appears as a literal in createTable and dropTable, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "GREENDAO_HONER_DETAIL";

    /**
     * Properties of entity HonerDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key. Only Id sets it to true, and its column is
         * named _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HonerId = new Property(1, String.class, "honerId", false, "HONER_ID");
        public final static Property ItemType = new Property(2, int.class, "itemType", false, "ITEM_TYPE");
        public final static Property HonerType = new Property(3, int.class, "honerType", false, "HONER_TYPE");
        public final static Property HonerProgress = new Property(4, double.class, "honerProgress", false, "HONER_PROGRESS");
        public final static Property HonerTitle = new Property(5, String.class, "honerTitle", false, "HONER_TITLE");
        public final static Property HonerDesc = new Property(6, String.class, "honerDesc", false, "HONER_DESC");
        public final static Property RemainFuel = new Property(7, String.class, "remainFuel", false, "REMAIN_FUEL");
        public final static Property Mileage = new Property(8, String.class, "mileage", false, "MILEAGE");
        public final static Property CreateTime = new Property(9, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Goal = new Property(10, int.class, "goal", false, "GOAL");
        public final static Property Current = new Property(11, String.class, "current", false, "CURRENT");
        public final static Property Target = new Property(12, String.class, "target", false, "TARGET");
    }


    /**
     * Both constructors hand everything to AbstractDao; the second also passes the DaoSession this
     * DAO belongs to.
     */
    public HonerDetailDao(DaoConfig config) {
        super(config);
    }
    
    public HonerDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists. With
        // false, a second call fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias, so an insert
        // with no bound id gets a new id automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_HONER_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HONER_ID\" TEXT," + // 1: honerId
                "\"ITEM_TYPE\" INTEGER NOT NULL ," + // 2: itemType
                "\"HONER_TYPE\" INTEGER NOT NULL ," + // 3: honerType
                "\"HONER_PROGRESS\" REAL NOT NULL ," + // 4: honerProgress
                "\"HONER_TITLE\" TEXT," + // 5: honerTitle
                "\"HONER_DESC\" TEXT," + // 6: honerDesc
                "\"REMAIN_FUEL\" TEXT," + // 7: remainFuel
                "\"MILEAGE\" TEXT," + // 8: mileage
                "\"CREATE_TIME\" TEXT," + // 9: createTime
                "\"GOAL\" INTEGER NOT NULL ," + // 10: goal
                "\"CURRENT\" TEXT," + // 11: current
                "\"TARGET\" TEXT);"); // 12: target
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_HONER_DETAIL\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity using 1-based positions, each one more than its Properties index. For
     * example, _id is position 1 and TARGET is position 13.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HonerDetail entity) {
        // Statements are reused between entities, so without clearing, a null field would keep the
        // previous entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the column gets NULL and SQLite assigns a new rowid on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String honerId = entity.getHonerId();
        if (honerId != null) {
            stmt.bindString(2, honerId);
        }
        // itemType, honerType, honerProgress and goal are primitives, so they are always bound,
        // and their columns are NOT NULL.
        stmt.bindLong(3, entity.getItemType());
        stmt.bindLong(4, entity.getHonerType());
        stmt.bindDouble(5, entity.getHonerProgress());
 
        String honerTitle = entity.getHonerTitle();
        if (honerTitle != null) {
            stmt.bindString(6, honerTitle);
        }
 
        String honerDesc = entity.getHonerDesc();
        if (honerDesc != null) {
            stmt.bindString(7, honerDesc);
        }
 
        String remainFuel = entity.getRemainFuel();
        if (remainFuel != null) {
            stmt.bindString(8, remainFuel);
        }
 
        String mileage = entity.getMileage();
        if (mileage != null) {
            stmt.bindString(9, mileage);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
        stmt.bindLong(11, entity.getGoal());
 
        String current = entity.getCurrent();
        if (current != null) {
            stmt.bindString(12, current);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(13, target);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement version, but for a raw SQLiteStatement. A
     * change to one must be made in the other, or the two write paths would store different
     * values.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HonerDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String honerId = entity.getHonerId();
        if (honerId != null) {
            stmt.bindString(2, honerId);
        }
        stmt.bindLong(3, entity.getItemType());
        stmt.bindLong(4, entity.getHonerType());
        stmt.bindDouble(5, entity.getHonerProgress());
 
        String honerTitle = entity.getHonerTitle();
        if (honerTitle != null) {
            stmt.bindString(6, honerTitle);
        }
 
        String honerDesc = entity.getHonerDesc();
        if (honerDesc != null) {
            stmt.bindString(7, honerDesc);
        }
 
        String remainFuel = entity.getRemainFuel();
        if (remainFuel != null) {
            stmt.bindString(8, remainFuel);
        }
 
        String mileage = entity.getMileage();
        if (mileage != null) {
            stmt.bindString(9, mileage);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
        stmt.bindLong(11, entity.getGoal());
 
        String current = entity.getCurrent();
        if (current != null) {
            stmt.bindString(12, current);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(13, target);
        }
    }

    /**
     * Reads the key from the first column of the row section that starts at offset. A NULL _id
     * gives a null Long rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from cursor columns offset through offset+12, in the constructor's
     * argument order, which must match the column order. For example, with offset 5 the id comes
     * from column 5 and target from column 17.
     */
    @Override
    public HonerDetail readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so that NULL becomes null. The int and double columns
        // are read directly, since their NOT NULL columns never hold NULL.
        HonerDetail entity = new HonerDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // honerId
            cursor.getInt(offset + 2), // itemType
            cursor.getInt(offset + 3), // honerType
            cursor.getDouble(offset + 4), // honerProgress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // honerTitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // honerDesc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remainFuel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mileage
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // createTime
            cursor.getInt(offset + 10), // goal
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // current
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // target
        );
        return entity;
    }
     
    /**
     * Fills an existing entity instead of creating one, reading the same columns at the same
     * offsets as the constructor version, so both must change together.
     */
    @Override
    public void readEntity(Cursor cursor, HonerDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHonerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemType(cursor.getInt(offset + 2));
        entity.setHonerType(cursor.getInt(offset + 3));
        entity.setHonerProgress(cursor.getDouble(offset + 4));
        entity.setHonerTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHonerDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemainFuel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMileage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGoal(cursor.getInt(offset + 10));
        entity.setCurrent(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTarget(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * After an insert, stores the new rowid as the entity's id and returns it, so an entity saved
     * with a null id gains the id SQLite chose.
     */
    @Override
    protected final Long updateKeyAfterInsert(HonerDetail entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing, and also returns null when the entity's
     * id is null.
     */
    @Override
    public Long getKey(HonerDetail entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must not be null here, unlike in getKey. An entity has a key once its id is set,
     * either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(HonerDetail entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO update rows of this entity in place, not only insert and delete
     * them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
