// Stand-in for Firebase Auth (a sign-in service, not rebuilt): a phone credential signs in when
// its code is the one PhoneAuthProvider sent for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        Task<AuthResult> task = new Task<>();
        String phone = PhoneAuthProvider.verify(credential);
        if (phone == null) {
            task.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        } else {
            task.setResult(new AuthResult(new FirebaseUser(phone)));
        }
        return task;
    }
}
