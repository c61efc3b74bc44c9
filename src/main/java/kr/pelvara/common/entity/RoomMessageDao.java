/*
 * Maps RoomMessage to the eight-column ROOM_MESSAGE table that DaoRepository pages through.
 * bindValues turns an entity into statement arguments, writing the two booleans as 0 or 1 and
 * createdAt as epoch milliseconds. readEntity reverses each step from a cursor offset. After
 * insert, the new row id is written into the entity, and DaoRepository orders and pages messages
 * by that id.
 */
package kr.pelvara.common.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import dao.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROOM_MESSAGE", in greenDAO's generated form. Media is stored as JSON and type as
 * its name, through RoomReadState's converters.
 */
public class RoomMessageDao extends AbstractDao<RoomMessage, Long> {

    public static final String TABLENAME = "ROOM_MESSAGE";

    public static class Properties {
        /**
         * Ordinals 0 to 7 follow createTable's column order and the offsets readEntity adds. Type
         * and Media are declared as String because they hold the converted text.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, matching ROOM_ID NOT NULL, so an entity left at the default 0 is
         * stored under room 0 rather than NULL.
         */
        public final static Property RoomId = new Property(1, long.class, "roomId", false, "ROOM_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Media = new Property(4, String.class, "media", false, "MEDIA");
        /**
         * OtherMessage and Read are primitive booleans, stored as 1 or 0 in NOT NULL INTEGER
         * columns.
         */
        public final static Property OtherMessage = new Property(5, boolean.class, "otherMessage", false, "OTHER_MESSAGE");
        public final static Property Read = new Property(6, boolean.class, "read", false, "READ");
        /**
         * Stored as milliseconds since the epoch, or NULL when the entity has no date.
         */
        public final static Property CreatedAt = new Property(7, Date.class, "createdAt", false, "CREATED_AT");
    }

    /**
     * One converter instance per DAO, reused for every row that is bound or read.
     */
    private final RoomReadState.MessageTypeConverter typeConverter = new RoomReadState.MessageTypeConverter();
    private final RoomReadState.MediaDtoConverter mediaConverter = new RoomReadState.MediaDtoConverter();

    public RoomMessageDao(DaoConfig config) {
        super(config);
    }

    public RoomMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // bindValues binds ROOM_ID, OTHER_MESSAGE and READ on every row, which is what lets these
        // three columns be NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ROOM_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ROOM_ID\" INTEGER NOT NULL ," +
                "\"TEXT\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"MEDIA\" TEXT," +
                "\"OTHER_MESSAGE\" INTEGER NOT NULL ," +
                "\"READ\" INTEGER NOT NULL ," +
                "\"CREATED_AT\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROOM_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RoomMessage entity) {
        // Cleared because the statement is reused across rows. A null id, text, media or date then
        // goes in as NULL rather than the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRoomId());
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        // Unlike media, type is bound on every row; the entity's type defaults to UNKNOWN.
        stmt.bindString(4, typeConverter.toDatabaseValue(entity.getType()));
        if (entity.getMedia() != null) {
            stmt.bindString(5, mediaConverter.toDatabaseValue(entity.getMedia()));
        }
        // For example, otherMessage true and read false bind 1 and 0.
        stmt.bindLong(6, entity.getOtherMessage() ? 1L : 0L);
        stmt.bindLong(7, entity.getRead() ? 1L : 0L);
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // For example, a Date 1000 ms after the epoch is stored as 1000 and read back as new
            // Date(1000).
            stmt.bindLong(8, createdAt.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RoomMessage entity) {
        // Wraps the platform statement so both statement types share one binding; only the
        // overload above needs changing.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RoomMessage readEntity(Cursor cursor, int offset) {
        RoomMessage entity = new RoomMessage();
        // Fills an empty entity through the refill overload, so new and reused entities read their
        // columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RoomMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // There is no null check because ROOM_ID is NOT NULL and always has a value.
        entity.setRoomId(cursor.getLong(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Read with no null check; bindValues writes this column on every insert.
        entity.setType(typeConverter.fromDatabaseValue(cursor.getString(offset + 3)));
        entity.setMedia(cursor.isNull(offset + 4) ? null : mediaConverter.fromDatabaseValue(cursor.getString(offset + 4)));
        // Any nonzero value reads as true, such as the 1 that bindValues writes.
        entity.setOtherMessage(cursor.getShort(offset + 5) != 0);
        entity.setRead(cursor.getShort(offset + 6) != 0);
        // NULL stays a null date instead of becoming the epoch.
        entity.setCreatedAt(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
    }

    @Override
    protected final Long updateKeyAfterInsert(RoomMessage entity, long rowId) {
        // Writes the AUTOINCREMENT row id back, so a message inserted with a null id gets the id
        // that DaoRepository compares with Id.lt when paging.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RoomMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RoomMessage entity) {
        // A null id means the entity has no key yet, as for a message before insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
