// Stand-in for Google Analytics (a server): trackers and activity sessions are logged, not sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Log.i("GoogleAnalytics", "newTracker " + trackingId);
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		// Only logs; the real call begins automatic activity reporting.
		Log.i("GoogleAnalytics", "reportActivityStart " + activity.getLocalClassName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i("GoogleAnalytics", "reportActivityStop " + activity.getLocalClassName());
	}
}
