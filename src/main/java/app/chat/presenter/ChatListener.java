package app.chat.presenter;

import dc.u_2;

import kr.pelvara.common.ChattingActivity;
import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.fcm.dto.ConnectFcmDto;

import oc.a_2;

/**
 * isBlocked and getResultFlow return values. Every other method is a void callback for one chat
 * event.
 */
public interface ChatListener {
    a_2<u_2> getResultFlow();
    void onAction(ChattingActivity.Action action);

    void onConnected();

    void onError(String error);

    void onReconnect();

    void onClose();

    void onLeave();

    void onDestroy2();

    void onJoin();

    void onMessage(Message message);

    boolean isBlocked(Long id);

    void onFcmConnect(ConnectFcmDto connectFcmDto);
}
