package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.MediaEntity;

@Keep
public final class ImageTimeoutMessageFcmDto extends AbstractFcmDto {
    private Long timeout;
    private String imageFullUrl;
    private Integer width;
    private Integer height;

    @Override
    protected String getNotificationMessage() {
        return AppHolder.INSTANCE.getApplication().getString(StringIds.imageMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_IMAGE_TIME_OUT;
        // Uri.parse throws on a null imageFullUrl. The media is given as for the plain image
        // message.
        Uri uri = Uri.parse(this.imageFullUrl);
        // Java names every argument: the ones not given are MediaEntity's defaults.
        MediaEntity photo = new MediaEntity(uri, null, MediaEntity.Type.IMAGE, null, this.width, this.height, false);
        Long timeout = this.timeout;
        Date currentTime = new Date();

        // As for the other media messages, and the timeout field is passed through, null
        // included.
        return new Message(null, type, photo, currentTime, false, false, false, timeout, 0, null);
    }
}
