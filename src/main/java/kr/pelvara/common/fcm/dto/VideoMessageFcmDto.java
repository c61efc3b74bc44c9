package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.MediaEntity;

@Keep
public final class VideoMessageFcmDto extends AbstractFcmDto {
    private String videoFullUrl;
    private String videoThumbFullUrl;
    private Integer width;
    private Integer height;

    @Override
    protected String getNotificationMessage() {
        return AppHolder.INSTANCE.getApplication().getString(StringIds.videoMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_VIDEO;
        // Uri.parse throws on a null videoFullUrl. As for an image, and the thumbnail URL is also
        // given.
        Uri uri = Uri.parse(this.videoFullUrl);
        // Java names every argument: the ones not given are MediaEntity's defaults.
        MediaEntity photo = new MediaEntity(uri, this.videoThumbFullUrl, MediaEntity.Type.VIDEO, null, this.width, this.height, false);
        Date currentTime = new Date();

        // As for audio and image: type, photo and date are given, and the other arguments are
        // the defaults.
        return new Message(null, type, photo, currentTime, false, false, false, null, 0, null);
    }
}
