/*
 * Refreshes the profile header of the given activity from stored preferences and from images saved
 * in the app's private files directory. updateProfile first fills the name view with either the
 * user name or a one-off formatted time. It then loads the circle-cropped profile picture and the
 * cover image with Glide, falling back to bundled default drawables when the files do not exist.
 * When WearDataSender.isWearInstalled reports true, each existing image file is also passed to a
 * background task together with the activity's wear client.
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
import com.jalvelix.infinity.lean.personalise.PostponedEnterListener;
import com.jalvelix.infinity.lean.personalise.PostponedEnterListenerAlt;
import com.jalvelix.infinity.lean.util.wear.CoverImageTask;
import com.jalvelix.infinity.lean.util.wear.ProfileImageTask;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;

import java.io.File;

import org.joda.time.DateTime;

public final class ProfileImages {

    public static void updateProfile(Infinity activity) {
        // Returns early for a destroyed activity, since Glide.with rejects a destroyed activity.
        if (activity.isDestroyed()) {
            return;
        }

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // With "showclock" set, the name view gets a one-off time in the "time_format" pattern;
        // nothing here refreshes it.
        final boolean clockAsName = sharedPrefs.getBoolean("showclock", false);
        // Set the name or time
        if (clockAsName) {
            ((TextView) activity.findViewById(R.id.name)).setText(DateTime.now().toString(sharedPrefs.getString("time_format", "H:mm")));
            ((TextView) activity.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.clockTextSize));
        } else {
            // The name falls back to the unknown_username string when no "name" preference is
            // stored.
            String name = sharedPrefs.getString("name", activity.getResources().getString(R.string.unknown_username));
            ((TextView) activity.findViewById(R.id.name)).setText(name);
            ((TextView) activity.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.nameTextSize));
        }

        // Both paths point to fixed file names under the app's private files directory whether or
        // not the files exist; the existence checks come below.
        String profilePath = getProfileImagePath(activity);
        String coverPath = getCoverImagePath(activity);
        ImageView profileImage = (ImageView) activity.findViewById(R.id.profileImage);

        // Load profile image
        if (new File(profilePath).exists()) {
            // Disk and memory caching are off, so a new image saved under the same path is not
            // masked by an older cached copy.
            Glide.with(activity)
                    .load(profilePath)
                    .listener(new PostponedEnterListener(profileImage, activity))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(activity)})
                    .into(profileImage);
            // Only an existing custom image is sent on; the default drawable never goes to these
            // tasks.
            if(WearDataSender.isWearInstalled(activity)) {
                new ProfileImageTask(activity, activity.wearHelper.client, profilePath).execute(new Void[0]);
            }
        } else {
            // Unlike the file load, the bundled drawable can still be served from the memory
            // cache; only disk caching is off.
            Glide.with(activity)
                    .load(Integer.valueOf(R.drawable.icon_user_default))
                    .listener(new PostponedEnterListenerAlt(profileImage, activity))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(activity)})
                    .into(profileImage);
        }

        final ImageView cover = (ImageView) activity.findViewById(R.id.cover);
        // Load cover image
        if (new File(coverPath).exists()) {
            // The cover load also registers a PaletteRequestListener, which recolours the toolbar
            // and button from this image and stores the colours. The default cover has no palette
            // listener, so colours stored earlier stay as they are.
            Glide.with(activity)
                    .load(coverPath)
                    .dontAnimate()
                    .listener(new PostponedEnterListener(profileImage, activity))
                    .listener(new PaletteRequestListener(activity))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(cover);
            if(WearDataSender.isWearInstalled(activity)) {
                new CoverImageTask(activity, activity.wearHelper.client, coverPath).execute(new Void[0]);
            }
        } else {
            Glide.with(activity)
                    .load(Integer.valueOf(R.drawable.cover_default))
                    .listener(new PostponedEnterListenerAlt(profileImage, activity))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(cover);
        }
    }

    /**
     * getFileStreamPath only builds a path inside the app's private files directory; it creates no
     * file.
     */
    private static String getProfileImagePath(Infinity activity) {
        return activity.getFileStreamPath("InfinityProfileImage.png").getAbsolutePath();
    }

    private static String getCoverImagePath(Infinity activity) {
        return activity.getFileStreamPath("InfinityCoverImage.png").getAbsolutePath();
    }
}
