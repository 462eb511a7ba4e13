/*
 * Glide request listener that acts once a bitmap-backed image is ready. It builds a Palette of up
 * to 64 colours from the image asynchronously and hands the result to a PaletteCallback bound to
 * the activity. Both callbacks return false, so Glide still carries out its normal handling of the
 * result or the error.
 */
package com.jalvelix.infinity.lean.util.image;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalvelix.infinity.Infinity;

import java.lang.ref.WeakReference;

public final class PaletteTargetListener implements RequestListener<Object, GlideDrawable> {
	/**
	 * The weak reference keeps a pending load from holding the activity alive.
	 */
	WeakReference<Infinity> infinityRef;
	
    public PaletteTargetListener(Infinity infinity) {
		infinityRef = new WeakReference<Infinity>(infinity);
	}
    
	@Override
    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable drawable, Object model, Target<GlideDrawable> target,
            boolean isFromMemoryCache, boolean isFirstResource) {
        Infinity infinity = infinityRef.get();

        // Other drawable types, such as animated GIFs, are skipped, and no colours change.
        if(drawable instanceof GlideBitmapDrawable) {
            GlideBitmapDrawable resource = (GlideBitmapDrawable) drawable;
            Bitmap cover = resource.getBitmap();
            Palette.PaletteAsyncListener listener = new PaletteCallback(this, infinity);
            new Palette.Builder(cover).maximumColorCount(64).generate(listener);
        }
        return false;
    }
}
