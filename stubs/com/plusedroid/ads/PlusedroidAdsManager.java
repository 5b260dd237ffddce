// Stand-in for the maker's ads library: it keeps the configuration it is given and shows no ad.
package com.plusedroid.ads;

import android.content.Context;
import android.util.Log;

public class PlusedroidAdsManager {

    private static PlusedroidAdsManager instance;

    public static void init(Context context) {
        instance = new PlusedroidAdsManager();
    }

    public static PlusedroidAdsManager getInstance() {
        return instance;
    }

    public void setConfiguration(AdsConfiguration configuration) {
        Log.i("PlusedroidAdsManager", "ads configuration set, ads enabled: " + configuration.adsEnabled);
    }

    public static class AdsConfiguration {

        private boolean adsEnabled;

        public static class AdsConfigurationBuilder {

            private final AdsConfiguration configuration = new AdsConfiguration();

            public AdsConfigurationBuilder(Context context) {
            }

            public AdsConfigurationBuilder enableAds(boolean enabled) {
                configuration.adsEnabled = enabled;
                return this;
            }

            public AdsConfigurationBuilder enableNativeAds(boolean enabled) {
                return this;
            }

            public AdsConfigurationBuilder enableInterstitialAds(boolean enabled) {
                return this;
            }

            public AdsConfigurationBuilder showInterstitialsEvery(int actions) {
                return this;
            }

            public AdsConfigurationBuilder enableRandomModeBetween(boolean enabled, int min, int max) {
                return this;
            }

            public AdsConfigurationBuilder enableTimeProtection(boolean enabled, int seconds) {
                return this;
            }

            public AdsConfigurationBuilder addTestDevices(String[] devices) {
                return this;
            }

            public AdsConfiguration build() {
                return configuration;
            }
        }
    }
}
