/*
 * Interleaves native express ads into a list by placing one ad row after every elementsPerAd
 * content rows. It maps list positions to view types, content indexes and ad slots. Ad views are
 * created lazily per slot, cached in adSnapshots and reused when slot numbers repeat after maxAds
 * cycles. Large ads go to listed cycle indexes up to a cap, and only on Wi-Fi when respectNetwork
 * is set. The host must call pauseNativeAds, resumeNativeAds and destroyNativeAds from its own
 * lifecycle.
 */
package com.dorsarix.plus.adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dorsarix.plus.R;

import java.util.HashMap;

import timber.log.Timber;

public class NativeExpressAdapterManager {
    private Context context;
    /**
     * Keyed by ad slot; each entry holds the slot's ad view and whether its last load succeeded.
     */
    private HashMap<Integer, AdSnapshot> adSnapshots;

    private int elementsPerAd;
    /**
     * Rows per cycle: elementsPerAd content rows followed by one ad row.
     */
    private int adInterval;
    private boolean respectNetwork;

    private int maxAds;
    /**
     * Counts large ads created and never decreases, so the cap covers the manager's whole
     * lifetime.
     */
    private int largeAdsShown;
    private int maxLargeAds;
    private int[] largeAdPositions;

    public enum ViewTypes {
        NORMAL_VIEW(1),
        NATIVE_AD_VIEW(0);

        /**
         * These values are what the host adapter reports as view types: ad rows are 0 and content
         * rows are 1.
         */
        int value = 0;

        private ViewTypes(int value){
            this.value = value;
        }
    }

    public NativeExpressAdapterManager(Context context, int maxNumAdsToCreate, int elementsByAdUnit, int numLargeAdViews, int [] largeAdsPosition, boolean networkRespectfully) {
        this.context = context;
        this.maxAds = maxNumAdsToCreate;
        this.adSnapshots = new HashMap<>();
        this.elementsPerAd = elementsByAdUnit;
        this.adInterval = elementsByAdUnit + 1;
        this.maxLargeAds = numLargeAdViews;
        this.largeAdPositions = largeAdsPosition;
        this.respectNetwork = networkRespectfully;
    }

    private int getCycleIndex(int position) {
        // With adInterval 6, positions 0 to 5 are cycle 0 and positions 6 to 11 are cycle 1.
        return position / adInterval;
    }

    private boolean shouldUseLargeAd(int position) {
        boolean ret = false;

        for (int largeAdsPosition : largeAdPositions) {
            if (getCycleIndex(position) == largeAdsPosition) {
                ret = true;
            }
        }
        // A matching cycle still falls back to a small ad once maxLargeAds large ads have been
        // created.
        ret = ret && (largeAdsShown < maxLargeAds);

        if (respectNetwork) ret = ret && isWifiConnected();

        return ret;
    }


    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // Only an active Wi-Fi network counts; mobile data or no network gives false.
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        boolean isConnected = false;

        if (activeNetwork != null) {
            Timber.d("It is connected!");
            // An active network can exist without being connected yet, so isConnected() makes the
            // decision.
            isConnected = activeNetwork.isConnected();
        } else {
            Timber.d("It is not connected!!");
        }

