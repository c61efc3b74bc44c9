package kr.pelvara.common.fcm

import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.AudioMessageFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.fcm.dto.DisconnectFcmDto
import kr.pelvara.common.fcm.dto.FaceTalkMessageFcmDto
import kr.pelvara.common.fcm.dto.ImageMessageFcmDto
import kr.pelvara.common.fcm.dto.ImageTimeoutMessageFcmDto
import kr.pelvara.common.fcm.dto.NoticeFcmDto
import kr.pelvara.common.fcm.dto.TextMessageFcmDto
import kr.pelvara.common.fcm.dto.TypingFcmDto
import kr.pelvara.common.fcm.dto.VideoMessageFcmDto
import kr.pelvara.common.fcm.dto.VoiceTalkMessageFcmDto

/**
 * The kinds of push the server sends, each with the DTO its JSON is read into. A push's type name
 * is also the action of the local broadcast that hands it to the open screen.
 */
enum class FcmType(val dtoClass: Class<out AbstractFcmDto>) {
    CONNECT(ConnectFcmDto::class.java),
    DISCONNECT(DisconnectFcmDto::class.java),
    MESSAGE(TextMessageFcmDto::class.java),
    IMAGE_MESSAGE(ImageMessageFcmDto::class.java),
    IMAGE_TIMEOUT_MESSAGE(ImageTimeoutMessageFcmDto::class.java),
    VIDEO_MESSAGE(VideoMessageFcmDto::class.java),
    AUDIO_MESSAGE(AudioMessageFcmDto::class.java),
    FACETALK_MESSAGE(FaceTalkMessageFcmDto::class.java),
    VOICETALK_MESSAGE(VoiceTalkMessageFcmDto::class.java),
    TYPING(TypingFcmDto::class.java),
    NOTICE(NoticeFcmDto::class.java),
    READ_MESSAGE(TextMessageFcmDto::class.java),
    ROOM_ALLOW(TextMessageFcmDto::class.java);

    /** Face talk and voice talk invitations. */
    fun isTalkType(): Boolean = this == FACETALK_MESSAGE || this == VOICETALK_MESSAGE
}
