// Stand-in for Google Mobile Ads (an ad service): the smart banner's height rule.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	/** 32 dp on screens at most 400 dp high, 50 dp up to 720 dp, 90 dp above. */
	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenDp = metrics.heightPixels / metrics.density;
		int heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
		Log.i("AdSize", "smart banner " + heightDp + " dp");
		return Math.round(heightDp * metrics.density);
	}
}
