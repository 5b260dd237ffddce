/*
 * Builds the home screen: it loads a banner ad, prepares an interstitial ad, and fills a list with
 * one row per category, each pairing a category string with a drawable. Tapping a row asks for
 * another interstitial and shows one if an earlier request has finished loading. It then opens
 * Grid_Images with the tapped row index. The interstitial and its request are fields so the click
 * listener can reuse them after onCreateView returns.
 */
package com.elrivik.whatsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elrivik.whatsapp.Categories;
import com.elrivik.whatsapp.Grid_Images;
import com.elrivik.whatsapp.adapters.New_Adapter;

import java.util.ArrayList;

import smileys.whatsapp.stickers.msn.R;

public class HomeFragment extends Fragment {

	private ListView list;
	private String[] Main_Categories;
	private Integer[] Main_Categories_Images;
	private New_Adapter adapter;
	private ArrayList<Categories> list_object;
	private AdRequest adRequest;
	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		AdView adView = (AdView) view.findViewById(R.id.adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest_banner = new AdRequest.Builder().build();

		adView.loadAd(adRequest_banner);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The banner is made visible only once an ad has actually arrived.
				adView.setVisibility(View.VISIBLE);
			}
		});
		interstitial = new InterstitialAd(getActivity());

		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getString(R.string.adUnitId_inter));

		// Initiate a generic request to load it with an ad
		adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);

		Main_Categories = getResources().getStringArray(R.array.categories);
		// Category string i is paired with drawable i, so the categories array may hold at most
		// seven entries. With more, the loop below throws ArrayIndexOutOfBoundsException.
		Main_Categories_Images = new Integer[] { R.drawable.cat1, R.drawable.cat2, R.drawable.cat3, R.drawable.cat4,
				R.drawable.cat5, R.drawable.cat6, R.drawable.cat7 };

		list = (ListView) view.findViewById(R.id.listView1);
		list_object = new ArrayList<Categories>();
		for (int i = 0; i < Main_Categories.length; i++) {
			Categories ct = new Categories(Main_Categories[i], Main_Categories_Images[i]);
			list_object.add(ct);
		}
		adapter = new New_Adapter(getActivity(), list_object);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {

				interstitial.loadAd(adRequest);
				// isLoaded reflects an ad fetched by an earlier request, such as the one started
				// in onCreateView, not the request made on the line above.
				if (interstitial.isLoaded()) {
					interstitial.show();
				}

				Intent i = new Intent(getActivity(), Grid_Images.class);
				// The extra is the zero-based row index, so the third row sends 2, matching its
				// index in the categories array.
				i.putExtra("Position", position);
				Log.i("Postion", position + "");
				startActivity(i);

			}
		});
		return view;
	}
}
