// Stand-in for Google Play services' SafetyNet (an attestation service, not rebuilt): its client
// always refuses.
package com.google.android.gms.safetynet;

import android.content.Context;

public class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
