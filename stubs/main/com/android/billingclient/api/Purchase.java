// Stand-in for the Play billing library (a billing service is not rebuilt): it answers unpaid.
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {
    }
}
