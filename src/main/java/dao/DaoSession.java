/*
 * Builds one DAO per table from the configs DaoMaster registered. Each config is cloned so this
 * session has its own identity scope, and each DAO is registered under its entity class so the
 * generic session methods find it. clear empties both scopes, which drops the cached entities
 * without touching the database.
 */
package dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import kr.pelvara.common.entity.RoomMessage;
import kr.pelvara.common.entity.RoomMessageDao;

/**
 * The DAOs of one database session, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig storedTextDaoConfig;

    private final StoredTextDao storedTextDao;

    private final DaoConfig roomMessageDaoConfig;
    private final RoomMessageDao roomMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone means the identity scope set up next belongs to this session only, so sessions
        // from the same master never share cached entities.
        storedTextDaoConfig = daoConfigMap.get(StoredTextDao.class).clone();
        storedTextDaoConfig.initIdentityScope(type);

        storedTextDao = new StoredTextDao(storedTextDaoConfig, this);

        // Registered under the entity class, so session-level calls given a StoredText reach this
        // DAO.
        registerDao(StoredText.class, storedTextDao);

        roomMessageDaoConfig = daoConfigMap.get(RoomMessageDao.class).clone();
        roomMessageDaoConfig.initIdentityScope(type);
        roomMessageDao = new RoomMessageDao(roomMessageDaoConfig, this);
        registerDao(RoomMessage.class, roomMessageDao);
    }

    /**
     * Only forgets cached entities; later loads read their rows from the database again.
     */
    public void clear() {
        storedTextDaoConfig.clearIdentityScope();
        roomMessageDaoConfig.clearIdentityScope();
    }

    public StoredTextDao getStoredTextDao() {
        return storedTextDao;
    }

    public RoomMessageDao getRoomMessageDao() {
        return roomMessageDao;
    }
}