        return isConnected;
    }

    public int getActualCount(int realCount) {
        // Adds one ad row per full group of elements, e.g. 12 items with 5 per ad give 12 + 2 = 14
        // rows.
        return  (realCount / elementsPerAd) + realCount;
    }

    public int getActualViewType(int position) {
        // The last row of each cycle is the ad; with adInterval 6, positions 5, 11 and 17 satisfy
        // (position + 1) % 6 == 0.
        return ((position + 1) % adInterval) == 0 ? ViewTypes.NATIVE_AD_VIEW.value : ViewTypes.NORMAL_VIEW.value;
    }

    /**
     * Ad slots repeat after maxAds cycles; e.g. a cycle of 6 and 3 ads gives a period of 18, so
     * row 23 maps to slot 5.
     */
    private int getAdSlot(int position) {
        return position % (adInterval * maxAds);
    }

    public AdSnapshot getNativeSnapshot(int position) {
        return adSnapshots.get(getAdSlot(position));
    }

    public int getActualCategoryPosition(int position) {
        // Subtracts the ad rows already passed, e.g. with adInterval 6, position 7 is in cycle 1
        // and maps to content index 6; meaningful only for content rows.
        return position - (getCycleIndex(position));
    }

    // AdView life
    public void pauseNativeAds() {
        // Walks every cached slot, so all ad views created so far are paused, resumed or destroyed
        // together.
        for (int i : adSnapshots.keySet()) {
            NativeExpressAdView adView = adSnapshots.get(i).getAdView();
            adView.pause();
        }
    }

    public void resumeNativeAds() {
        for (int i : adSnapshots.keySet()) {
            NativeExpressAdView adView = adSnapshots.get(i).getAdView();
            adView.resume();
        }
    }

    public void destroyNativeAds() {
        for (int i : adSnapshots.keySet()) {
            NativeExpressAdView adView = adSnapshots.get(i).getAdView();
            adView.destroy();
        }
    }

    public View getNativeAdView(final int position, View view, ViewGroup parent) {
        final AdViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item__list__native__adview, null);
            holder = new AdViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AdViewHolder) view.getTag();
        }

        // Positions that map to the same slot share one cached ad view.
        int correctPosition = getAdSlot(position);

        NativeExpressAdView adView;

        if (!adSnapshots.containsKey(correctPosition)) {
            adView = new NativeExpressAdView(context);

            // Size and unit are chosen only when a slot is first created; later positions reusing
            // the slot keep that choice.
            if (shouldUseLargeAd(position)) {
                ++largeAdsShown;
                adView.setAdUnitId(context.getString(R.string.NATIVE_LARGE_UNIT_ID));
                adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 300));
            } else {
                adView.setAdUnitId(context.getString(R.string.NATIVE_SMALL_UNIT_ID));
                adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Marking the slot unloaded lets a later request for it retry the load once a
                    // network is connected.
                    adSnapshots.get(correctPosition).setLoaded(false);
                    holder.adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    holder.adContainer.setVisibility(View.VISIBLE);
                    adSnapshots.get(correctPosition).setLoaded(true);
                }
            });

            // The snapshot is stored as loaded before the request finishes, so repeat requests for
            // this slot start no second load unless onAdFailedToLoad clears the flag.
            adSnapshots.put(correctPosition, new AdSnapshot(adView, true));

            adView.loadAd(new AdRequest.Builder().build());
        } else {
            AdSnapshot adSnapshot = adSnapshots.get(correctPosition);
            adView = adSnapshot.getAdView();

            // A cached slot is reloaded only if its last load failed and a network is connected.
            if (!adSnapshot.isLoaded() && isNetworkConnected()) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        }


        // A view can have only one parent, so the cached ad view is detached from its previous row
        // before addView, which would otherwise throw.
        ViewGroup oldParent = (ViewGroup) adView.getParent();
        if (oldParent != null) {
            oldParent.removeView(adView);
        }

        // Clears a recycled container so it holds only this slot's ad view.
        if (holder.adContainer.getChildCount() > 0) {
            holder.adContainer.removeAllViews();
        }

        holder.adContainer.addView(adView);

        return view;
    }

    static class AdViewHolder {
        FrameLayout adContainer;

        AdViewHolder(View view) {
            adContainer = (FrameLayout) view.findViewById(R.id.adViewContainer);
        }
    }

    /**
     * Pairs a cached ad view with its load state, which is true from creation until a load fails.
     */
    static class AdSnapshot {
        private NativeExpressAdView adView;
        private boolean loaded;

        public AdSnapshot(NativeExpressAdView adView, boolean loaded) {
            this.adView = adView;
            this.loaded = loaded;
        }

        public NativeExpressAdView getAdView() {
            return adView;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }
}
