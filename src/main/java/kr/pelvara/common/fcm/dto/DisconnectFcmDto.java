package kr.pelvara.common.fcm.dto;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import bus.RxBus;

import event.DisconnectEvent;

import app.core.AppHolder;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class DisconnectFcmDto extends AbstractFcmDto {
    /** When the push arrived; every read of the chat message carries it. */
    private final Date receivedAt = new Date();

    @Override
    public void handle(Context context, Intent intent) {
        // The disconnect event is posted before the base handler runs.
        RxBus.getInstance().post(new DisconnectEvent());
        super.handle(context, intent);
    }

    @Override
    public Message getChatMessage() {
        // The localized text, SYSTEM type and arrival date are given; the rest are Message's defaults.
        return new Message(AppHolder.INSTANCE.getApplication().getString(StringIds.disconnectMessage), Message.MessageType.SYSTEM, null, receivedAt, false, false, false, null, 0, null);
    }
}
