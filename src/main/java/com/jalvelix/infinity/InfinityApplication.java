/*
 * Starts Crashlytics and the Once first-run store when the process starts and hands out one
 * analytics tracker shared by the activities.
 */
package com.jalvelix.infinity;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.content.Context;

import jonathanfinerty.once.Once;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalvelix.infinity.free.R;

public class InfinityApplication extends Application {

	private Tracker mTracker;

	/**
	 * Creates the tracker on the first call and reuses it afterwards; synchronized, so
	 * simultaneous first calls still build only one tracker.
	 */
	public final synchronized Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		Once.initialise(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
