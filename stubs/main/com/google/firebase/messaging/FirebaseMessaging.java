// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): each token request gets a
// fresh random token, delivered on the main thread as the real service does.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> task.setResult(token));
        return task;
    }
}
