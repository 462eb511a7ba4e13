/*
 * Applies colours from a generated Palette to the collapsing toolbar and the floating action
 * button, and saves them in the default preferences. The muted colour, falling back to
 * R.color.primary, becomes the content scrim, and a 75% darker copy becomes the status bar scrim.
 * With the "black" theme both scrims are black instead, though the computed colours are still
 * saved. On Lollipop and later, when the button exists, its tint is the vibrant colour. All writes
 * go through one editor applied at the end.
 */
package com.jalvelix.infinity.lean.util.image;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.graphics.Palette;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;

final class PaletteCallback implements Palette.PaletteAsyncListener {

	final PaletteTargetListener listener;
	final Infinity activity;

	PaletteCallback(PaletteTargetListener listener, Infinity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public final void onGenerated(Palette palette) {
		CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();

		int color = palette.getMutedColor(activity.getResources().getColor(R.color.primary));
		// Each channel is scaled by 0.75 and truncated, so (200,100,40) becomes (150,75,30).
		// Math.max with 0 keeps the channels non-negative.
		int darkerColor = Color.rgb((int) Math.max(0.75f * Color.red(color), 0), (int) Math.max(0.75f * Color.green(color), 0), (int) Math.max(0.75f * Color.blue(color), 0));

		editor.putInt("content_scrim_color", color);
		editor.putInt("statusbar_scrim_color", darkerColor);

		String theme = prefs.getString("theme", "light");

		if ("black".equals(theme)) {
			toolbarLayout.setContentScrimColor(Color.BLACK);
			toolbarLayout.setStatusBarScrimColor(Color.BLACK);
		} else {
			toolbarLayout.setContentScrimColor(color);
			toolbarLayout.setStatusBarScrimColor(darkerColor);
		}

		FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.app_fab);
		if (fab != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				color = palette.getVibrantColor(activity.getResources().getColor(R.color.primary));

				editor.putInt("app_button_color", color);

				fab.setBackgroundTintList(ColorStateList.valueOf(color));
				// The ripple is a fixed translucent black, whatever the palette.
				fab.setRippleColor(Color.parseColor("#42000000"));
			}
		}

		editor.apply();
	}
}
