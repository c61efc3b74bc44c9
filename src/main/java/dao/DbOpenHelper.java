package dao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database; a schema upgrade drops and recreates the tables.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {
    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
