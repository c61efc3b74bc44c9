/*
 * Mutable bean that holds one chat message's ids, content, type, media and read state.
 * getDisplayText turns media and call types into localized labels and otherwise returns the stored
 * text. Two nested converters map the media to JSON and the type to its enum name and back, so
 * both can be stored as strings.
 */
package kr.pelvara.common.entity;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.room.RoomMessageDto;

public class RoomReadState {

    /**
     * Leaves every field null or false until the setters fill them in.
     */
    public RoomReadState() {
    }

    /**
     * Stores each argument as given, with no checks; the Date reference is kept, not copied.
     */
    public RoomReadState(Long messageId, Long userId, String text,
                         Message.MessageType type, RoomMessageDto.MediaDto media, boolean read, Date readAt, String sessionKey) {
        this.messageId = messageId;
        this.userId = userId;
        this.text = text;
        this.type = type;
        this.media = media;
        this.read = read;
        this.readAt = readAt;
        this.sessionKey = sessionKey;
    }

    /**
     * Types are tested group by group: image (including both timeout forms), audio, video, face
     * talk, then voice talk. Each group covers its OTHER_ and ME_ forms. Any other type, null
     * included, falls through to the raw text, which may itself be null. For example, ME_AUDIO
     * returns the audio label, while a SYSTEM message returns its text.
     */
    public String getDisplayText() {
        if (this.type == Message.MessageType.OTHER_IMAGE || this.type == Message.MessageType.ME_IMAGE || this.type == Message.MessageType.ME_IMAGE_TIME_OUT || this.type == Message.MessageType.OTHER_IMAGE_TIME_OUT) {
            // Reads the static application field directly, so it must be set before this runs.
            return AppHolder.application.getString(StringIds.imageMessage);
        }

        if (this.type == Message.MessageType.OTHER_AUDIO || this.type == Message.MessageType.ME_AUDIO) {
            return AppHolder.application.getString(StringIds.audioMessage);
        }

        if (this.type == Message.MessageType.OTHER_VIDEO || this.type == Message.MessageType.ME_VIDEO) {
            return AppHolder.application.getString(StringIds.videoMessage);
        }

        if (this.type == Message.MessageType.OTHER_FACE_TALK || this.type == Message.MessageType.ME_FACE_TALK) {
            return AppHolder.application.getString(StringIds.faceTalkMessage);
        }

        if (this.type == Message.MessageType.OTHER_VOICE_TALK || this.type == Message.MessageType.ME_VOICE_TALK) {
            return AppHolder.application.getString(StringIds.voiceTalkMessage);
        }

        return this.text;
    }

    private Long messageId;

    private Long userId;

    private String text;

    private Message.MessageType type;

    private RoomMessageDto.MediaDto media;

    private boolean read;

    private Date readAt;

    private String sessionKey;

    public Long getMessageId() {
        return this.messageId;
    }

    public RoomMessageDto.MediaDto getMedia() {
        return this.media;
    }

    public String getText() {
        return this.text;
    }

    public boolean isRead() {
        return this.read;
    }

    public Long getUserId() {
        return this.userId;
    }

    public Date getReadAt() {
        return this.readAt;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public Message.MessageType getType() {
        return this.type;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public void setMedia(RoomMessageDto.MediaDto media) {
        this.media = media;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setType(Message.MessageType type) {
        this.type = type;
    }

    static class MediaDtoConverter {

        /**
         * One Gson instance with default settings is shared by every converter call.
         */
        private static Gson gson = new GsonBuilder().create();

        public String toDatabaseValue(RoomMessageDto.MediaDto media) {
            // A null media is written as the JSON text null.
            return gson.toJson(media);
        }

        public RoomMessageDto.MediaDto fromDatabaseValue(String json) {
            // A null string makes Gson return null rather than throw.
            return gson.fromJson(json, RoomMessageDto.MediaDto.class);
        }
    }

    static class MessageTypeConverter {

        public String toDatabaseValue(Message.MessageType type) {
            // Stores the enum constant's name; a null type throws here.
            return type.name();
        }

        public Message.MessageType fromDatabaseValue(String typeString) {
            // Reverses toDatabaseValue; valueOf throws on null or on a name that matches no
            // constant.
            return Message.MessageType.valueOf(typeString);
        }
    }
}
