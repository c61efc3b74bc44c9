package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import id.Common;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.Photo;

@Keep
public final class ImageMessageFcmDto extends AbstractFcmDto {
    private String imageFullUrl;
    private Integer width;
    private Integer height;

    @Override
    protected String getNotificationMessage() {
        return Common.INSTANCE.getApplication().getString(StringIds.imageMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_IMAGE;
        // Uri.parse throws on a null imageFullUrl. Mask 765 clears bits 1, 8, 10 and 11, so uri,
        // media type, width and height reach Photo.
        Uri uri = Uri.parse(this.imageFullUrl);
        // The trailing mask and marker select the Kotlin default arguments.
        Photo photo = new Photo(null, uri, null, null, null, null, null, null, Photo.MediaType.IMAGE, null, this.width, this.height, 765, null);

        // The date is this device's clock at conversion, not the send time.
        return new Message(null, type, photo, new Date(), false, false, false, null, 0, null, 1009, null);
    }
}
