/*
 * Glide listener that, once a bitmap finishes loading, builds a colour palette asynchronously and
 * uses it to colour the collapsing toolbar and, on Lollipop and later, the floating action button.
 * The derived colours are also saved to the default shared preferences under
 * "content_scrim_color", "statusbar_scrim_color" and "app_button_color". The activity is reachable
 * only through a weak reference, which is read when the load finishes. Both callbacks return
 * false, so Glide still handles the outcome itself, for instance by putting the image into its
 * target.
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

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;

import java.lang.ref.WeakReference;

public final class PaletteRequestListener implements RequestListener<Object, GlideDrawable> {
    /**
     * Weak, so a pending image load alone does not keep the activity reachable.
     */
    WeakReference<Infinity> activityRef;

    public PaletteRequestListener(Infinity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
            boolean isFromMemoryCache, boolean isFirstResource) {
        final Infinity activity = activityRef.get();
        // Only bitmap-backed drawables are analysed; any other drawable type gets no palette and
        // no colour changes.
        if (resource instanceof GlideBitmapDrawable) {
            new Palette.Builder(((GlideBitmapDrawable) resource).getBitmap())
                    .maximumColorCount(64)
                    .generate(new Palette.PaletteAsyncListener() {
                        public void onGenerated(final Palette palette) {
                            CollapsingToolbarLayout toolbar =
                                    (CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar);
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor editor = sharedPrefs.edit();

                            // The muted swatch drives the toolbar; if the palette has none, the
                            // app's primary colour resource is used.
                            final int palettePrimaryColor = palette.getMutedColor(
                                    activity.getResources().getColor(R.color.primary));
                            int statusBarScrim;

                            // Each channel is scaled by 0.75 and truncated: a muted colour of
                            // (200, 100, 41) gives (150, 75, 30), a darker shade that is stored
                            // for the status bar.
                            statusBarScrim = Color.rgb(
                                    Math.max((int) (Color.red(palettePrimaryColor) * 0.75f), 0),
                                    Math.max((int) (Color.green(palettePrimaryColor) * 0.75f), 0),
                                    Math.max((int) (Color.blue(palettePrimaryColor) * 0.75f), 0));

                            editor.putInt("content_scrim_color", palettePrimaryColor);
                            editor.putInt("statusbar_scrim_color", statusBarScrim);

                            // Both scrim values are stored for every theme, but the toolbar uses
                            // the muted colour only outside the "black" theme, and even then its
                            // status-bar scrim is set to transparent rather than to the darkened
                            // colour.
                            String theme = sharedPrefs.getString("theme", "light");
                            if ("black".equals(theme)) {
                                // "Black" theme
                                toolbar.setContentScrimColor(Color.BLACK);
                                toolbar.setStatusBarScrimColor(Color.BLACK);
                            } else {
                                toolbar.setContentScrimColor(palettePrimaryColor);
                                toolbar.setStatusBarScrimColor(Color.TRANSPARENT);
                            }

                            FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.app_fab);
                            // The vibrant swatch, which also falls back to the primary colour,
                            // tints the button only when the button exists and the platform is
                            // Lollipop or later; otherwise "app_button_color" is left unchanged.
                            if (fab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                final int paletteVibrantColor = palette.getVibrantColor(
                                        activity.getResources().getColor(R.color.primary));
                                editor.putInt("app_button_color", paletteVibrantColor);
                                fab.setBackgroundTintList(ColorStateList.valueOf(paletteVibrantColor));
                                fab.setRippleColor(Color.parseColor("#42000000"));
                            }

                            // A single apply writes all the colour entries together,
                            // asynchronously.
                            editor.apply();
                        }
                    });
        }
        return false;
    }

}
