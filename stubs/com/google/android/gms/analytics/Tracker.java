// Stand-in for Google Analytics (a server): a hit is logged, not sent.
package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

public class Tracker {
	public void send(Map<String, String> hit) {
		Log.i("Tracker", "send " + hit);
	}
}
