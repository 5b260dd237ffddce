/*
 * Sets up app-wide services once, when the process starts: it preloads the more-apps data, starts
 * messaging, then starts ads. Ads are configured twice. The first pass uses the bundled
 * remote-config defaults, so ads work at once. The second runs after a remote fetch completes,
 * using fetched values when the fetch succeeded and the earlier ones when it failed.
 */
package com.dorsarix.plus;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.plusedroid.ads.PlusedroidAdsManager;
import com.plusedroid.fcm.PlusedroidFCMManager;
import com.plusedroid.generics.moreapps.MoreAppsManager;

import timber.log.Timber;

public class PlusedroidApplication extends Application {

    protected void initializeRemoteConfigDefaults() {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_defaults);
    }

    protected void firebaseAdsInitialization() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values become visible to the getters only once they are
                            // activated, which happens only when the fetch succeeded.
                            remoteConfig.activateFetched();
                        }

                        // Runs whether or not the fetch succeeded, so the ads manager is always
                        // reconfigured after the attempt.
                        setUpAds();
                    }
                });
    }

    protected void setUpAds() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        PlusedroidAdsManager.AdsConfiguration configuration = new PlusedroidAdsManager
                .AdsConfiguration
                .AdsConfigurationBuilder(this)
                .enableAds(remoteConfig.getBoolean("ads_enabled"))
                .enableNativeAds(remoteConfig.getBoolean("ads_natives_enabled"))
                .enableInterstitialAds(remoteConfig.getBoolean("ads_interstitials_enabled"))
                .showInterstitialsEvery((int) remoteConfig.getLong("ads_show_interstitial_every"))
                .enableRandomModeBetween(remoteConfig.getBoolean("ads_interstitial_random_mode"),
                        (int) remoteConfig.getLong("ads_interstitial_random_min"),
                        (int) remoteConfig.getLong("ads_interstitial_random_max"))
                .enableTimeProtection(
                        remoteConfig.getBoolean("ads_time_protection_enabled"),
                        (int) remoteConfig.getLong("ads_time_protection_seconds")
                )
                .addTestDevices(getResources().getStringArray(R.array.test_devices))
                .build();

        PlusedroidAdsManager.getInstance().setConfiguration(configuration);
    }

    protected void initializePlusedroidAds() {
        Timber.i("Default initialization : Ads");

        // The ads manager is initialised before setUpAds, which passes the configuration to its
        // instance.
        PlusedroidAdsManager.init(this);

        // Defaults must be set before the first setUpAds; without them the getters return false or
        // zero, and ads would start disabled.
        initializeRemoteConfigDefaults();

        //Set default configuration while downloading from firebase
        setUpAds();

        firebaseAdsInitialization();
    }

    protected void initializePlusedroidFCM() {
        Timber.i("Default initialization : FCM");

        PlusedroidFCMManager.getInstance(this).init();
    }

    void preloadGenerics() {
        Timber.i("Default initialization : Generics");

        MoreAppsManager.getInstance(this).preloadJsonAndImages();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preloadGenerics();

        initializePlusedroidFCM();

        initializePlusedroidAds();
    }
}
