package app.chat.presenter;

import kr.pelvara.common.ChattingActivity;
import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.fcm.dto.ConnectFcmDto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * handlesRoom and getResultFlow return values. Every other method is a void callback for one chat
 * event.
 */
public interface ChatListener {
    Function0<Unit> getResultFlow();
    void onAction(ChattingActivity.State action);

    void hideTyping();

    void showTyping(String text);

    void closeAttachView();

    void onClose();

    void clearInput();

    void onFcmHandled();

    void onJoin();

    void onMessage(Message message);

    boolean handlesRoom(Long roomId);

    void onFcmConnect(ConnectFcmDto connectFcmDto);
}
