package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import id.Common;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.Photo;

@Keep
public final class AudioMessageFcmDto extends AbstractFcmDto {
    private String audioFullUrl;

    @Override
    protected String getNotificationMessage() {
        return Common.INSTANCE.getApplication().getString(StringIds.audioMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_AUDIO;
        Date now = new Date();
        // Uri.parse throws on a null audioFullUrl. Mask 4093 clears only bit 1, so uri is the only
        // Photo argument passed.
        Uri uri = Uri.parse(this.audioFullUrl);
        // The trailing mask and marker select the Kotlin default arguments.
        Photo photo = new Photo(null, uri, null, null, null, null, null, null, null, null, null, null, 4093, null);

        // Mask 1009 clears bits 1 to 3, so only type, photo and date are used and the passed
        // false, 0 and nulls give way to defaults.
        return new Message(null, type, photo, now, false, false, false, null, 0, null, 1009, null);
    }
}
