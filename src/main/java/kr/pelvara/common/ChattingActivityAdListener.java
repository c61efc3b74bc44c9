/*
 * Ad listener that makes the chat activity's ad view visible once an ad has loaded.
 */
package kr.pelvara.common;

import android.view.View;

import app.chat.presenter.ViewIds;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public final class ChattingActivityAdListener extends AdListener {
    ChattingActivityAdListener(ChattingActivity activity) {
        super();
        this.activity = activity;
    }

    // Reveals the activity's ad view when this callback fires.
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        ((AdView)activity.findViewById(ViewIds.adView)).setVisibility(View.VISIBLE);
    }

    /**
     * Set once in the constructor; the ad view is looked up through it on each load.
     */
    final ChattingActivity activity;
}
