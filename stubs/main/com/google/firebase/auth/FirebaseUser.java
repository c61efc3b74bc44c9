// Stand-in for a Firebase Auth user signed in by phone: each ID token request gives a fresh
// random token, and the tokens issued are kept with their phone so that a backend can check one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseUser {
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = UUID.randomUUID().toString();
        issued.put(token, phoneNumber);
        Task<GetTokenResult> task = new Task<>();
        task.setResult(new GetTokenResult(token));
        return task;
    }

    /** The phone an ID token was issued for, as a backend's token check gives it; null for a token never issued. */
    public static String phoneOf(String idToken) {
        return idToken == null ? null : issued.get(idToken);
    }
}
