/*
 * Application subclass that keeps the process-wide analytics trackers. getTracker is synchronized,
 * so callers on any thread share the mTrackers map, and each TrackerName maps to a single Tracker
 * bound to PROPERTY_ID.
 */
package gallatia.xmas;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BubblesApplication extends Application {

	// Placeholder: the publisher's analytics property id is not part of this source.
	private static final String PROPERTY_ID = "UA-XXXXX-Y";

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Read and written only under getTracker's lock.
	 */
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/** One Tracker per name, made on first use and kept. */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
