package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import id.Common;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.Photo;

@Keep
public final class ImageTimeoutMessageFcmDto extends AbstractFcmDto {
    private Long timeout;
    private String imageFullUrl;
    private Integer width;
    private Integer height;

    @Override
    protected String getNotificationMessage() {
        return Common.INSTANCE.getApplication().getString(StringIds.imageMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_IMAGE_TIME_OUT;
        // Uri.parse throws on a null imageFullUrl. The Photo mask 765 matches the plain image
        // message.
        Uri uri = Uri.parse(this.imageFullUrl);
        // The trailing mask and marker select the Kotlin default arguments.
        Photo photo = new Photo(null, uri, null, null, null, null, null, null, Photo.MediaType.IMAGE, null, this.width, this.height, 765, null);
        Long timeout = this.timeout;
        Date currentTime = new Date();

        // Mask 881 is 1009 minus bit 7 (128), so the timeout field is passed through, null
        // included, instead of defaulting.
        return new Message(null, type, photo, currentTime, false, false, false, timeout, 0, null, 881, null);
    }
}
