// Stand-in for SafetyNet's API types (an attestation service, not rebuilt): the response that a
// successful attestation would carry; the stand-in client never gives one.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
