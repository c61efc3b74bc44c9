/*
 * Checks RoomReadState in two parts. Its displayText replaces each media message type with that
 * group's localized label and keeps the raw text for text, system and missing types. Its two
 * database converters store media as JSON and a message type as its enum name, and both read back
 * to the same value.
 */
package kr.pelvara.common.entity

import app.chat.presenter.StringIds
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.room.RoomMessageDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoomReadStateTest {

    @Test
    fun displayTextNamesEachMediaGroupElseGivesTheRawText() {
        val app = RuntimeEnvironment.getApplication()
        val groups = mapOf(
            StringIds.imageMessage to listOf(MessageType.ME_IMAGE, MessageType.OTHER_IMAGE, MessageType.ME_IMAGE_TIME_OUT, MessageType.OTHER_IMAGE_TIME_OUT),
            StringIds.audioMessage to listOf(MessageType.ME_AUDIO, MessageType.OTHER_AUDIO),
            StringIds.videoMessage to listOf(MessageType.ME_VIDEO, MessageType.OTHER_VIDEO),
            StringIds.faceTalkMessage to listOf(MessageType.ME_FACE_TALK, MessageType.OTHER_FACE_TALK),
            StringIds.voiceTalkMessage to listOf(MessageType.ME_VOICE_TALK, MessageType.OTHER_VOICE_TALK),
        )
        // Every type in a group is compared against that group's label, so a type that falls out
        // of its group fails here. All the other constructor arguments stay fixed, so only the
        // type varies.
        for ((label, types) in groups) {
            for (type in types) {
                assertEquals(app.getString(label), RoomReadState(1L, 2L, "raw", type, null, false, null, "key").displayText)
            }
        }
        // A null type is included, so displayText must give the raw text when the type is missing.
        for (type in listOf(MessageType.ME_TEXT, MessageType.OTHER_TEXT, MessageType.SYSTEM, null)) {
            assertEquals("raw", RoomReadState(1L, 2L, "raw", type, null, false, null, "key").displayText)
        }
    }

    @Test
    fun convertersStoreMediaAsJsonAndTypeAsItsName() {
        val media = RoomMessageDto.MediaDto("https://h/v.mp4", "https://h/t.jpg", 1280, 720)
        val mediaConverter = RoomReadState.MediaDtoConverter()
        val json = mediaConverter.toDatabaseValue(media)
        assertEquals("https://h/t.jpg", com.google.gson.JsonParser.parseString(json).asJsonObject["thumbnailUrl"].asString)
        // Reading the JSON back must give an equal MediaDto, so the round trip has to keep every
        // field.
        assertEquals(media, mediaConverter.fromDatabaseValue(json))

        val typeConverter = RoomReadState.MessageTypeConverter()
        assertEquals("OTHER_VIDEO", typeConverter.toDatabaseValue(MessageType.OTHER_VIDEO))
        assertEquals(MessageType.OTHER_VIDEO, typeConverter.fromDatabaseValue("OTHER_VIDEO"))
    }
}
