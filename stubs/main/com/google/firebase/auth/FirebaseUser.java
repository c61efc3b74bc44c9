// Stand-in for a Firebase Auth user signed in by phone: each ID token request gives a fresh
// random token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Task<GetTokenResult> task = new Task<>();
        task.setResult(new GetTokenResult(UUID.randomUUID().toString()));
        return task;
    }
}
