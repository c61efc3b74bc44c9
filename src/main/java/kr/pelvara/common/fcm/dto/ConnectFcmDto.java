package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

/**
 * A partner was found: the connect line, then the server's notice for the new chat.
 */
@Keep
public final class ConnectFcmDto extends AbstractFcmDto {
    private String notice;
    /** The new chat's session: its id and token, and the partner's user id. */
    private String sessionId;
    private String sessionToken;
    private Long partnerId;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    @Override
    public Message getChatMessage() {
        return new Message(AppHolder.INSTANCE.getApplication().getString(StringIds.connectMessage), Message.MessageType.SYSTEM, null, new Date(), false, false, false, null, 0, null);
    }

    public Message getNoticeMessage() {
        return new Message(this.notice, Message.MessageType.SYSTEM, null, new Date(), false, false, false, null, 0, null);
    }
}
