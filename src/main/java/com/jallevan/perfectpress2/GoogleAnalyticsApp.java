/*
 * Builds an analytics tracker the first time a given TrackerName is asked for, using the app-wide
 * GoogleAnalytics instance, and hands back that same cached tracker on later calls; the method is
 * synchronized so two first calls can't create two trackers for one name.
 */
package com.jallevan.perfectpress2;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/** The application: keeps one analytics tracker per tracker name. */
public class GoogleAnalyticsApp extends Application
{
	public enum TrackerName
	{
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId)
	{
		if (!mTrackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// The tracker id joins the package name and the enum name, so a package name p gives
			// "p/APP_TRACKER".
			mTrackers.put(trackerId, analytics.newTracker(getPackageName() + "/" + trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}
