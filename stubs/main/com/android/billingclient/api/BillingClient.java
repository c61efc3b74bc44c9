// Stand-in for the Play billing library (a billing service is not rebuilt): it answers unpaid.
// No purchase is ever reported; only products a test registers in PRICES are priced, and a test
// may set setupResponseCode to make the connection fail.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    /** Store prices by product id, e.g. "premium" to "$4.99": set by tests only. */
    public static final Map<String, String> PRICES = new ConcurrentHashMap<>();
    /** The code each connection finishes with: set by tests only. */
    public static volatile int setupResponseCode = BillingResponseCode.OK;

    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult result = new BillingResult(setupResponseCode);
        main.post(() -> listener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = PRICES.get(sku);
            if (price != null) details.add(new SkuDetails(sku, price));
        }
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }
}
