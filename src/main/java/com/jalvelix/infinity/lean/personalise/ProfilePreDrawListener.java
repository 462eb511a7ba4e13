/*
 * Runs once, before the first draw after the profile image loads, and resumes the activity's
 * postponed enter transition.
 */
package com.jalvelix.infinity.lean.personalise;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

final class ProfilePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ProfileImageLoadListener loader;
    final View view;

    ProfilePreDrawListener(ProfileImageLoadListener loader, View view) {
        this.loader = loader;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        // Removed first so it fires only once. Returning true lets this frame draw. The resume
        // call needs API 21 or later.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loader.activityRef.get().startPostponedEnterTransition();
        }
        return true;
    }
}
