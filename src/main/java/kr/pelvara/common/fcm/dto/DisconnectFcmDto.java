package kr.pelvara.common.fcm.dto;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import app.chat.presenter.StringIds;

import event.DisconnectEvent;

import id.Common;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class DisconnectFcmDto extends AbstractFcmDto {
    @Override
    public void handle(Context context, Intent intent) {
        // The disconnect event is posted before the base handler runs.
        ld.a_2.a().c(new DisconnectEvent());
        super.handle(context, intent);
    }

    @Override
    public Message getChatMessage() {
        // Mask 1012 clears bits 0, 1 and 3, so the localized text, SYSTEM type and date are used
        // and the rest default.
        return new Message(Common.INSTANCE.getApplication().getString(StringIds.disconnectMessage), Message.MessageType.SYSTEM, null, new Date(), false, false, false, null, 0, null, 1012, null);
    }
}
