// Stand-in for Google Mobile Ads (an ad service): an empty banner view that logs its requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		Log.i("AdView", "ad unit " + adUnitId);
	}

	public void loadAd(AdRequest request) {
		// Only logs; the real AdView fetches and displays an ad.
		Log.i("AdView", "loadAd " + adUnitId);
	}

	public void destroy() {
		Log.i("AdView", "destroy " + adUnitId);
	}
}
