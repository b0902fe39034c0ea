/*
 * Publishes the running Application through a static field set in onCreate, and hands out Google
 * Analytics trackers. Each tracker is created on first request from the ga_trackingId string, one
 * per TrackerName, and cached so later calls return the same object.
 */
package com.vn.bridara;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class SjBuyApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static SjBuyApplication instance;

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The application context, for helpers that are called without one (RetrofitHelper).
	 */
	public static SjBuyApplication getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that two threads cannot both create a tracker for the same key.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
