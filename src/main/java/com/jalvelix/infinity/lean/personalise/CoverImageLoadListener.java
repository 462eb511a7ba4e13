/*
 * Hooks Glide's cover image load so that, once the image is ready, a one-shot pre-draw listener on
 * the view can resume the activity's postponed enter transition. Failures fall through to Glide's
 * default handling.
 */
package com.jalvelix.infinity.lean.personalise;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

public final class CoverImageLoadListener implements RequestListener<Object, GlideDrawable> {

    View view;
    /**
     * Held weakly so a pending image request does not keep a finished activity alive.
     * CoverPreDrawListener reads it.
     */
    WeakReference<AppCompatActivity> activityRef;

    public CoverImageLoadListener(View view, AppCompatActivity activity) {
        this.view = view;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
            boolean isFromMemoryCache, boolean isFirstResource) {
        view.getViewTreeObserver().addOnPreDrawListener(new CoverPreDrawListener(this, view));
        // Returning false lets Glide still place the image into its target. The listener only adds
        // the pre-draw hook.
        return false;
    }
}
