// Stand-in for the Google Mobile Ads SDK: told how an ad load ended.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
