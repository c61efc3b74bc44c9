package database

import dao.DaoSession
import dao.StoredText

/**
 * Keeps the texts the user enters (TextInputFragment) in the STORED_TEXT table.
 */
object TextStore {
    lateinit var daoSession: DaoSession

    fun save(text: String) {
        daoSession.storedTextDao.insert(StoredText(null, text))
    }
}
