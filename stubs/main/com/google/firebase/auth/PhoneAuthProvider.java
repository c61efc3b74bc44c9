// Stand-in for Firebase Auth's phone verification (a sign-in service, not rebuilt): a number in
// international form gets a random six-digit code, kept here in place of the SMS (sentCode reads
// it), and onCodeSent on the main thread; any other number gets onVerificationFailed.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String[]> sent = new ConcurrentHashMap<>();
    private static final Map<String, String> inbox = new ConcurrentHashMap<>();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        if (options.phoneNumber == null || !options.phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            main.post(() -> options.callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The phone number is not valid.")));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        sent.put(verificationId, new String[] {options.phoneNumber, code});
        inbox.put(options.phoneNumber, code);
        main.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code last sent to phoneNumber, as its SMS would show it; null when none was sent. */
    public static String sentCode(String phoneNumber) {
        return inbox.get(phoneNumber);
    }

    /** The phone the credential's code was sent to, when it is the code sent for its verification id; a code is used once. */
    static String verify(PhoneAuthCredential credential) {
        String[] entry = sent.get(credential.verificationId);
        if (entry == null || !entry[1].equals(credential.getSmsCode())) return null;
        sent.remove(credential.verificationId);
        return entry[0];
    }
}
