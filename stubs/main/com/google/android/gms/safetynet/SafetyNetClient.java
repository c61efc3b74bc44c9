// Stand-in for SafetyNet's client (an attestation service, not rebuilt): every attestation fails,
// on the main thread, whatever the nonce and key.
package com.google.android.gms.safetynet;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        Task<SafetyNetApi.AttestationResponse> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(
                () -> task.setException(new Exception("The attestation service is not available")));
        return task;
    }
}
