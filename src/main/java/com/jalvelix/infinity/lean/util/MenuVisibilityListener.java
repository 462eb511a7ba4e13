/*
 * Shows or hides two menu items as the app bar scrolls. On each offset change it measures how much
 * of the AppBarLayout is still on screen and compares that with a target height: the toolbar
 * height, plus the status bar on Lollipop and later unless the "system_bars" preference is
 * "transparent". Only when the two are equal are the items shown, each one only if its own
 * preference ("playstore_button", "settings_button") is on. Otherwise both are hidden.
 */
package com.jalvelix.infinity.lean.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.view.MenuItem;

import com.jalvelix.infinity.Infinity;

final class MenuVisibilityListener implements AppBarLayout.OnOffsetChangedListener {
	final Infinity activity;
	final MenuItem firstItem;
	final MenuItem secondItem;

	MenuVisibilityListener(Infinity activity, MenuItem firstItem, MenuItem secondItem) {
		this.activity = activity;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
	}

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String systemBars = preferences.getString("system_bars", "opaque");
		boolean isSystemBarTranslucent = "transparent".equals(systemBars);
		Rect containerVisibleHeight = new Rect();
		// getLocalVisibleRect fills in the part of the app bar still on screen, so its height()
		// shrinks as the bar scrolls away.
		appBarLayout.getLocalVisibleRect(containerVisibleHeight);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int displayedHeight = 0;
			int toolbarHeight = activity.toolbar.getHeight();
			displayedHeight = toolbarHeight;

			int statusBarHeight = 0;
			// The status bar height is looked up by the platform's dimen name; getIdentifier
			// returns 0 when no such resource exists, and the height then stays 0.
			int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

			if (statusBarHeightId > 0) {
				statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
			}
			displayedHeight += statusBarHeight;

			// With transparent system bars the status bar is left out of the target. For example,
			// a 168 px toolbar and a 72 px status bar give 240 normally but 168 when transparent.
			if (isSystemBarTranslucent) {
				displayedHeight = toolbarHeight;
			}

			// This is an exact match, so the items appear only at the one offset where the visible
			// height equals the target; one pixel more or less hides both.
			if (displayedHeight == containerVisibleHeight.height()) {
				if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("playstore_button", true)) {firstItem.setVisible(true);}
				else {firstItem.setVisible(false);}

				if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("settings_button", true)) {secondItem.setVisible(true);}
				else {secondItem.setVisible(false);}
			} else {
				firstItem.setVisible(false);
				secondItem.setVisible(false);
			}
		} else {
			// Before Lollipop the status bar is never added, so the target is the toolbar height
			// alone.
			int displayedHeight = 0;
			int toolbarHeight = activity.toolbar.getHeight();
			displayedHeight += toolbarHeight;

			if (displayedHeight == containerVisibleHeight.height()) {
				if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("playstore_button", true)) {firstItem.setVisible(true);}
				else {firstItem.setVisible(false);}

				if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("settings_button", true)) {secondItem.setVisible(true);}
				else {secondItem.setVisible(false);}
			} else {
				firstItem.setVisible(false);
				secondItem.setVisible(false);
			}
		}
	}
}
