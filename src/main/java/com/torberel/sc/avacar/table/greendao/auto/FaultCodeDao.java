/*
 * Maps FaultCode objects to the GREENDAO_FAULTCODE table. The static methods build and drop the
 * table, bindValues copies an entity's six fields into statement parameters, and the readEntity
 * methods fill fields from cursor columns starting at a given offset. Column order is one shared
 * contract: Property ordinal, DDL column order, bind index minus one and cursor offset all line
 * up, so adding or moving a column must change all four. The row id doubles as the entity key and
 * is written back after insert.
 */
package com.torberel.sc.avacar.table.greendao.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torberel.sc.avacar.table.greendao.model.FaultCode;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FaultCodeDao extends AbstractDao<FaultCode, Long> {

    /**
     * Table name used for statements and queries. createTable and dropTable spell the same name
     * out literally, so a rename must change all three places.
     */
    public static final String TABLENAME = "GREENDAO_FAULTCODE";

    /**
     * Properties of entity FaultCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. Only Id
         * is the key, and it is stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int fields pair with NOT NULL columns, since the entity cannot hold null for
         * them.
         */
        public final static Property StatusCode = new Property(1, int.class, "statusCode", false, "STATUS_CODE");
        public final static Property StatusLevel = new Property(2, int.class, "statusLevel", false, "STATUS_LEVEL");
        public final static Property StatusLevelExplain = new Property(3, String.class, "statusLevelExplain", false, "STATUS_LEVEL_EXPLAIN");
        public final static Property StatusNameExplain = new Property(4, String.class, "statusNameExplain", false, "STATUS_NAME_EXPLAIN");
        public final static Property StatusDescExplain = new Property(5, String.class, "statusDescExplain", false, "STATUS_DESC_EXPLAIN");
    }


    public FaultCodeDao(DaoConfig config) {
        super(config);
    }
    
    public FaultCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The caller chooses whether an existing table counts as an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared as INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with no id gets
        // the next rowid. STATUS_CODE is UNIQUE, so a plain insert of a second row with the same
        // code fails.
        db.execSQL("CREATE TABLE " + constraint + "\"GREENDAO_FAULTCODE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATUS_CODE\" INTEGER NOT NULL UNIQUE ," + // 1: statusCode
                "\"STATUS_LEVEL\" INTEGER NOT NULL ," + // 2: statusLevel
                "\"STATUS_LEVEL_EXPLAIN\" TEXT," + // 3: statusLevelExplain
                "\"STATUS_NAME_EXPLAIN\" TEXT," + // 4: statusNameExplain
                "\"STATUS_DESC_EXPLAIN\" TEXT);"); // 5: statusDescExplain
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREENDAO_FAULTCODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaultCode entity) {
        // Without this, a null field would keep the value bound for the previous entity when the
        // statement is reused, instead of being NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, so ordinal 0 binds at 1. A null id leaves the
            // parameter NULL, and SQLite then assigns the key.
            stmt.bindLong(1, id);
        }
        // The int values widen to long and are always bound, even when 0, because these columns
        // are NOT NULL.
        stmt.bindLong(2, entity.getStatusCode());
        stmt.bindLong(3, entity.getStatusLevel());
 
        String statusLevelExplain = entity.getStatusLevelExplain();
        if (statusLevelExplain != null) {
            stmt.bindString(4, statusLevelExplain);
        }
 
        String statusNameExplain = entity.getStatusNameExplain();
        if (statusNameExplain != null) {
            stmt.bindString(5, statusNameExplain);
        }
 
        String statusDescExplain = entity.getStatusDescExplain();
        if (statusDescExplain != null) {
            stmt.bindString(6, statusDescExplain);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaultCode entity) {
        // Same bindings as the DatabaseStatement overload, but for a raw Android statement. The
        // two overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStatusCode());
        stmt.bindLong(3, entity.getStatusLevel());
 
        String statusLevelExplain = entity.getStatusLevelExplain();
        if (statusLevelExplain != null) {
            stmt.bindString(4, statusLevelExplain);
        }
 
        String statusNameExplain = entity.getStatusNameExplain();
        if (statusNameExplain != null) {
            stmt.bindString(5, statusNameExplain);
        }
 
        String statusDescExplain = entity.getStatusDescExplain();
        if (statusDescExplain != null) {
            stmt.bindString(6, statusDescExplain);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, 0 for a plain select. The key is
        // the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FaultCode readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+5. For example, with offset 6 in a joined row,
        // statusCode comes from column 7. getInt has no null check because those columns are NOT
        // NULL.
        FaultCode entity = new FaultCode( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // statusCode
            cursor.getInt(offset + 2), // statusLevel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // statusLevelExplain
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // statusNameExplain
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // statusDescExplain
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FaultCode entity, int offset) {
        // Overwrites every field of an existing object, as refreshing from a row requires, while
        // keeping the same object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatusCode(cursor.getInt(offset + 1));
        entity.setStatusLevel(cursor.getInt(offset + 2));
        entity.setStatusLevelExplain(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatusNameExplain(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatusDescExplain(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FaultCode entity, long rowId) {
        // rowId is the _id SQLite assigned or accepted, so the entity and its identity scope key
        // match the stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FaultCode entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(FaultCode entity) {
        // True when an id is set, as after an insert, a load or an explicit setId.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities have setters. This allows readEntity to fill an
        // existing object and updateKeyAfterInsert to write the key back.
        return true;
    }
    
}
