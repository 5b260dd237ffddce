/*
 * Pairs a NativeExpressAdView with a flag recording whether it loaded properly. Both can be
 * changed through setters, so one holder can be given a new view or an updated status.
 */
package com.dorsarix.plus.model;

import com.google.android.gms.ads.NativeExpressAdView;

public class NativeAdSnapshot {

    private NativeExpressAdView adView;
    private boolean loadedProperly;

    public NativeAdSnapshot(NativeExpressAdView adView, boolean loadedProperly) {
        this.adView = adView;
        this.loadedProperly = loadedProperly;
    }

    public NativeExpressAdView getNativeExpressAdView() {
        return adView;
    }

    public void setNativeExpressAdView(NativeExpressAdView adView) {
        this.adView = adView;
    }

    public boolean isLoadedProperly() {
        return loadedProperly;
    }

    public void setLoadedProperly(boolean loadedProperly) {
        this.loadedProperly = loadedProperly;
    }
}
