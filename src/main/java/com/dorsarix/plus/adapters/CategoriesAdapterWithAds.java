/*
 * Category adapter that places native ad rows among the categories, leaving all position
 * arithmetic and ad views to NativeExpressAdapterManager. Count, view type, item and stripe index
 * each go through the manager, so category lookups skip ad rows. The pause, resume and destroy
 * methods pass on to the manager for the host to call from its own lifecycle.
 */
package com.dorsarix.plus.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorsarix.plus.model.SmileysCategory;

import java.util.ArrayList;

public class CategoriesAdapterWithAds extends CategoriesAdapter {

    private NativeExpressAdapterManager nativeAdManager;

    public CategoriesAdapterWithAds(
            Activity context,
            ArrayList<SmileysCategory> categories,
            int maxNumAdsToCreate,
            int nElementsBetweenAds,
            OnCategoryViewClick onCategoryViewClick) {

        super(context, categories, onCategoryViewClick);

        nativeAdManager = new NativeExpressAdapterManager(
                context,
                maxNumAdsToCreate,
                nElementsBetweenAds,
                1,
                new int[] {0},
                true
        );
    }

    public void pauseNativeAds() {
        nativeAdManager.pauseNativeAds();
    }

    public void resumeNativeAds() {
        nativeAdManager.resumeNativeAds();
    }

    public void destroyNativeAds() {
        nativeAdManager.destroyNativeAds();
    }

    @Override
    protected int getActualCategoryPosition(int position) {
        return nativeAdManager.getActualCategoryPosition(position);
    }

    @Override
    public int getCount() {
        int numCategories = mCategories != null ? mCategories.size() : 0;
        return nativeAdManager.getActualCount(numCategories);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // The manager builds ad rows entirely; every other position gets the category row built by
        // the parent.
        if (viewType == NativeExpressAdapterManager.ViewTypes.NATIVE_AD_VIEW.value) {
            return nativeAdManager.getNativeAdView(position, row, parent);
        }
        return super.getView(position, row, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return nativeAdManager.getActualViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, category and native ad; ListView needs every getItemViewType value to be
        // below this count and reuses recycled views only within one kind.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids because ad rows have no category id and the base version indexes
        // mCategories directly.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return nativeAdManager.getActualViewType(position) ==
                NativeExpressAdapterManager.ViewTypes.NATIVE_AD_VIEW.value ? nativeAdManager.getNativeSnapshot(position) :
                mCategories.get(getActualCategoryPosition(position));
    }
}
