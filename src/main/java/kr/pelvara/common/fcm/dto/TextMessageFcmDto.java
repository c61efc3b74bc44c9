package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

/**
 * The partner's text message. Pushes that carry no more than their room (read receipts, room
 * allowed, a type this app does not know) are read into it too.
 */
@Keep
public final class TextMessageFcmDto extends AbstractFcmDto {
    private String message;

    @Override
    public Message getChatMessage() {
        return new Message(this.message, Message.MessageType.OTHER_TEXT, null, new Date(), false, false, false, null, 0, null);
    }
}
