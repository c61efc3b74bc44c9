package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.MediaEntity;

@Keep
public final class AudioMessageFcmDto extends AbstractFcmDto {
    private String audioFullUrl;

    @Override
    protected String getNotificationMessage() {
        return AppHolder.INSTANCE.getApplication().getString(StringIds.audioMessage);
    }

    @Override
    public Message getChatMessage() {
        Message.MessageType type = Message.MessageType.OTHER_AUDIO;
        Date now = new Date();
        // Uri.parse throws on a null audioFullUrl. uri is the only media argument given; the rest
        // are the defaults.
        Uri uri = Uri.parse(this.audioFullUrl);
        // Java names every argument: the ones not given are MediaEntity's defaults.
        MediaEntity photo = new MediaEntity(uri, null, null, null, 0, 0, false);

        // Only type, photo and date are given; the false, 0 and nulls passed are Message's
        // defaults.
        return new Message(null, type, photo, now, false, false, false, null, 0, null);
    }
}
