package database

import dao.DaoSession

/**
 * Holds the DAO session that DatabaseManager opens, for the repositories of the app's tables.
 */
object DaoRepository {
    lateinit var daoSession: DaoSession
}
