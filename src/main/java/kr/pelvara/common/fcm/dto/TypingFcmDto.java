package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

/**
 * The text the partner is typing, shown under the messages while it lasts.
 */
@Keep
public final class TypingFcmDto extends AbstractFcmDto {
    private String message;

    public String getMessage() {
        return this.message;
    }

    @Override
    public Message getChatMessage() {
        return new Message(this.message, Message.MessageType.OTHER_TEXT, null, new Date(), false, false, false, null, 0, null);
    }
}
