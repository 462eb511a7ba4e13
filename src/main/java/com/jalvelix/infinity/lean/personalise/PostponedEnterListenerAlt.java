/*
 * Acts as a Glide listener that waits for an image to finish loading and then lets the activity
 * run its postponed enter transition. On a successful load it attaches a one-time pre-draw hook to
 * the given view, and the transition starts from inside that hook. A failed load is ignored.
 * Returning false from both callbacks leaves Glide's normal handling of the target in place.
 */
package com.jalvelix.infinity.lean.personalise;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

public final class PostponedEnterListenerAlt implements RequestListener<Object, GlideDrawable> {

    WeakReference<AppCompatActivity> activityRef;
    View view;

    public PostponedEnterListenerAlt(View view, AppCompatActivity activity) {
        this.view = view;
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
            boolean isFromMemoryCache, boolean isFirstResource) {

        final View view = this.view;
        // Starting from the pre-draw hook rather than right here means the target has received the
        // image, which Glide sets after this method returns false.
        this.view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Unhooked at the first call, so the transition start runs a single time,
                        // however many frames follow.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The postponed transition API is missing before Lollipop, so older
                        // devices skip the call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activityRef.get().startPostponedEnterTransition();
                        }

                        // Returning true allows the pending frame to be drawn.
                        return true;
                    }
                });
        return false;
    }
}
