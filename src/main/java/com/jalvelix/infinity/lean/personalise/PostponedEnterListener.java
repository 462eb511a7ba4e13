/*
 * Acts as a Glide request listener that resumes an activity's postponed enter transition once the
 * requested image has loaded. On success it hooks the target view's next pre-draw pass, starts the
 * transition there, then removes the hook so it fires once. Both callbacks return false, so Glide
 * still delivers the result to the target as it normally would.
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

public final class PostponedEnterListener implements RequestListener<Object, GlideDrawable> {

    WeakReference<AppCompatActivity> activityRef;
    View view;

    public PostponedEnterListener(View view, AppCompatActivity activity) {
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
        // The transition is deferred to the next pre-draw pass because returning false below lets
        // Glide hand the image to the target after this callback. By the time the pass runs, the
        // view holds the image.
        this.view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener is removed straight away, so later redraws don't start the
                        // transition again.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        // startPostponedEnterTransition is only available from Lollipop on; on
                        // older versions nothing is started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activityRef.get().startPostponedEnterTransition();
                        }

                        // Returning true lets this frame go ahead and draw.
                        return true;
                    }
                });
        return false;
    }
}
