// Stand-in for the maker's per-screen ad manager: no ad is shown, so an interstitial step runs its
// action at once.
package com.plusedroid.ads;

import android.app.Activity;

public class AdManager {

    public interface InterstitialAction {
        void doAfterInterstitialAction();
    }

    public void initializeAds() {
    }

    public void displayInterstitial(double actionPoints, InterstitialAction action) {
        action.doAfterInterstitialAction();
    }

    public void resumeAds() {
    }

    public void pauseAds() {
    }

    public void destroyAds() {
    }

    public static class AdManagerBuilder {

        public AdManagerBuilder(Activity activity) {
        }

        public AdManagerBuilder enableInterstitialsWithUnitId(int unitIdResource) {
            return this;
        }

        public AdManagerBuilder enableNativeOnView(int viewId, int unitIdResource) {
            return this;
        }

        public AdManager build() {
            return new AdManager();
        }
    }
}
