package kr.pelvara.common.fcm.dto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.presenter.StringIds;

import java.io.Serializable;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.common.RanchatApplication;

/**
 * A push's payload, read from its JSON. handle() hands it to the open screen as a local broadcast
 * (the intent's action is the push type, its extra "fcmDto" this DTO); while the app is in the
 * background it shows a notification with the DTO's notification text instead.
 */
@Keep
public abstract class AbstractFcmDto implements Serializable {
    private static final String CHANNEL_ID = "chat";

    private Long roomId;

    public Long getRoomId() {
        return this.roomId;
    }

    public abstract Message getChatMessage();

    /**
     * The chat message's text; media and talk pushes name their kind instead.
     */
    protected String getNotificationMessage() {
        return getChatMessage().getContent();
    }

    public void handle(Context context, Intent intent) {
        if (!((RanchatApplication) context.getApplicationContext()).isBackground()) {
            intent.putExtra("fcmDto", this);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }
        String text = getNotificationMessage();
        // Pushes without text (read receipts, room allowed) raise no notification.
        if (text == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(StringIds.notificationChannel), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(StringIds.appName))
                .setContentText(text)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(1, builder.build());
    }
}
