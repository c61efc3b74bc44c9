package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

/**
 * A notice from the service for the users of one country (countryCode).
 */
@Keep
public final class NoticeFcmDto extends AbstractFcmDto {
    private String countryCode;
    private String message;

    public String getCountryCode() {
        return this.countryCode;
    }

    @Override
    public Message getChatMessage() {
        return new Message(this.message, Message.MessageType.SYSTEM, null, new Date(), false, false, false, null, 0, null);
    }
}
