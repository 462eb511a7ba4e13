/*
 * Opens PersonaliseActivity for a result when the cover is long-pressed, with a shared-element
 * scene transition. It reads the cover and profile visibility preferences to decide which views
 * join the transition. It passes the cover's current pixel width, and a height built from the
 * header row count, so the next screen can size its cover to match. Because startActivityForResult
 * is called on the Infinity activity, the result comes back to that activity under request code
 * 44.
 */
package com.jalvelix.infinity.lean.personalise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CoverLongClickListener implements View.OnLongClickListener{

    /**
     * Request code given to startActivityForResult, so the returned result can be matched to the
     * personalise screen.
     */
    private static final int PERSONALISE_INTENT = 44;

    /**
     * A weak reference does not by itself keep the activity from being collected while this
     * listener is attached to a view.
     */
    private WeakReference<Infinity> infinityRef;

    public CoverLongClickListener(final Infinity infinity) {
        this.infinityRef = new WeakReference<>(infinity);
    }

    @Override
    public final boolean onLongClick(final View v) {

        final Infinity infinity = infinityRef.get();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(infinity);
        // With nothing stored, the cover counts as shown (default true) and the profile as not
        // hidden (default false).
        final Boolean coverOn = prefs.getBoolean("show_cover", true);
        final Boolean hideProfile = prefs.getBoolean("hide_profile", false);

        Log.d("profile", "hideProfile : " + hideProfile);

        final Intent intent = new Intent(infinity, PersonaliseActivity.class);

        intent.putExtra("CoverWidth", infinity.findViewById(R.id.cover).getWidth());

        // CoverHeight is the header row count times one row's height, so 2 rows of 120 px give
        // 240. The width, by contrast, is read from the laid-out cover view.
        final int headrows = PreferenceManager.getDefaultSharedPreferences(infinity).getInt("headrows", 1);
        final int rowHeight = LeanLayoutHelper.getRowHeight(infinity);

        intent.putExtra("CoverHeight", headrows * rowHeight);

        final List<Pair<View, String>> pairs = new ArrayList<>();
        // A shared element is added only for a view that is set to be visible, and the name view
        // is always added. With the profile hidden and the cover on, the pairs are cover and name.
        if (!hideProfile) {
            pairs.add(Pair.create(infinity.findViewById(R.id.profileImage),"profileImage"));
        }

        if (coverOn) {
            pairs.add(Pair.create(infinity.findViewById(R.id.cover), "cover"));
        }
        pairs.add(Pair.create(infinity.findViewById(R.id.name),"name"));


        // The string in each pair is the transition name. A view on the opening screen must carry
        // the same name for the animation to link the two views.
        final ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(infinity,
                        pairs.toArray(new Pair[pairs.size()]));

        infinity.startActivityForResult(intent, PERSONALISE_INTENT, options.toBundle());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
