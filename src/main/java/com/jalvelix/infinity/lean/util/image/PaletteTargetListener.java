package com.jalvelix.infinity.lean.util.image;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.g.h;
import com.bumptech.glide.load.resource.bitmap.m;
import com.jalvelix.infinity.Infinity;

import java.lang.ref.WeakReference;

public final class PaletteTargetListener implements h {
	WeakReference<Infinity> infinityRef;
	
    public PaletteTargetListener(Infinity context) {
		infinityRef = new WeakReference<Infinity>(context);
	}
    
	@Override
    public final boolean a(Object o) {
        com.bumptech.glide.load.resource.a.b_2 drawable = (com.bumptech.glide.load.resource.a.b_2) o;
        Infinity infinity = infinityRef.get();

        if(drawable instanceof m) {
            m resource = (m) drawable;
            Bitmap cover = resource.a.a;
            Palette.PaletteAsyncListener listener = new PaletteCallback(this, infinity);
            // Generation runs asynchronously with up to 64 colours; the callback runs later, when
            // generation completes.
            new Palette.Builder(cover).maximumColorCount(64).generate(listener);
        }
        return false;
    }
}
