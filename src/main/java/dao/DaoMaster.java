/*
 * Ties the STORED_TEXT and ROOM_MESSAGE tables to one schema version. The static methods create or
 * drop both tables. The constructor registers both DAO classes, which puts their configs into
 * daoConfigMap, and newSession passes that map to a DaoSession. OpenHelper creates both tables
 * when the database is new.
 */
package dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import kr.pelvara.common.entity.RoomMessageDao;

/**
 * Master of the app's schema, in greenDAO's generated form: creates the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the helper and the master receive this value. Raising it sends an existing database
     * through the helper's upgrade path, which in DbOpenHelper drops every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * The order of the two creates does not matter, because neither table's SQL refers to the
     * other.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StoredTextDao.createTable(db, ifNotExists);
        RoomMessageDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        StoredTextDao.dropTable(db, ifExists);
        RoomMessageDao.dropTable(db, ifExists);
    }

    /**
     * Each DAO class must be registered here. Otherwise DaoSession's daoConfigMap.get returns null
     * for it, and the clone call throws.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StoredTextDao.class);
        registerDaoClass(RoomMessageDao.class);
    }

    public DaoSession newSession() {
        // Uses session scope, so within one session a row id maps to one cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the schema's tables in a new database.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because the tables are new, so a plain CREATE is expected to succeed.
            createAllTables(db, false);
        }
    }
}
