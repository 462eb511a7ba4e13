package com.jalvelix.infinity.lean.util.image;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Images are decoded preferring ARGB_8888, keeping full color and alpha instead of a smaller pixel
 * format.
 */
public class GlideConfiguration implements com.bumptech.glide.e.a_2 {
    @Override
    public final void a(h_2 builder) {
        // Apply options to the builder here.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
