// Stand-in for Google Mobile Ads (an ad service): a load succeeds at once; a loaded ad shows once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		Log.i("InterstitialAd", "ad unit " + adUnitId);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Loads at once and calls onAdLoaded synchronously, whereas the real ad loads
		// asynchronously.
		loaded = true;
		Log.i("InterstitialAd", "loaded " + adUnitId);
		if (listener != null)
			listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded)
			Log.i("InterstitialAd", "show " + adUnitId);
		loaded = false;
	}
}
