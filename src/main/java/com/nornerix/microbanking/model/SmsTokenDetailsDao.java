/*
 * Maps SmsTokenDetails objects to the two-column SMS_TOKEN_DETAILS table for greenDAO's
 * AbstractDao. Writes go through bindValues, which fills insert or update parameters in column
 * order. Reads go through readEntity, which takes each column at the cursor offset plus its
 * ordinal. The key is SQLite's row id, which is written back into the entity after an insert. The
 * Properties ordinals, the CREATE TABLE order, the bind indexes and the cursor offsets must change
 * together.
 */
package com.nornerix.microbanking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SMS_TOKEN_DETAILS", in the form greenDAO's generator gives it.
 */
public class SmsTokenDetailsDao extends AbstractDao<SmsTokenDetails, Long> {

    public static final String TABLENAME = "SMS_TOKEN_DETAILS";

    /**
     * Properties of entity SmsTokenDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag makes _id the primary key behind every Long key lookup.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Client = new Property(1, String.class, "client", false, "CLIENT");
    }

    public SmsTokenDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id aliases SQLite's row id, so an insert with it unset gets a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"SMS_TOKEN_DETAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CLIENT\" TEXT);"); // 1: client
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SMS_TOKEN_DETAILS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SmsTokenDetails entity) {
        // Statements are cached and reused, so clearing turns a skipped null field into NULL
        // rather than the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Index 1 is column 0, since bind indexes are ordinals plus one.
            stmt.bindLong(1, id);
        }
        String client = entity.getClient();
        if (client != null) {
            stmt.bindString(2, client);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SmsTokenDetails entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL _id as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SmsTokenDetails readEntity(Cursor cursor, int offset) {
        SmsTokenDetails entity = new SmsTokenDetails();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SmsTokenDetails entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClient(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SmsTokenDetails entity, long rowId) {
        // Example: the first insert into an empty table gets row id 1, which becomes the entity's
        // id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SmsTokenDetails entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SmsTokenDetails entity) {
        // Throws on a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO it may call updateKeyAfterInsert to store the new row id.
        return true;
    }
}
