/*
 * Opens the app's greenDAO database and shares one session with the stores that need it. The
 * database name is fixed when the class loads, so AppHolder must be ready first. init opens a
 * writable database under that name and creates a session from it.
 */
package database;

import android.content.Context;

import app.chat.presenter.StringIds;

import dao.DaoMaster;
import dao.DaoSession;
import dao.DbOpenHelper;

import app.core.AppHolder;

import org.greenrobot.greendao.database.Database;

public final class DatabaseManager {

    public final static DatabaseManager INSTANCE = new DatabaseManager();

    private final static String dbName;

    static {
        // Read once at class load, so AppHolder must already hold the application before this class
        // is first touched.
        dbName = AppHolder.INSTANCE.getApplication().getString(StringIds.dbName);
    }

    private static DaoSession daoSession;

    private DatabaseManager() {

    }

    public final void init(Context context) {
        Database db = new DbOpenHelper(context, dbName).getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        // Each call to init opens a new helper and replaces the session in both stores.
        DaoRepository.INSTANCE.setDaoSession(daoSession);

        TextStore.INSTANCE.setDaoSession(daoSession);
    }

}
