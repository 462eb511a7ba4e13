/*
 * Launches the personalise screen from the Infinity activity with a shared-element transition,
 * either on click or on the first touch-down. Both paths build an intent carrying the cover's
 * current width and a header height taken from resources, and they start it with request code 44.
 * On click, the theme and show_cover preferences decide whether the cover view joins the
 * transition. The touch path always includes the cover, but it fires only while the name view's
 * top is below the screen's top edge.
 */
package com.jalvelix.infinity.lean.personalise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.settings.ThemeStyle;

import java.lang.ref.WeakReference;

public final class OpenPersonaliseListener implements View.OnClickListener, View.OnTouchListener {
    /**
     * Weak so this listener, which views hold, does not keep the activity alive. get() is called
     * again on each event.
     */
    private WeakReference<Infinity> infinityRef = null;

    public OpenPersonaliseListener(Infinity infinity) {
        this.infinityRef = new WeakReference<>(infinity);
    }

    @Override
    public final void onClick(View view) {
        Infinity infinity = this.infinityRef.get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(infinity);
        // Missing preferences fall back to the light theme and to showing the cover.
        ThemeStyle theme = ThemeStyle.fromKey(prefs.getString("theme", "light"));
        Boolean showCover = prefs.getBoolean("show_cover", true);
        Intent intent = new Intent(infinity, PersonaliseActivity.class);

        // Only a transparent theme with show_cover off drops the cover from the transition. For
        // example, TRANSPARENT_WHITE_LETTERS with show_cover false shares just profileImage and
        // name, while every other case shares all three.
        if (ThemeStyle.TRANSPARENT_BLACK_LETTERS.equals(theme) || ThemeStyle.TRANSPARENT_WHITE_LETTERS.equals(theme)) {
            if (showCover) {
                // The width is measured from the live cover view, so it is 0 if that view has not
                // been laid out yet.
                intent.putExtra("CoverWidth", infinity.findViewById(R.id.cover).getWidth());
                intent.putExtra("CoverHeight", infinity.getResources().getDimensionPixelSize(R.dimen.lean_header_height_normal));
                // The string in each pair is the transition name that the opened activity must
                // give its matching view for the animation to link them.
                infinity.startActivityForResult(intent
                        , 44
                        , ActivityOptionsCompat.makeSceneTransitionAnimation(infinity
                                , Pair.create(infinity.findViewById(R.id.profileImage), "profileImage")
                                , Pair.create(infinity.findViewById(R.id.cover), "cover")
                                , Pair.create(infinity.findViewById(R.id.name), "name"))
                                .toBundle()
                );
            } else {
                intent.putExtra("CoverWidth", infinity.findViewById(R.id.cover).getWidth());
                intent.putExtra("CoverHeight", infinity.getResources().getDimensionPixelSize(R.dimen.lean_header_height_normal));
                infinity.startActivityForResult(intent
                        , 44
                        , ActivityOptionsCompat.makeSceneTransitionAnimation(infinity
                                , Pair.create(infinity.findViewById(R.id.profileImage), "profileImage")
                                , Pair.create(infinity.findViewById(R.id.name), "name"))
                                .toBundle()
                );
            }
        } else {
            intent.putExtra("CoverWidth", infinity.findViewById(R.id.cover).getWidth());
            intent.putExtra("CoverHeight", infinity.getResources().getDimensionPixelSize(R.dimen.lean_header_height_normal));
            infinity.startActivityForResult(intent
                    , 44
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(infinity
                            , Pair.create(infinity.findViewById(R.id.profileImage), "profileImage")
                            , Pair.create(infinity.findViewById(R.id.cover), "cover")
                            , Pair.create(infinity.findViewById(R.id.name), "name"))
                            .toBundle()
            );
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only the initial press launches the screen. Move and up events of the same gesture are
        // ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            this.infinityRef.get().findViewById(R.id.name).getLocationOnScreen(location);
            // location[1] is the name view's top in screen pixels. A value of 0 or less means the
            // view sits at or above the top edge, so no launch happens.
            if (location[1] > 0) {
                Infinity infinity = this.infinityRef.get();
                Intent intent = new Intent(infinity, PersonaliseActivity.class);
                intent.putExtra("CoverWidth", infinity.findViewById(R.id.cover).getWidth());
                intent.putExtra("CoverHeight", infinity.findViewById(R.id.cover).getHeight());
                // This put replaces the measured height set on the line above, so the intent
                // carries the resource dimension, as onClick does.
                intent.putExtra("CoverHeight", infinity.getResources().getDimensionPixelSize(R.dimen.lean_header_height_normal));
                infinity.startActivityForResult(intent
                        , 44
                        , ActivityOptionsCompat.makeSceneTransitionAnimation(infinity
                                , Pair.create(infinity.findViewById(R.id.profileImage), "profileImage")
                                , Pair.create(infinity.findViewById(R.id.cover), "cover")
                                , Pair.create(infinity.findViewById(R.id.name), "name"))
                                .toBundle()
                );
            }
        }

        // Returning true consumes every touch, so the view's own touch handling, including any
        // click listener, does not run for touches.
        return true;
    }
}
