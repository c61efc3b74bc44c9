package dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database session, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig storedTextDaoConfig;

    private final StoredTextDao storedTextDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        storedTextDaoConfig = daoConfigMap.get(StoredTextDao.class).clone();
        storedTextDaoConfig.initIdentityScope(type);

        storedTextDao = new StoredTextDao(storedTextDaoConfig, this);

        registerDao(StoredText.class, storedTextDao);
    }

    public void clear() {
        storedTextDaoConfig.clearIdentityScope();
    }

    public StoredTextDao getStoredTextDao() {
        return storedTextDao;
    }
}
