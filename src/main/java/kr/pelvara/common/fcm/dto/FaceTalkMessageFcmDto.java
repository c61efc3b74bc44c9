/*
 * Push payload for an incoming face-talk call; it gives the localized notification text and builds
 * an OTHER_FACE_TALK chat message that carries the room name.
 */
package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class FaceTalkMessageFcmDto extends AbstractFcmDto {
    private String twilioRoomName;

    @Override
    protected String getNotificationMessage() {
        return AppHolder.INSTANCE.getApplication().getString(StringIds.faceTalkMessage);
    }

    /**
     * A new Date is taken on each call, so repeated calls give different timestamps.
     */
    @Override
    public Message getChatMessage() {
        // Type, date and twilioRoomName are given; the rest are Message's defaults.
        return new Message(null, Message.MessageType.OTHER_FACE_TALK, null, new Date(), false, false, false, null, 0, this.twilioRoomName);
    }
}
