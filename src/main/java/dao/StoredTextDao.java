/*
 * Maps StoredText to the STORED_TEXT table, where column 0 is the row id key and column 1 is the
 * text. bindValues writes an entity into an insert or update statement. readKey and readEntity
 * read a cursor row back, starting at a given offset. updateKeyAfterInsert puts the new row id
 * into the entity, so an entity saved with a null id carries its id afterwards.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STORED_TEXT", in greenDAO's generated form.
 */
public class StoredTextDao extends AbstractDao<StoredText, Long> {

    public static final String TABLENAME = "STORED_TEXT";

    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable and the offsets readEntity
         * adds. The id maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
    }

    public StoredTextDao(DaoConfig config) {
        super(config);
    }

    public StoredTextDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"STORED_TEXT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TEXT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STORED_TEXT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StoredText entity) {
        // Bindings are cleared first because the statement is reused. A null field then goes in as
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id binds NULL, so the AUTOINCREMENT key assigns a new row id. TextStore.save
        // passes null for this reason.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StoredText entity) {
        // Same binding as the overload above, for the platform statement type; the two must change
        // together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, for example 0 for a plain
        // query of this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StoredText readEntity(Cursor cursor, int offset) {
        return new StoredText(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, StoredText entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(StoredText entity, long rowId) {
        // Writes the inserted row's id back into the entity, so a StoredText saved with a null id
        // holds its id after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StoredText entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StoredText entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
