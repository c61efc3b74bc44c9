package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import id.Common;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class FaceTalkMessageFcmDto extends AbstractFcmDto {
    private String twilioRoomName;

    @Override
    protected String getNotificationMessage() {
        return Common.INSTANCE.getApplication().getString(StringIds.faceTalkMessage);
    }

    @Override
    public Message getChatMessage() {
        // Mask 501 clears bits 1, 3 and 9, so type, date and twilioRoomName are passed and the
        // rest default.
        return new Message(null, Message.MessageType.OTHER_FACE_TALK, null, new Date(), false, false, false, null, 0, this.twilioRoomName, 501, null);
    }
}
