package com.jalvelix.infinity.lean.personalise;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.g.h;

import java.lang.ref.WeakReference;

/**
 * Loads the default image path and, like the profile listener, defers the transition resume until
 * the next pre-draw.
 */
public final class CoverImageLoadListener implements h {

    View view;
    WeakReference<AppCompatActivity> activityRef;

    public CoverImageLoadListener(View view, AppCompatActivity activity) {
        this.view = view;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final boolean a(Object resource) {
        view.getViewTreeObserver().addOnPreDrawListener(new CoverPreDrawListener(this, view));
        return false;
    }
}
