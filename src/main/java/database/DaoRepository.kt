package database

import dao.DaoSession
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.entity.RoomMessageDao
import paging.Page

/**
 * Holds the DAO session that DatabaseManager opens, for the repositories of the app's tables.
 */
object DaoRepository {
    lateinit var daoSession: DaoSession

    /**
     * A page of the room's stored messages, oldest first: the newest ones when from is null, else
     * those stored before from. A full page may have an older one after it.
     */
    fun findMessages(roomId: Long, from: RoomMessage?, limit: Int): Page<RoomMessage> {
        val query = daoSession.roomMessageDao.queryBuilder().where(RoomMessageDao.Properties.RoomId.eq(roomId))
        if (from != null) query.where(RoomMessageDao.Properties.Id.lt(from.id))
        val messages = query.orderDesc(RoomMessageDao.Properties.Id).limit(limit).list().reversed()
        return Page(messages, messages.size == limit)
    }

    fun findLastMessage(roomId: Long): RoomMessage? = findMessages(roomId, null, 1).data.firstOrNull()

    fun insert(message: RoomMessage) = daoSession.roomMessageDao.insert(message)

    fun update(message: RoomMessage) = daoSession.roomMessageDao.update(message)
}
