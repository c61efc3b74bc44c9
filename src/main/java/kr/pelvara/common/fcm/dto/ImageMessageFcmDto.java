package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.MediaEntity;

@Keep
public final class ImageMessageFcmDto extends AbstractFcmDto {
    private String imageFullUrl;
    private Integer width;
    private Integer height;

    @Override
    protected String getNotificationMessage() {
        return AppHolder.INSTANCE.getApplication().getString(StringIds.imageMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_IMAGE;
        // Uri.parse throws on a null imageFullUrl. Uri, media type, width and height are given;
        // a null width or height throws on unboxing.
        Uri uri = Uri.parse(this.imageFullUrl);
        // Java names every argument: the ones not given are MediaEntity's defaults.
        MediaEntity photo = new MediaEntity(uri, null, MediaEntity.Type.IMAGE, null, this.width, this.height, false);

        // The date is this device's clock at conversion, not the send time.
        return new Message(null, type, photo, new Date(), false, false, false, null, 0, null);
    }
}
