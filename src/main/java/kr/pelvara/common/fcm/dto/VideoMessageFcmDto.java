package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import id.Common;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.Photo;

@Keep
public final class VideoMessageFcmDto extends AbstractFcmDto {
    private String videoFullUrl;
    private String videoThumbFullUrl;
    private Integer width;
    private Integer height;

    @Override
    protected String getNotificationMessage() {
        return Common.INSTANCE.getApplication().getString(StringIds.videoMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_VIDEO;
        // Uri.parse throws on a null videoFullUrl. Mask 761 is 765 with bit 2 (value 4) cleared,
        // so the thumbnail URL is also passed.
        Uri uri = Uri.parse(this.videoFullUrl);
        // The trailing mask and marker select the Kotlin default arguments.
        Photo photo = new Photo(null, uri, this.videoThumbFullUrl, null, null, null, null, null, Photo.MediaType.VIDEO, null, this.width, this.height, 761, null);
        Date currentTime = new Date();

        // Uses the same mask as audio and image: type, photo and date are passed, and the other
        // arguments default.
        return new Message(null, type, photo, currentTime, false, false, false, null, 0, null, 1009, null);
    }
}
