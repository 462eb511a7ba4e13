/*
 * Fills the activity's profile header. The name view gets either the time or the stored name, then
 * the profile and cover images load from files in app-private storage, falling back to bundled
 * drawables when a file is missing. All loads skip Glide's disk cache, and the file loads also
 * skip its memory cache, so a new image saved under the same path shows on the next call. When a
 * file exists and a Wear app is detected, a ProfileImageTask or CoverImageTask is also started
 * with its path and the activity's wear helper client.
 */
package com.jalvelix.infinity.lean.util.image;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.personalise.CoverImageLoadListener;
import com.jalvelix.infinity.lean.personalise.ProfileImageLoadListener;
import com.jalvelix.infinity.lean.util.wear.CoverImageTask;
import com.jalvelix.infinity.lean.util.wear.ProfileImageTask;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;

import java.io.File;

import org.joda.time.DateTime;

public final class ProfileImageLoader {
	public static void loadImages(Infinity infinity) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(infinity);
		boolean clock = prefs.getBoolean("showclock", false);
		// With the clock on, the name view shows the current time in the "time_format" pattern in
		// clock size instead of the user's name.
		if (clock) {
			((TextView)infinity.findViewById(R.id.name)).setText(DateTime.now().toString(prefs.getString("time_format", "H:mm")));
			((TextView)infinity.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, infinity.getResources().getDimensionPixelSize(R.dimen.clockTextSize));
		} else {
			// When no name has been saved, the unknown_username string is shown.
			String name = prefs.getString("name", infinity.getResources().getString(R.string.unknown_username));
			((TextView)infinity.findViewById(R.id.name)).setText(name);
			((TextView)infinity.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, infinity.getResources().getDimensionPixelSize(R.dimen.nameTextSize));
		}
		
		// getFileStreamPath resolves these names inside the app's private files directory; the
		// paths are built whether or not the files exist.
		String profileUri = infinity.getFileStreamPath("InfinityProfileImage.png").getAbsolutePath();
		String coverUri = infinity.getFileStreamPath("InfinityCoverImage.png").getAbsolutePath();

		ImageView imageView = (ImageView) infinity.findViewById(R.id.profileImage);

		File profileFile = new File(profileUri);
		if (profileFile.exists()) {
			ProfileImageLoadListener listener = new ProfileImageLoadListener(imageView, infinity);
			// The profile image is drawn as a circle through CircleCropTransformation, and
			// dontAnimate shows it without a crossfade.
			Glide.with(infinity).load(profileUri).listener(listener).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new BitmapTransformation[]{new CircleCropTransformation(infinity)}).into(imageView);

			if (WearDataSender.isWearInstalled(infinity)) {
				ProfileImageTask task = new ProfileImageTask(infinity, infinity.wearHelper.client, profileUri);
				task.execute();
			}
		} else {
			CoverImageLoadListener listener = new CoverImageLoadListener(imageView, infinity);
			// The default icon gets the same circular crop, so the header looks the same with or
			// without a saved image.
			Glide.with(infinity).load(R.drawable.icon_user_default).listener(listener).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).transform(new BitmapTransformation[]{new CircleCropTransformation(infinity)}).into(imageView);
		}

		ImageView coverView = (ImageView) infinity.findViewById(R.id.cover);

		File coverFile = new File(coverUri);
		if(coverFile.exists()) {
			ProfileImageLoadListener listener = new ProfileImageLoadListener(imageView, infinity);
			// PaletteTargetListener is attached so that the loaded cover drives the toolbar and
			// button colours.
			Glide.with(infinity).load(coverUri).dontAnimate().listener(listener).listener(new PaletteTargetListener(infinity)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(coverView);

			if (WearDataSender.isWearInstalled(infinity)) {
				CoverImageTask task = new CoverImageTask(infinity, infinity.wearHelper.client, coverUri);
				task.execute();
			}
		} else {
			CoverImageLoadListener listener = new CoverImageLoadListener(imageView, infinity);
			// The default cover loads without PaletteTargetListener, so the toolbar colours are
			// not recomputed from it.
			Glide.with(infinity).load(R.drawable.cover_default).listener(listener).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(coverView);
		}
	}
}
