/*
 * Maps AccountDetail objects to rows of the ACCOUNT_DETAIL SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, loads or updates. On the way in,
 * bindValues turns an entity into statement parameters in column order. On the way out, readEntity
 * fills an entity from a cursor, reading each column at the given offset plus its ordinal. The
 * account mode passes through one converter in both directions. The Properties ordinals, the
 * CREATE TABLE column order, the bind indexes and the cursor offsets must all change together.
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
 * DAO for table "ACCOUNT_DETAIL", in the form greenDAO's generator gives it.
 */
public class AccountDetailDao extends AbstractDao<AccountDetail, Long> {

    public static final String TABLENAME = "ACCOUNT_DETAIL";

    /**
     * Properties of entity AccountDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag makes _id the primary key; each ordinal is the column's
         * position in the table and in every cursor read here.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountNumber = new Property(1, String.class, "accountNumber", false, "ACCOUNT_NUMBER");
        public final static Property AccountMode = new Property(2, String.class, "accountMode", false, "ACCOUNT_MODE");
        public final static Property Bank = new Property(3, String.class, "bank", false, "BANK");
        public final static Property Branch = new Property(4, String.class, "branch", false, "BRANCH");
        public final static Property MainCode = new Property(5, String.class, "mainCode", false, "MAIN_CODE");
    }

    /**
     * Turns an AccountMode into its stored text in bindValues and back again in readEntity.
     */
    private final AccountDetail.AccountModeConverter accountModeConverter = new AccountDetail.AccountModeConverter();

    public AccountDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // As an INTEGER PRIMARY KEY, _id is SQLite's row id, so a row inserted with it unbound
        // gets the next free id.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_NUMBER\" TEXT," + // 1: accountNumber
                "\"ACCOUNT_MODE\" TEXT," + // 2: accountMode
                "\"BANK\" TEXT," + // 3: bank
                "\"BRANCH\" TEXT," + // 4: branch
                "\"MAIN_CODE\" TEXT);"); // 5: mainCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountDetail entity) {
        // greenDAO reuses statements, so this clear is what makes a skipped null field NULL
        // instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Bind indexes are ordinals plus one; a null id leaves _id unbound so SQLite picks the row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String accountNumber = entity.getAccountNumber();
        if (accountNumber != null) {
            stmt.bindString(2, accountNumber);
        }
        AccountMode accountMode = entity.getAccountMode();
        if (accountMode != null) {
            // A null mode never reaches the converter and is stored as NULL.
            stmt.bindString(3, accountModeConverter.convertToDatabaseValue(accountMode));
        }
        String bank = entity.getBank();
        if (bank != null) {
            stmt.bindString(4, bank);
        }
        String branch = entity.getBranch();
        if (branch != null) {
            stmt.bindString(5, branch);
        }
        String mainCode = entity.getMainCode();
        if (mainCode != null) {
            stmt.bindString(6, mainCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountDetail entity) {
        // Wraps the platform statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AccountDetail readEntity(Cursor cursor, int offset) {
        AccountDetail entity = new AccountDetail();
        // Delegates so that new and refreshed entities use the same column reads.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountMode(cursor.isNull(offset + 2) ? null : accountModeConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setBank(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBranch(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMainCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(AccountDetail entity, long rowId) {
        // Example: an entity inserted with a null id that SQLite stores as row 7 gets id 7, so
        // later updates find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AccountDetail entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AccountDetail entity) {
        // Unlike getKey, this throws on a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO call updateKeyAfterInsert after each insert.
        return true;
    }
}
