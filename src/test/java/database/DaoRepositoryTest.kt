/*
 * Exercises DaoRepository over roomMessageDao. The first test pages through a room's messages,
 * newest page first, then earlier pages, reporting hasNext. The second reads, updates and re-reads
 * a room's last message, then converts it through RoomMessageDto to a chat Message.
 */
package database

import java.util.Date
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.room.RoomMessageDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaoRepositoryTest {
    /**
     * A getter, so each use goes through the current daoSession.
     */
    private val dao get() = DaoRepository.daoSession.roomMessageDao

    @Test
    fun roomMessagesComeBackNewestPageFirstThenThePagesBefore() {
        // 150 messages one second apart in room 7, plus one in room 8 that must not turn up in
        // room 7's pages.
        for (n in 1..150) dao.insert(RoomMessage(roomId = 7, text = "m$n", type = MessageType.OTHER_TEXT, createdAt = Date(n * 1000L)))
        dao.insert(RoomMessage(roomId = 8, text = "elsewhere", type = MessageType.ME_TEXT))

        // A null anchor asks for the newest page. With a limit of 100 that is m51..m150 in
        // ascending order, and hasNext is true because 50 remain. Anchoring on the oldest shown
        // message, m51, returns the 50 before it, with hasNext false.
        val newest = DaoRepository.findMessages(7, null, 100)
        assertEquals((51..150).map { "m$it" }, newest.data.map { it.text })
        assertTrue(newest.hasNext)
        val older = DaoRepository.findMessages(7, newest.data.first(), 100)
        assertEquals((1..50).map { "m$it" }, older.data.map { it.text })
        assertFalse(older.hasNext)
    }

    @Test
    fun lastMessageIsUpdatedAndComesBackAsAChatRow() {
        dao.insert(RoomMessage(roomId = 7, text = "hi", type = MessageType.ME_TEXT))
        val media = RoomMessageDto.MediaDto("https://h/a.jpg", null, 800, 600)
        dao.insert(RoomMessage(roomId = 7, type = MessageType.OTHER_IMAGE, media = media, otherMessage = true, createdAt = Date(5000)))
        assertNull(DaoRepository.findLastMessage(99))

        val last = DaoRepository.findLastMessage(7)!!
        assertTrue(last.data.otherMessage)
        last.read = true
        DaoRepository.update(last)
        // Clearing the session's cache makes the next find load from the database, so the read
        // flag seen afterwards proves the update was written.
        DaoRepository.daoSession.clear()

        val row = Message.from(RoomMessageDto.from(DaoRepository.findLastMessage(7)!!))
        assertTrue(row.read)
        assertEquals(MessageType.OTHER_IMAGE, row.type)
        assertEquals("https://h/a.jpg", row.photo!!.url)
        assertEquals(listOf(800, 600), listOf(row.photo!!.width, row.photo!!.height))
        assertEquals(Date(5000), row.date)
    }
}
